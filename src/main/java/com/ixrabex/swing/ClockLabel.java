/*
 * Shows the current time as a medium-style time string, refreshed by a background thread that
 * calls updateClock and then Utility.sleep(1000) while the running flag is set. start and stop
 * toggle that flag under lock, a second start while running creates no new thread, and the loop
 * ends at its next check after stop.
 */
package com.ixrabex.swing;

import com.ixrabex.util.Utility;

import java.text.DateFormat;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class ClockLabel extends JLabel {
	private boolean isRunning;

	private Object lock;

	private DateFormat dateFormat;

	private Calendar calendar;	
	
	public ClockLabel() {
		this.isRunning = false;

		this.lock = new Object();

		this.calendar = Calendar.getInstance();
		this.dateFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM);		
	}
	
	public void start() {
		synchronized(lock) {
			if (this.isRunning) {
				return;
			}

			this.isRunning = true;
		}

		new Thread() {
			public void run() {
				while (ClockLabel.this.isRunning()) {
					ClockLabel.this.updateClock();

					Utility.sleep(1000);
				}
			}
		}.start();
	}

	public boolean isRunning() {
		synchronized(lock) {
			return this.isRunning;
		}
	}

	public void stop() {
		synchronized(lock) {
			this.isRunning = false;
		}
	}

	protected void updateClock() {
		// The calendar and label text are touched only inside this runnable, on the event dispatch
		// thread.
		SwingUtilities.invokeLater(
				new Runnable() {
					public void run() {
						ClockLabel.this.calendar.setTimeInMillis(System.currentTimeMillis());
						
						ClockLabel.this.setText(ClockLabel.this.dateFormat.format(ClockLabel.this.calendar.getTime()));
					}
				}
		);
	}	
}
