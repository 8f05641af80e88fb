/*
 * Type 0 request carrying an algorithm value and a key, preceded by the key's length.
 */
package com.ixrabex.efs;

class EFSSessionHandshake extends EFSRequest
{
	private byte[] akey;
	private int algorithm;

	EFSSessionHandshake(int algorithm, byte[] akey)
	{
		super(0);
		this.akey = akey;
		this.algorithm = algorithm;
	}

	/* virtual*/ 
	void writeData(EFSByteBuffer buf)
	{
		buf.writeInt1(algorithm);
		buf.writeInt1(akey.length);
		buf.write(akey);
	}
}
