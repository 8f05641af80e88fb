/*
 * Runs one schedule's backup at once by passing the schedule and a parent window to
 * ScheduleManager.
 */
package com.ixrabex.ebk.actions;

import com.ixrabex.ebk.EBK;
import com.ixrabex.ebk.schedule.Schedule;
import com.ixrabex.ebk.schedule.ScheduleManager;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

public class BackupScheduleAction extends AbstractAction
{
	private Schedule schedule;

	public BackupScheduleAction(Schedule schedule)
	{
		super("Backup Now");
		this.schedule = schedule;
	}

	public void actionPerformed(ActionEvent ae)
	{
		Window owner = SwingUtilities.windowForComponent((Component)ae.getSource());
		// When the event source sits in no window, the main frame becomes the owner, so the call
		// still gets a parent.
		if(owner == null) owner = EBK.frame;
		ScheduleManager.backupSchedule(owner, schedule);
	}
}
