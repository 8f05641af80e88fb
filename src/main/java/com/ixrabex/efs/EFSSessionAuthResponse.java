/*
 * Decodes the reply to EFSSessionAuth using the auth mode it was built with, because the body
 * layout depends on that mode. User mode reads a reconnect flag and skips four fields; on a fresh
 * login it then writes the account id, name, status, email, user and machine permission directly
 * into the session. Activation-password mode fills an ActivationInfo, and encryption-token mode
 * reads only an account name.
 */
package com.ixrabex.efs;

/**
 * Handles the response to an EFSSessionAuth packet
 */
public class EFSSessionAuthResponse extends EFSResponse
{
	private EFSSession session;
	boolean reconnect;
	private ActivationInfo activationInfo;
	private String accountName;
	int authMode;

	/**
	 * Creates a new EFSSessionAuthResponse object
	 */
	public EFSSessionAuthResponse(EFSSession session, int authMode)
	{
		this.session = session;
		this.authMode = authMode;
	}
	
	public ActivationInfo getActivationInfo()
	{
		return activationInfo;
	}
	void readData(EFSByteBuffer buf)
	{
		switch (authMode) {
		case EFSProtocol.AUTH_MODE_USER: {			
			reconnect = buf.readBoolean();
			// skipped fields
			buf.readString1();
			buf.readInt2();
			buf.readString1();
			buf.readInt2();

			if (!reconnect)
			{
				session.accountID = buf.readInt4();
				session.accountName = buf.readString1();

				session.accountStatusID = buf.readInt1();
				session.accountEmail = buf.readString1();

				session.refreshUser(buf.readUserCache(true));
				session.setMachineAllowed(buf.readBoolean());
			}
			break;
		}
		case EFSProtocol.AUTH_MODE_ACTIVATION_PASSWORD: {
			activationInfo = new ActivationInfo();
			activationInfo.readData(buf);
			break;
		}
		case EFSProtocol.AUTH_MODE_ENCRYPTION_TOKEN: {
			accountName = buf.readString1();
			break;
		}
		default: {
			break;
		}
		}
	}

	/**
	 * Returns the name read in encryption-token mode when there is one, and otherwise takes it
	 * from the activation info.
	 */
	public String getAccountName()
	{
		if (accountName == null)
			return activationInfo.getAccountName();
		
		return accountName;
	}

}
