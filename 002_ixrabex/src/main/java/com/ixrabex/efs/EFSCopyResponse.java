/*
 * Reads a copy reply body into a new EFSCopyStat: a 4-byte file count, a 4-byte directory count,
 * then an 8-byte total size.
 */
package com.ixrabex.efs;

class EFSCopyResponse extends EFSResponse
{
	EFSCopyStat copyStat;

	void readData(EFSByteBuffer bBuf){
		copyStat = new EFSCopyStat();
		copyStat.files = bBuf.readInt4();
		copyStat.dirs = bBuf.readInt4();
		copyStat.size = bBuf.readInt8();
	}
	public String toString(){
		return getClass().getName() + 
			"[files=" + copyStat.files +
			",dirs=" + copyStat.dirs +
			",size=" + copyStat.size + "]";
	}
}
