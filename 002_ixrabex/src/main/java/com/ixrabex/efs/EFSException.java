/*
 * IOException that carries a numeric EFS error ID. getMessage maps the three client-side IDs 1000
 * to 1002 to fixed text and any other ID to EFS.toErrorDescription, then appends the optional
 * detail text.
 */
package com.ixrabex.efs;

import com.ixrabex.util.Str;

import java.io.IOException;

public class EFSException extends IOException
{
  public static final int RESPONSE_TIMEOUT = 1000;
  public static final int NO_SUCH_SESSION = 1001;
  public static final int CONNECT = 1002;

  private int errID;
  private String errMsg;

  protected EFSException(String msg) {
    this(-1, msg);
  }

  public EFSException(int errID) {
    this(errID, null);
  }

  /**
   * The detail is stored with a ": " prefix, or as empty text, so getMessage can append it as is;
   * e.g. "disk full" becomes ": disk full".
   */
  public EFSException(int errID, String msg) {
    super(msg);
    this.errID = errID;
    errMsg = msg;
    if (!Str.isEmpty(msg)){
      errMsg = ": " + msg;
    }
    else {
      errMsg = "";
    }
  }

  public int getErrorID() {
    return errID;
  }

  /**
   * Strips the ": " prefix back off, so ": disk full" gives "disk full" and an empty detail gives
   * empty text.
   */
  public String getJavaMessage() {
    if (errMsg.length() == 0) {
      return errMsg;
    }
    else {
      return new String(errMsg.substring(errMsg.indexOf(": ") + 2));
    }
  }

  public String getMessage(){
    switch (errID){
      case RESPONSE_TIMEOUT:
        return "Server took too long to Respond" + errMsg;
      case NO_SUCH_SESSION:
        return "EFSSession does not exist" + errMsg;
      case CONNECT:
        return "Could not connect to any servers" + errMsg;
      default:
        return EFS.toErrorDescription(errID) + errMsg;
    }
  }

}
