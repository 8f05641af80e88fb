/*
 * Reads a copy result into a new EFSCopyStat: a 4-byte file count, a 4-byte directory count and an
 * 8-byte size.
 */
package com.ixrabex.efs;

class EFSCopyResponse extends EFSResponse
{
	EFSCopyStat copyStat;
	
	void	readData(EFSByteBuffer bb)
	{
		copyStat = new EFSCopyStat();
		copyStat.files = bb.readInt4();
		copyStat.dirs = bb.readInt4();
		copyStat.size = bb.readInt8();
	}
	
	/**
	 * copyStat is assigned only in readData, so call this after reading.
	 */
	public String	toString()
	{
		return getClass().getName() + "[files=" + copyStat.files + ",dirs=" + copyStat.dirs + ",size=" + copyStat.size + "]";
	}
}
