/*
 * Creates a new directory in the given remote tree by opening an MKDIRDialog for the folder taken
 * from the tree's selection.
 */
package com.ixrabex.ebk.actions;

import com.ixrabex.ebk.EBKIcons;
import com.ixrabex.ebk.dialogs.EBKDialog;
import com.ixrabex.ebk.dialogs.MKDIRDialog;
import com.ixrabex.ebk.tree.EFSFileTreeNode;
import com.ixrabex.efs.EFSFile;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

public class MKDIRAction extends AbstractAction
{
	private JTree tree;

	public MKDIRAction(JTree tree)
	{
		super("New Directory", EBKIcons.get("mkdir.png"));
		this.tree = tree;
	}

	public void actionPerformed(ActionEvent e)
	{
		EFSFileTreeNode node = (EFSFileTreeNode)tree.getLastSelectedPathComponent();
		if(node == null) return;
		else if(node.isLeaf())
		{
			node = (EFSFileTreeNode)node.getParent();
			if(node == null) return;
		}

		Window owner = SwingUtilities.windowForComponent((Component)e.getSource());
		EFSFile dir = node.getEFSFile();
		// Only folders under "Today" accept new directories; any other folder gets an error and no
		// dialog.
		if(!dir.isToday())
		{
			EBKDialog.showError(owner, "Directories can only be created within \"Today\".", "Invalid Directory");
			return;
		}
		else
		{
			JDialog d;
			// A JDialog owner becomes the new dialog's parent directly; otherwise the frame that
			// encloses the owner is found and used.
			if(owner instanceof JDialog) d = new MKDIRDialog((JDialog)owner, tree, dir);
			else d = new MKDIRDialog(JOptionPane.getFrameForComponent(owner), tree, dir);
			d.setVisible(true);
		}
	}
}
