package com.ixrabex.efs;

/**
 * Part of the backup agent stand-in (stubs/backup-agent, written for this project; NOT the
 * maker's agent): its login in AUTH_MODE_AGENT, for which EFSSessionAuth sends the mode only.
 * After the mode it sends the schedule's user id, the machine token and the account's
 * encryption token; the server takes it only from a machine that the user allowed.
 */
public class AgentSessionAuth extends EFSSessionAuth
{
	private final int userID;

	public AgentSessionAuth(EFSAuthInfo authInfo, int userID)
	{
		super(authInfo);

		this.userID = userID;
	}

	void writeData(EFSByteBuffer buf)
	{
		super.writeData(buf);
		buf.writeInt4(userID);
		buf.write(authInfo.getMachineToken());
		buf.write(authInfo.getEncryptionToken());
	}
}
