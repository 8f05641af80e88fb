/*
 * Shows a properties dialog for the node selected in either the local or the remote tree. Dialogs
 * are built off the event thread by a SwingWorker after a short pause, and then centred on the
 * main frame. The two dialog fields are static and shared by every instance: the local dialog is
 * rebuilt on each use, while the remote one is built once and afterwards updated in place with the
 * new file and icon.
 */
package com.ixrabex.ebk.actions;

import com.ixrabex.ebk.EBK;
import com.ixrabex.ebk.EBKIcons;
import com.ixrabex.ebk.dialogs.EFSPropertiesDialog;
import com.ixrabex.ebk.dialogs.PropertiesDialog;
import com.ixrabex.ebk.tree.EFSFileTreeNode;
import com.ixrabex.swing.SwingUtility;
import com.ixrabex.swing.SwingWorker;
import com.ixrabex.swing.tree.FileTreeNode;
import com.ixrabex.util.Utility;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.tree.TreeNode;

public class PropertiesAction extends AbstractAction
{
	private boolean isLocal;
	private static PropertiesDialog fileDialog;
	private static EFSPropertiesDialog efsDialog;

	public PropertiesAction(boolean local)
	{
		super("Properties", null);
		isLocal = local;
	}

	public void actionPerformed(ActionEvent e)
	{
		// True for every local request, and for a remote request until the shared remote dialog
		// exists.
		if((!isLocal && efsDialog == null) || isLocal)
		{
			new SwingWorker()
				{
					public Object construct()
					{
						return create();
					}

					public void finished()
					{
						// A null result means nothing was selected, so no dialog is shown.
						JDialog d = (JDialog)get();
						if(d != null)
						{
							SwingUtility.centerComponent(EBK.frame, d);
							d.setVisible(true);
						}
					}
				}.start();
		}
		else
		{
			// the remote properties dialog is reused once created
			TreeNode node = (TreeNode)EBK.getTree(isLocal).getLastSelectedPathComponent();
			if(node == null) return;
			Icon icon = EBKIcons.getTreeNodeIcon(node, true);

			// The cast assumes the remote tree holds only EFSFileTreeNode nodes.
			efsDialog.update(((EFSFileTreeNode)node).getEFSFile(), icon);
			if(efsDialog.isVisible()) efsDialog.toFront();
			else efsDialog.setVisible(true);
		}
	}

	private Object create()
	{
		Utility.sleep(150);

		// The selection is read after the pause, on the worker's thread. A null selection returns
		// null and leaves both static fields as they were.
		TreeNode node = (TreeNode)EBK.getTree(isLocal).getLastSelectedPathComponent();
		if(node == null) return null;

		Icon icon = EBKIcons.getTreeNodeIcon(node, true);

		if(isLocal) fileDialog = new PropertiesDialog(((FileTreeNode)node).getFile(), icon);
		else efsDialog = new EFSPropertiesDialog(((EFSFileTreeNode)node).getEFSFile(), icon);
		return isLocal ? (Object)fileDialog : (Object)efsDialog;
	}
}
