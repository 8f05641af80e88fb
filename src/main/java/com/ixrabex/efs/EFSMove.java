/*
 * Type 4 request whose body is the source path followed by the destination path.
 */
package com.ixrabex.efs;

class EFSMove extends EFSRequest
{
	private String srcPath, dstPath;

	public EFSMove(String srcPath, String dstPath)
	{
		super(4);
		this.srcPath = srcPath;
		this.dstPath = dstPath;
	}

	void writeData(EFSByteBuffer buf)
	{
		buf.writePath(srcPath);
		buf.writePath(dstPath);
	}
}
