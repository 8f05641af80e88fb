package com.ixrabex.efs;

/**
 * Handles the response to an EFSSessionHandshake packet
 */
class EFSSessionHandshakeResponse extends EFSResponse
{
	byte bkey[];

	/**
	 * Creates a new EFSSessionHandshakeResponse object
	 */
	EFSSessionHandshakeResponse()
	{
	}

	void readData(EFSByteBuffer buf)
	{
		// The whole body is the key, and its size comes from the header length.
		bkey = new byte[header.len];
		buf.read(bkey);
	}
}
