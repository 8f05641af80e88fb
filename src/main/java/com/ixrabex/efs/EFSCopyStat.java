/*
 * A plain holder for copy totals: files, directories and byte size.
 */
package com.ixrabex.efs;

class EFSCopyStat
{
	public int files;
	public int dirs;
	public long size;
	
	public EFSCopyStat()
	{
	}
	
	public String toString()
	{
		return getClass().getName() + "[files=" + files + ",dirs=" + dirs + ",size=" + size + "]";
	}
}
