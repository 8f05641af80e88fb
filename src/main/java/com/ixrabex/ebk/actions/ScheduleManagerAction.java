/*
 * Builds and opens a new schedule manager dialog each time it is triggered; no instance is kept
 * between uses.
 */
package com.ixrabex.ebk.actions;

import com.ixrabex.ebk.EBKIcons;
import com.ixrabex.ebk.dialogs.ScheduleManagerDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ScheduleManagerAction extends AbstractAction
{
	public ScheduleManagerAction()
	{
		super("Schedule Manager", EBKIcons.get("schedule_manager.png"));
	}

	public void actionPerformed(ActionEvent e)
	{
		new ScheduleManagerDialog().setVisible(true);
	}
}
