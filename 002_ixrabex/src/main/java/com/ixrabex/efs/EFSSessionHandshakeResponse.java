/*
 * Treats the whole body, header.len bytes, as the peer's key.
 */
package com.ixrabex.efs;

class EFSSessionHandshakeResponse extends EFSResponse
{
	byte[] bkey;

	/* virtual*/ 
	void readData(EFSByteBuffer buf)
	{
		bkey = new byte[header.len];
		buf.read(bkey);
	}
}
