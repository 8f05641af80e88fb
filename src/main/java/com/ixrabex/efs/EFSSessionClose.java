package com.ixrabex.efs;

class EFSSessionClose extends EFSRequest
{
	/**
	 * Creates a new EFSSessionClose object
	 */
	EFSSessionClose()
	{
		super(EFSProtocol.EFS_SESSION_CLOSE);
	}

	/**
	 * The body is empty, so the packet is a header with len 0.
	 */
	void writeData(EFSByteBuffer buf)
	{
	}
}
