/*
 * Type 2 request with an empty body, so only the header is sent.
 */
package com.ixrabex.efs;

class EFSSessionClose extends EFSRequest
{
	EFSSessionClose()
	{
		super(2);
	}

	/* virtual*/  void writeData(EFSByteBuffer buf) {}
}
