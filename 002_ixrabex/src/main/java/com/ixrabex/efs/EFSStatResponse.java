/*
 * Reads either a directory summary or a single file stat, chosen by the recursive flag the caller
 * passes, which must match the request.
 */
package com.ixrabex.efs;

import com.ixrabex.io.DirStat;

class EFSStatResponse extends EFSResponse
{
	boolean isRecursive;
	FileStat stat;
	DirStat dirStat;

	EFSStatResponse(boolean recursive)
	{
		this.isRecursive = recursive;
	}

	/* virtual */ void readData(EFSByteBuffer buf)
	{
		if (isRecursive)
			dirStat  = buf.readDirStat();
		else
			stat = buf.readFileStat(false);
	}
}
