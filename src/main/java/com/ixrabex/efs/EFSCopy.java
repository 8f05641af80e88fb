/*
 * Copy request: writes a 1-byte operation mask followed by the source and destination paths.
 */
package com.ixrabex.efs;

class EFSCopy extends EFSRequest
{
	int opMask;
	String srcPath;
	String dstPath;
	
	public EFSCopy(String srcPath, String dstPath, int opMask)
	{
		super(5);
		this.srcPath = srcPath;
		this.dstPath = dstPath;
		this.opMask = opMask;
	}

	/**
	 * Each path is written with its own 2-byte length prefix, so the receiver can separate the
	 * source path from the destination path.
	 */
	void	writeData(EFSByteBuffer bb)
	{
		bb.writeInt1(opMask);
		bb.writePath(srcPath);
		bb.writePath(dstPath);
	}
}
