package com.ixrabex.efs;

/**
 * Sends a handshake packet to securely transmit cipher keys.
 */
class EFSSessionHandshake extends EFSRequest
{
	private byte[] akey;
	private int algorithm;

	/**
	 * Creates a new EFSSessionHandshake object
	 * 
	 * @param algorithm the encryption algorithm to use
	 * @param akey the encrypted cipher key
	 */
	EFSSessionHandshake(int algorithm, byte[] akey)
	{
		super(EFSProtocol.EFS_SESSION_HANDSHAKE);

		this.akey = akey;
		this.algorithm = algorithm;
	}

	void writeData(EFSByteBuffer buf)
	{
		buf.writeInt1(algorithm);
		// The key length is written in one byte, so akey can be at most 255 bytes.
		buf.writeInt1(akey.length);
		buf.write(akey);
	}
}
