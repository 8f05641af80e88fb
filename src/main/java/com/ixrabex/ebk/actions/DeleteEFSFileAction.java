/*
 * Deletes remote files, taken either from the single selected node of the remote tree or from all
 * of its checked nodes, as chosen at construction. Every file is checked before anything is
 * deleted, and if any one is not part of "Today" the whole request is refused. Otherwise a
 * DeleteFileDialog does the deletion.
 */
package com.ixrabex.ebk.actions;

import com.ixrabex.ebk.EBK;
import com.ixrabex.ebk.EBKIcons;
import com.ixrabex.ebk.dialogs.DeleteFileDialog;
import com.ixrabex.ebk.dialogs.EBKDialog;
import com.ixrabex.ebk.tree.EFSFileTreeNode;
import com.ixrabex.efs.EFSFile;
import com.ixrabex.swing.tree.CheckBoxTreeNode;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class DeleteEFSFileAction extends AbstractAction
{
	private boolean singleFileDelete;

	public DeleteEFSFileAction(boolean single)
	{
		super("Delete", EBKIcons.get("delete.png"));
		singleFileDelete = single;
	}

	public void actionPerformed(ActionEvent e)
	{
		EFSFile[] toDelete = null;
		if(singleFileDelete)
		{
			EFSFileTreeNode node = (EFSFileTreeNode)EBK.getTree(false).getLastSelectedPathComponent();
			// With no selection, toDelete stays null, so nothing happens and no message is shown.
			if(node != null) toDelete = new EFSFile[] { node.getEFSFile() };
		}
		else
		{
			CheckBoxTreeNode[] checked = EBK.getTree(false).getCheckedNodes();
			if(checked.length > 0)
			{
				toDelete = new EFSFile[checked.length];
				// Here the EFSFile is taken from each checked node's user object, while the
				// single-file case asks the node itself.
				for(int i = 0; i < checked.length; i++) toDelete[i] = (EFSFile)checked[i].getUserObject();
			}
			else EBKDialog.showError(EBK.frame, "No files checked for deletion.", "Delete Error");
		}
		if(toDelete != null)
		{
			for(int i = 0; i < toDelete.length; i++)
			{
				// One history file is enough to cancel the whole batch, so nothing is ever partly
				// deleted.
				if(!toDelete[i].isToday())
				{
					EBKDialog.showError(EBK.frame, "One or more of the files selected for deletion\nare history files, which cannot be deleted", "Delete Error");
					return;
				}
			}
			new DeleteFileDialog(EBK.frame, toDelete).delete();
		}
	}
}
