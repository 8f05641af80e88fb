/*
 * Starts creating a new schedule through ScheduleManager, passing the window that holds the
 * triggering component, which is null if the component sits in no window.
 */
package com.ixrabex.ebk.actions;

import com.ixrabex.ebk.EBKIcons;
import com.ixrabex.ebk.schedule.ScheduleManager;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

public class ScheduleWizardAction extends AbstractAction
{
	public ScheduleWizardAction()
	{
		super("Schedule Wizard", EBKIcons.get("schedule_wizard.png"));
	}

	public void actionPerformed(ActionEvent e)
	{
		ScheduleManager.createSchedule(SwingUtilities.windowForComponent((Component)e.getSource()));
	}
}
