/*
 * Accumulates file and directory counts plus total file size and disk size in a mutable value that
 * can be copied, cleared and summed.
 */
package com.ixrabex.io;

/**
 * Container class used for directory statistics.
 * 
 */
public class DirStat
{       
	public int files;
	public int dirs;
	public long filesize, disksize;
	
	public DirStat()           
	{      
		this(0, 0, 0, 0);
	}
	
	public DirStat(DirStat cpy)           
	{      
		this(cpy.files, cpy.dirs, cpy.filesize, cpy.disksize);
	}
	
	public DirStat(int files, int dirs, long filesize, long disksize)           
	{      
		this.files = files;
		this.dirs = dirs;
		this.filesize = filesize;
		this.disksize = disksize;
	}
	
	public void clear()
	{
		files = 0;
		dirs = 0;
		filesize = 0; 
		disksize = 0;
	}
	
	/**
	 * The sums are not range-checked, so an int count pushed past Integer.MAX_VALUE wraps to a
	 * negative value.
	 */
	public void add(int files, int dirs, long filesize, long disksize)
	{
		this.files += files;
		this.dirs += dirs;
		this.filesize += filesize;
		this.disksize += disksize;
	}
	
	public void add(DirStat stat)
	{
		// A null stat is skipped rather than throwing, so possibly missing results can be added
		// directly.
		if(stat != null)
			add(stat.files, stat.dirs, stat.filesize, stat.disksize);
	}
	
	public String toString()
	{
	    return new StringBuffer().append("[files=").append(files).append(",dirs=").append(dirs).append(",filesize=").append(filesize).append(",disksize=").append(disksize).append("]").toString();
	}
}
