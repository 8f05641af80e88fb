/*
 * Type 3 request: a flags value, 1 for recursive and 0 otherwise, followed by the path.
 */
package com.ixrabex.efs;

class EFSStat extends EFSRequest
{
	private int flgs;
	private String path;

	EFSStat(String path, boolean recursive)
	{
		super(3);
		this.path = path;
		this.flgs = recursive ? 1 : 0;
	}

	void writeData(EFSByteBuffer buf)
	{
		buf.writeInt1(flgs);
		buf.writePath(path);
	}
}
