/*
 * Delete request that writes a 1-byte recursive flag and a length-prefixed path.
 */
package com.ixrabex.efs;

class EFSDelete extends EFSRequest
{
	boolean isRecursive;
	private byte[] pathBytes;
	
	public EFSDelete(String path, boolean isRecursive)
	{
		super(6);
		// The path is encoded once here, with the default charset.
		pathBytes = path.getBytes();
		this.isRecursive = isRecursive;
	}

	void	writeData(EFSByteBuffer bb)
	{
		bb.writeInt1(isRecursive ? 1 : 0);
		bb.writePath(pathBytes);
	}
}
