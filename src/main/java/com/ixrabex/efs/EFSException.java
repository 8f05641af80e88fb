package com.ixrabex.efs;

import com.ixrabex.util.Str;

import java.io.IOException;

/**
 * A <code>EFSException</code> exception is thrown when a
 * error has been received as response to a request.
 */
public class EFSException extends IOException {
    /** Server took too long to respond.
     */
    public static final int RESPONSE_TIMEOUT = 1000;
    /** Session does not exist.
    */
    public static final int NO_SUCH_SESSION = 1001;
    /** Could not connect to any servers.
    */
    public static final int CONNECT         = 1002;


	private int errID;
    private String errMsg;

    /**
     * Uses -1 as the error ID, so getMessage always falls to the default case.
     */
    protected EFSException(String errMsg) {
        this(-1,errMsg);
    }

    public EFSException(int errID) {
        this(errID, null);
    }

	/** Create new exception from error <code>errID</code> with
	 * custom or detailed <code>errMsg</code>.
	 *
	 * @param errID EFS error identifer.
	 * @param errMsg Custom error message.
	 */
    public EFSException(int errID, String errMsg) {
		super(errMsg);
        this.errID = errID;
        this.errMsg = errMsg;
		// Stored with a ": " prefix so getMessage can append it directly; a null or empty message
		// becomes "" so nothing is appended.
		if (!Str.isEmpty(errMsg))
			this.errMsg =  ": "+errMsg;
		else
			this.errMsg = "";
    }

    /** Get the error identifer (one of the error codes defined in EFS class.)
    */
    public int getErrorID() {
        return errID;
    }

	/** Get the custom exception msg. If no message was specified
	 * when creating this exception an empty string will be returned.
	 */
	public String getJavaMessage() {
		if (errMsg.length() == 0)
			return errMsg;
		// Drops the prefix added by the constructor, so ": disk full" returns "disk full".
		return new String( errMsg.substring(errMsg.indexOf(": ")+2) );
	}

    public String getMessage() {
        switch (errID) {
			case RESPONSE_TIMEOUT:
 				return "Server took too long to Respond" + errMsg;
			case NO_SUCH_SESSION:
				return "EFSSession does not exist" + errMsg;
            case CONNECT:
                return "Could not connect to any servers" + errMsg;
            default:
				// Codes not listed above take their text from EFS.
				return EFS.toErrorDescription(errID) + errMsg;
        }
    }
}
