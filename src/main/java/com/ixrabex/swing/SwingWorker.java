package com.ixrabex.swing;

import javax.swing.SwingUtilities;

/**
 * Runs {@link #construct()} in a new thread, then {@link #finished()} on the
 * event dispatching thread; {@link #get()} returns the value construct made.
 */
public abstract class SwingWorker {
	private Object value;
	private volatile Thread thread;

	/** Computes the value; runs off the event dispatching thread. */
	public abstract Object construct();

	/** Called on the event dispatching thread once construct has returned (or thrown). */
	public void finished() {}

	/** Returns the value of construct, waiting for it if it is still running. */
	public Object get() {
		Thread t = thread;
		if (t != null) {
			try {
				t.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return null;
			}
		}
		return value;
	}

	public void start() {
		Thread t = new Thread() {
			public void run() {
				try {
					value = construct();
				} finally {
					// Cleared only after value is set; since thread is volatile, a get() that
					// reads null also sees the value construct returned.
					thread = null;
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							finished();
						}
					});
				}
			}
		};
		// Set before the thread starts, so a get() right after start() waits instead of returning
		// the unset value.
		thread = t;
		t.start();
	}
}
