/*
 * Completes the schedule wizard by saving the schedule to a new .ebs file in the application
 * directory, registering it with ScheduleManager and closing the window that holds the button that
 * fired the event. If saving or registering throws, the schedule's file is reset to null, an error
 * is shown, and the window stays open so the user can try again.
 */
package com.ixrabex.ebk.schedule;

import com.ixrabex.ebk.EBK;
import com.ixrabex.ebk.dialogs.EBKDialog;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.SwingUtilities;

public class ScheduleWizardFinishListener implements ActionListener {
	private Schedule schedule;
	
	public ScheduleWizardFinishListener(Schedule schedule) {
		this.schedule = schedule;
	}

	public void actionPerformed(ActionEvent evt) {
		Window dialog = null;
		Object source = evt.getSource();
		
		if (source instanceof Component) {
			dialog = SwingUtilities.windowForComponent((Component) source);
		}
		
		// Create a filename for the schedule
		String filename = EBK.createFilename(EBK.appdir, ".ebs", 4);
		try {
			schedule.save(new File(EBK.appdir,filename));
			ScheduleManager.addSchedule(schedule);
			if (dialog != null) {
				dialog.dispose();
			}
		} catch (Exception e) {
			schedule.setScheduleFile(null);
			EBKDialog.showError(dialog, "Could not save schedule at this time.\n\n" + e, "Error Saving Schedule");
		}
	}
}
