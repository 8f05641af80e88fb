/*
 * Builds the type 1 authentication request: the mode is written first, then fields chosen by the
 * same mode value.
 */
package com.ixrabex.efs;

public class EFSSessionAuth extends EFSRequest
{
	EFSAuthInfo authInfo;

	public EFSSessionAuth(EFSAuthInfo authInfo)
	{
		super(1);
		this.authInfo = authInfo;
	}

	/* virtual */  void writeData(EFSByteBuffer buf)
	{
		buf.writeInt1(authInfo.getMode());
		// Modes other than 0, 2 and 3 send only the mode.
		switch (authInfo.getMode())
		{
		case 0:
			buf.writeString1(authInfo.getUsername());
			buf.writeString1(authInfo.getPassword());
			buf.write(authInfo.getEncryptionToken());
			buf.write(authInfo.getMachineToken());
			break;

		case 3:
			buf.write(authInfo.getEncryptionToken());
			break;
			
		case 2:
			buf.write(authInfo.getActivationPassword());
		break;
		}
	}
}
