/*
 * Reloads one of EBK's file trees and selects the directory used by the transfer frame. construct
 * picks the root (the EFS root for a backup, the local shell root otherwise), installs it in the
 * tree's model and looks up the backup or restore directory node. finished clears the wait cursor
 * and expands and selects that node. After a restore with broken files, it also lists them in a
 * dialog.
 */
package com.ixrabex.ebk;

import com.ixrabex.ebk.dialogs.EBKDialog;
import com.ixrabex.ebk.tree.EBKTreeModel;
import com.ixrabex.ebk.tree.EFSFileTreeNode;
import com.ixrabex.ebk.tree.TreeUtility;
import com.ixrabex.efs.EFSFile;
import com.ixrabex.io.Shell;
import com.ixrabex.swing.ComponentFactory;
import com.ixrabex.swing.SwingUtility;
import com.ixrabex.swing.SwingWorker;
import com.ixrabex.swing.tree.CheckBoxTreeNode;
import com.ixrabex.swing.tree.IxrabexTreeNode;
import com.ixrabex.swing.tree.FileTreeNode;

import java.awt.BorderLayout;
import java.awt.Cursor;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTree;

class EBKTransferFrameClosure6 extends SwingWorker {
	
	JTree tree;
	
	EBKTreeModel model;
	
	private final EBKTransferFrame frame;
	
	EBKTransferFrameClosure6(EBKTransferFrame frame) {
		this.frame = frame;
	}
	
	public Object construct() {
		CheckBoxTreeNode root;
		if(frame.isBackup) {
			root = new EFSFileTreeNode(EBK.efsRoot);
		} else {
			root = new FileTreeNode(Shell.getRoot());
		}
		tree = EBK.getTree(!frame.isBackup);
		tree.getParent().getParent().setCursor(
				Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		model = (EBKTreeModel)tree.getModel();
		// Threaded loading is switched off only while the new root is installed, then turned back
		// on for later loads.
		model.setLoadInThread(false);
		model.setRoot(root);
		model.setLoadInThread(true);

		// A null result means the directory node was not found; finished then skips both the
		// selection and the broken-files dialog.
		return TreeUtility.findNode(frame.isBackup ? frame.backupDir
				: frame.restoreDir);
	}
	
	public void finished() {
		// The cursor is reset before the result is read, so the wait cursor set in construct is
		// cleared even when no node is found.
		tree.getParent().getParent().setCursor(
				Cursor.getDefaultCursor());
		IxrabexTreeNode node = (IxrabexTreeNode)get();
		if(node != null) {
			try {
				EBK.expandSelectNode(tree, node);
				if(!frame.isBackup && frame.restoreBrokenList.size() > 0) {
					EBKDialog d = new EBKDialog(EBK.frame, null,
							"Unrestorable Files", 2, true);
					String[] ary = new String[frame.restoreBrokenList.size()];
					for(int i=0;i<ary.length;i++) {
						// Each entry is cast to EFSFile; an exception here is caught and printed
						// below, and then no dialog is shown.
						ary[i] = ((EFSFile)
								frame.restoreBrokenList.get(i)).getDisplayPath();
					}
					JPanel p = new JPanel(new BorderLayout());
					JLabel l = new JLabel(
							"The below files are broken and could not be restored!");
					l.setHorizontalAlignment(JLabel.LEFT);
					JList list = new JList(ary);
					p.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
					p.add(l, BorderLayout.NORTH);
					p.add(ComponentFactory.createScrollPane(list),
							BorderLayout.CENTER);
					d.setMessage(p);
					d.setSize(300, 200);
					SwingUtility.centerComponent(d.getOwner(), d);
					d.setVisible(true);
				}
			} catch(Exception e) { e.printStackTrace(); }
		}
	}
	
}
