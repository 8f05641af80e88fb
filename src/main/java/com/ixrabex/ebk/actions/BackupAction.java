/*
 * Starts a backup of the files checked in the local tree. It collects their File objects and opens
 * a transfer window aimed at the user's "Today" folder on the remote store, or shows an error when
 * nothing is checked.
 */
package com.ixrabex.ebk.actions;

import com.ixrabex.ebk.EBK;
import com.ixrabex.ebk.EBKIcons;
import com.ixrabex.ebk.EBKTransferFrame;
import com.ixrabex.ebk.dialogs.EBKDialog;
import com.ixrabex.efs.EFSFile;
import com.ixrabex.swing.SwingUtility;
import com.ixrabex.swing.tree.CheckBoxTreeNode;
import com.ixrabex.swing.tree.FileTreeNode;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

public class BackupAction extends AbstractAction
{
	public BackupAction()
	{
		super("Backup", EBKIcons.get("backup.gif"));
	}

	public void actionPerformed(ActionEvent ae)
	{
		CheckBoxTreeNode[] files = EBK.getTree(true).getCheckedNodes();
		// With nothing checked, the error dialog is owned by the window that holds the component
		// that fired the event.
		if(files.length == 0)
		{
			EBKDialog.showError(SwingUtilities.windowForComponent((Component)ae.getSource()), "No files are checked for Backup.", "Backup Error");
			return;
		}
		else
		{
			File[] roots = new File[files.length];
			// Each checked node is cast to FileTreeNode, so the local tree must hold only such
			// nodes.
			for(int i = 0; i < roots.length; i++) roots[i] = ((FileTreeNode)files[i]).getFile();

			// The target path is built as /<user id>/Today, so a user id of 42 gives "/42/Today".
			EFSFile path = new EFSFile(EBK.efsURL("/" + EBK.getSession().getUser().getID() + "/Today"));
			EBKTransferFrame frame = new EBKTransferFrame(roots, path);
			SwingUtility.centerComponent(frame.getOwner(), frame);
			frame.setVisible(true);
		}
	}
}
