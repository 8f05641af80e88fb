/*
 * Reads the directory stats of a delete result; dstat is set only when the header reports a body.
 */
package com.ixrabex.efs;

import com.ixrabex.io.DirStat;

class EFSDeleteResponse	extends EFSResponse
{
	DirStat dstat;
	
	void	readData(EFSByteBuffer bb)
	{
		// A zero header length leaves dstat null.
		if (header.len > 0)
			dstat = bb.readDirStat();
	}
	
	public String toString()
	{
		return getClass().getName() + "[files=" + dstat.files + ",dirs=" + dstat.dirs + ",filesize=" + dstat.filesize + ",disksize=" + dstat.disksize + "]";
	}
}
