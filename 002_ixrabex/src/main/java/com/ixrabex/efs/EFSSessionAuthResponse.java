/*
 * Parses the authentication reply according to the mode the caller passes in, since the body
 * carries no mode of its own; it must match the mode that was sent. Mode 0 fills the session's
 * account fields unless the reply flags a reconnect, mode 2 yields an ActivationInfo, and mode 3
 * yields an account name.
 */
package com.ixrabex.efs;

public class EFSSessionAuthResponse extends EFSResponse
{
	boolean reconnect;
	private ActivationInfo activationInfo;
	int authMode;
	private EFSSession session;
	private String accountName;

	public EFSSessionAuthResponse(EFSSession s, int authMode)
	{
		session = s;
		this.authMode = authMode;
	}

	public ActivationInfo getActivationInfo()
	{
		return activationInfo;
	}

	/* virtual*/  void readData(EFSByteBuffer buf)
	{
		switch (authMode)
		{
		case 0:
			reconnect = buf.readBoolean();
			// fields read and discarded
			buf.readString1();
			buf.readInt2();
			buf.readString1();
			buf.readInt2();
			// A reconnect reply ends after the four skipped fields, and the session keeps its
			// earlier account data.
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

		case 2:
			activationInfo = new ActivationInfo();
			activationInfo.readData(buf);
			break;

		case 3:
			accountName = buf.readString1();
			break;
		}
	}

	public String getAccountName()
	{
		// Mode 3 replies set accountName directly; otherwise the name comes from the activation
		// info.
		return accountName == null ? activationInfo.getAccountName() : accountName;
	}
}
