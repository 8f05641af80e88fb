/*
 * Shows the profile dialog, which is kept in a static field so one instance is shared by all
 * actions and by every caller of getDialog.
 */
package com.ixrabex.ebk.actions;

import com.ixrabex.ebk.EBKIcons;
import com.ixrabex.ebk.dialogs.EditMyProfileDialog;
import com.ixrabex.efs.EFSAccountUser;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class EditMyProfileAction extends AbstractAction
{
	private static EditMyProfileDialog dialog = null;

	public EditMyProfileAction()
	{
		super("Edit My Profile", EBKIcons.get("user_profile.png"));
	}

	public void actionPerformed(ActionEvent e)
	{
		getDialog(null).setVisible(true);
	}

	public static EditMyProfileDialog getDialog(EFSAccountUser user)
	{
		// The first call builds the dialog for the given user; later calls reuse it and swap in
		// the new user. actionPerformed passes null each time.
		if(dialog == null) dialog = new EditMyProfileDialog(user);
		else dialog.setUser(user);
		return dialog;
	}
}
