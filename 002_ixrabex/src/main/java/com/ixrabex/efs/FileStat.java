package com.ixrabex.efs;

import java.util.Date;

//////////////////////////////////////////////////////////////////////////////////////////

public class FileStat
{
	/**
	 * Fixed part of the stored size: 4 + 8 + 8 + 2 = 22 bytes.
	 */
	private final static int SIZE = 4 + 8 + 8 + 2;

	protected int attrs;
	protected long lastModified;
	protected long length;
	protected long disklength;
	protected boolean isRecursive;
	protected String name;

	public FileStat(boolean isRecursive)
	{
		this.isRecursive = isRecursive;
	}

/**
 * Returns the number of bytes that this stat will require for storing.
 */
	public int getByteSize()
	{
		// Requires name to be set. Example: "a.txt" gives 22 + 5 = 27, or 28 when recursive.
		int size = SIZE + name.length();
		if (isRecursive)
			++size;
		return size;
	}

/**
 * Returns the file attributes.
 */
	public int getAttributes()
	{
		return attrs;
	}

/**
 * Returns the modified timestamp of the file.
 */
	public long getModifiedTime()
	{
		return lastModified;
	}

/**
 * Returns the length of the file mapped to the entire archive.
 */
	public long getLength()
	{
		return length;
	}

/**
 * Returns the length of the file mapped to the local disk.
 */
	public long getDiskLength()
	{
		return disklength;
	}

/**
 * Returns the relative name of the file.
 */
	public String getName()
	{
		return name;
	}

	public String toString()
	{
		// lastModified holds seconds, so it is scaled to milliseconds for Date.
		return "[fattr="+attrs+",mtime="+new Date(lastModified*1000)+",length="+length+
			   ",disklength="+disklength+",name="+name+"]";
	}
}
