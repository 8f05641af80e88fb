/*
 * Shows the user management dialog, which is kept in a static field shared by all instances. The
 * first trigger builds it, and each later trigger calls update on the existing dialog before
 * showing it again.
 */
package com.ixrabex.ebk.actions;

import com.ixrabex.ebk.EBKIcons;
import com.ixrabex.ebk.dialogs.UserManagementDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class UserManagementAction extends AbstractAction
{
	private static UserManagementDialog dialog = null;

	public UserManagementAction()
	{
		super("User Management", EBKIcons.get("user_management.png"));
	}

	public void actionPerformed(ActionEvent e)
	{
		if(dialog == null) dialog = new UserManagementDialog();
		else dialog.update();
		dialog.setVisible(true);
	}
}
