/*
 * Deletes files chosen in the EFS tree, taking either the single selected node or every checked
 * node depending on the constructor flag. Every gathered file must be in Today. Any file outside
 * it cancels the whole request before DeleteFileDialog is created.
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
	/**
	 * True takes the tree's current selection; false takes the checked nodes.
	 */
	private boolean singleFileDelete;

	public DeleteEFSFileAction(boolean singleFileDelete)
	{
		super("Delete",EBKIcons.get("delete.png"));
		this.singleFileDelete = singleFileDelete;
	}

	public void actionPerformed(ActionEvent e)
	{
		EFSFile[] files = null;

		if (singleFileDelete)
		{
			EFSFileTreeNode node = (EFSFileTreeNode)EBK.getTree(false).getLastSelectedPathComponent();

			// With no selection, files stays null and the action ends silently, without an error
			// message.
			if (node != null)
				files = new EFSFile[]{ node.getEFSFile() };
		}
		else
		{
			CheckBoxTreeNode[] ta = EBK.getTree(false).getCheckedNodes();

			if (ta.length > 0)
			{
				files = new EFSFile[ta.length];

				for (int i = 0; i < ta.length; i++)
					files[i] = (EFSFile)ta[i].getUserObject();
			}
			else
				EBKDialog.showError(EBK.frame,"No files checked for deletion.","Delete Error");
		}

		if (files != null)
		{
			for (int i = 0; i < files.length; i++)
			{
				// A single file outside Today is enough to reject the whole batch, so none of the
				// files are deleted.
				if (!files[i].isToday())
				{
					EBKDialog.showError(
						EBK.frame,
						"One or more of the files selected for deletion\n"+
						"are history files, which cannot be deleted",
						"Delete Error"
					);
					return;
				}
			}

			(new DeleteFileDialog(EBK.frame,files)).delete();
		}
	}
}
