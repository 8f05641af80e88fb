/*
 * A label that shows the current time in the locale's medium time format and refreshes it about
 * once a second on a background thread, between start and stop.
 */
package com.ixrabex.swing;

import com.ixrabex.util.Utility;

import java.text.DateFormat;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class ClockLabel extends JLabel {
	
	private Object lock = new Object();
	private boolean isRunning = false;

	private Calendar calendar;
	private DateFormat dateFormat;

	public ClockLabel() {
		calendar = Calendar.getInstance();
		dateFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM);
	}
	
	public void start() {
		// The check and set happen under the lock, so two start calls cannot launch two update
		// threads.
		synchronized(lock) {
			if(!isRunning) {
				isRunning = true;
			} else {
				return;
			}
		}
		new Thread() {
			public void run() {
				while(isRunning()) {
					updateClock();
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
			// The update thread sees the new value on its next loop check and ends after at most
			// one more tick.
			isRunning = false;
		}
	}
	
	protected  void updateClock() {
		// The text is set on the event dispatch thread, as Swing requires; the shared calendar is
		// touched only there.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				calendar.setTimeInMillis(System.currentTimeMillis());
				setText(dateFormat.format(calendar.getTime()));
			}
		});
	}
		
}
