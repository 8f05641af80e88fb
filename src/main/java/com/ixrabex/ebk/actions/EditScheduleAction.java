/*
 * Opens an edit dialog for one schedule through a one-shot 75 ms Swing timer, so each trigger
 * builds a new dialog on the event thread.
 */
package com.ixrabex.ebk.actions;

import com.ixrabex.ebk.EBK;
import com.ixrabex.ebk.dialogs.EditScheduleDialog;
import com.ixrabex.ebk.schedule.Schedule;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class EditScheduleAction extends AbstractAction
{
	private Schedule schedule;

	public EditScheduleAction(Schedule schedule)
	{
		super("Edit Schedule");
		this.schedule = schedule;
	}

	public void actionPerformed(ActionEvent ae)
	{
		// The source component is captured now because the timer callback runs later and looks up
		// its window at that point.
		final Component comp = (Component)ae.getSource();
		// open the dialog shortly after the triggering event has been handled
		Timer timer = new Timer(75, new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					display(SwingUtilities.windowForComponent(comp), schedule);
				}
			});

		// Without this, the timer would fire every 75 ms and open another dialog each time.
		timer.setRepeats(false);
		timer.start();
	}

	private static void display(Window owner, Schedule schedule)
	{
		EditScheduleDialog d;

		// The dialog's parent follows the owner's type: a JDialog or a Frame is used directly, and
		// anything else, including null, falls back to the main frame.
		if(owner instanceof JDialog) d = new EditScheduleDialog((JDialog)owner, schedule);
		else if(owner instanceof Frame) d = new EditScheduleDialog((Frame)owner, schedule);
		else d = new EditScheduleDialog(EBK.frame, schedule);

		d.setVisible(true);
	}
}
