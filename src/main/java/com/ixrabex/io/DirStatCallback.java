/*
 * Counts each reported entry into one DirStat and keeps a terminated flag. Another caller can set
 * the flag through terminate to make later callback calls return false, and clear resets both the
 * totals and the flag so the object can be reused.
 */
package com.ixrabex.io;

public class DirStatCallback {

	private DirStat dstat;
	private Boolean isTerminated;

	public DirStatCallback() {
		dstat = new DirStat();
		isTerminated = Boolean.FALSE;
	}

	public DirStat getDirStat() {
		return dstat;
	}

	public void clear() {
		dstat.clear();
		synchronized (isTerminated) {
			isTerminated = Boolean.FALSE;
		}
	}

	public boolean isTerminated() {
		synchronized (isTerminated) {
			return isTerminated == Boolean.TRUE;
		}
	}

	public void terminate() {
		synchronized (isTerminated) {
			isTerminated = Boolean.TRUE;
		}
	}

	public boolean callback(boolean isfile, long filesize, long disksize) {
		if (isfile)
			dstat.files++;
		else
			dstat.dirs++;
		dstat.filesize += filesize;
		dstat.disksize += disksize;
		// The entry is counted before the flag is read, so the call that sees termination is still
		// included in the totals.
		return !isTerminated();
	}
}
