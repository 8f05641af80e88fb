/*
 * Mutable tally of file and directory counts plus summed file sizes and disk sizes. The
 * four-argument add and the DirStat overload of add accumulate into it, and clear resets every
 * field to zero.
 */
package com.ixrabex.io;

public class DirStat {
	public int files, dirs;
	public long filesize, disksize;

	public DirStat() {
		this(0, 0, 0, 0);
	}

	public DirStat(DirStat s) {
		this(s.files, s.dirs, s.filesize, s.disksize);
	}

	public DirStat(int files, int dirs, long filesize, long disksize) {
		this.files = files;
		this.dirs = dirs;
		this.filesize = filesize;
		this.disksize = disksize;
	}

	public void clear() {
		files = 0;
		dirs = 0;
		filesize = 0;
		disksize = 0;
	}

	public void add(int files, int dirs, long filesize, long disksize) {
		this.files += files;
		this.dirs += dirs;
		this.filesize += filesize;
		this.disksize += disksize;
	}

	public void add(DirStat s) {
		// A null argument is ignored, so totals can be merged from an optional source without a
		// check.
		if (s != null)
			add(s.files, s.dirs, s.filesize, s.disksize);
	}

	public String toString() {
		return "[files=" + files + ",dirs=" + dirs + ",filesize=" + filesize + ",disksize=" + disksize + "]";
	}
}
