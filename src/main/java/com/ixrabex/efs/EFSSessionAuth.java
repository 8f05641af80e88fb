/*
 * Builds the EFS_SESSION_AUTH body from an EFSAuthInfo. It writes one mode byte, then the
 * credentials that mode needs: user mode sends the username, the password and two tokens, the
 * encryption-token and activation-password modes send one value each, and any other mode sends
 * only the mode byte.
 */
package com.ixrabex.efs;

public class EFSSessionAuth extends EFSRequest
{
	EFSAuthInfo authInfo;

	/**
	 * Creates a new EFSSessionAuth object
	 * 
	 * @param authInfo the EFSAuthInfo object used for authentication
	 */
	public EFSSessionAuth(EFSAuthInfo authInfo)
	{
		super(EFSProtocol.EFS_SESSION_AUTH);

		this.authInfo = authInfo;
	}

	void writeData(EFSByteBuffer buf)
	{
		buf.writeInt1(authInfo.getMode());
		
		switch (authInfo.getMode()) {
		case EFSProtocol.AUTH_MODE_USER: {
			buf.writeString1(authInfo.getUsername());
			buf.writeString1(authInfo.getPassword());
			buf.write(authInfo.getEncryptionToken());
			buf.write(authInfo.getMachineToken());
			break;
		}
		case EFSProtocol.AUTH_MODE_AGENT:
			break;
		case EFSProtocol.AUTH_MODE_ENCRYPTION_TOKEN: {
			buf.write(authInfo.getEncryptionToken());
			break;
		}
		case EFSProtocol.AUTH_MODE_ACTIVATION_PASSWORD: {
			buf.write(authInfo.getActivationPassword());
			break;
		}
		default: {
			break;
		}
		}
	}
}
