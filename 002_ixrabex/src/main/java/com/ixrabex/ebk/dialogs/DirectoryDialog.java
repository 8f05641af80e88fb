/*
 * Modal dialog that lets the user pick a directory from a DirectoryTree and returns its path. init
 * builds the tree's scroll pane, a label that follows the tree selection, an optional
 * make-directory button and the OK and Cancel buttons. showDialog builds, centers and shows the
 * dialog; because the dialog is modal, the call returns only after it closes. getDirectory then
 * reports the tree's directory if OK was pressed, or null otherwise.
 */
package com.ixrabex.ebk.dialogs;

import com.ixrabex.ebk.actions.ActionManager;
import com.ixrabex.ebk.tree.DirectoryTree;
import com.ixrabex.efs.EFSFile;
import com.ixrabex.swing.SwingUtility;
import com.ixrabex.swing.ToolBarButton;
import com.ixrabex.swing.tree.IxrabexTreeNode;
import com.ixrabex.swing.tree.FileTreeNode;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

public class DirectoryDialog extends JDialog {
	public static final String TITLE = "Choose a Directory";

	private DirectoryTree tree;
	private TreeSelectionListener treeListener;
	private boolean canceled;
	
	public DirectoryDialog(Dialog parent, String title, boolean hideMakeDir) {
		this(parent, title, null, hideMakeDir);
	}

	public DirectoryDialog(Dialog parent, String title, String rootFile, boolean hideMakeDir) {
		super(parent, title, true);
		init(rootFile, hideMakeDir);
	}

	public DirectoryDialog(Frame parent, String title, boolean hideMakeDir) {
		this(parent, title, null, hideMakeDir);
	}
	
	public DirectoryDialog(Frame parent, String title, String rootFile, boolean hideMakeDir) {
		super(parent, title, true);
		init(rootFile, hideMakeDir);
	}
	
	private void init(String rootFile, boolean hideMakeDir) {
		JScrollPane scroll = DirectoryTree.createTreeScroll(rootFile, hideMakeDir);
		// The tree is taken back out of the scroll pane's viewport, so createTreeScroll must place
		// a DirectoryTree there or this cast fails.
		tree = (DirectoryTree)scroll.getViewport().getView();

		// Starts as canceled so that closing the dialog any way other than OK yields null from
		// getDirectory.
		canceled = true;
		
		JPanel content = (JPanel)getContentPane();
		content.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
		
		final JLabel display = new JLabel();
		display.setHorizontalTextPosition(JLabel.LEFT);
		tree.addTreeSelectionListener(
			treeListener = new TreeSelectionListener() {
				public void valueChanged(TreeSelectionEvent e) { 
					IxrabexTreeNode n = (IxrabexTreeNode)tree.getLastSelectedPathComponent();
					if(n != null) {
						// FileTreeNode values are shown by toString; every other node's user
						// object is cast to EFSFile, so such nodes must hold one.
						if(n instanceof FileTreeNode) {
							display.setText(n.getUserObject().toString());
						} else {
							EFSFile f = (EFSFile)n.getUserObject();
							display.setText(f.getDisplayPath());
						}
					}
				}
			}
		);

		// When the make-directory button is shown, it sits to the right of the path label above
		// the tree; otherwise the label alone goes above the tree.
		if(!hideMakeDir) {
			JPanel mainPanel = new JPanel(new BorderLayout());
			
			JPanel topPanel = new JPanel(new BorderLayout(0, 0));
			topPanel.add(new ToolBarButton(ActionManager.getMKDIRAction(tree)), BorderLayout.EAST);
			topPanel.add(display, BorderLayout.CENTER);
			
			mainPanel.add(topPanel, BorderLayout.NORTH);
			mainPanel.add(scroll, BorderLayout.CENTER);
			
			content.add(mainPanel, BorderLayout.CENTER);
		} else {
			content.add(display, BorderLayout.NORTH);
			content.add(scroll, BorderLayout.CENTER);
			
		}
		content.add(createButtonPane(hideMakeDir), BorderLayout.SOUTH);
	}
	
	public void dispose() {
		// Removes the listener added in init so the tree stops updating this dialog's label once
		// the dialog is gone.
		tree.removeTreeSelectionListener(treeListener);
		super.dispose();
	}
	
	private Container createButtonPane(boolean hideMakeDir) {
		JButton ok = new JButton("OK");
		ok.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Only OK clears canceled; Cancel disposes through the shared listener and
					// leaves it true.
					canceled = false;
					dispose();
				}
			}
		);
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(
			SwingUtility.getDisposeWindowListener()
		);
		
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		
		getRootPane().setDefaultButton(ok);
		return buttons;
	}
	
	public static String showDialog(Window owner, String title, boolean hideMakeDir) {
		return showDialog(owner, title, hideMakeDir, null);
	}
	
	public static String showDialog(Window owner, String title, boolean hideMakeDir, String rootFile) {
		DirectoryDialog dlg;
		// Owners that are neither a Dialog nor a Frame, including null, get a null Frame owner.
		if(owner instanceof Dialog)
			dlg = new DirectoryDialog((Dialog)owner, title, rootFile, hideMakeDir);
		else if(owner instanceof Frame)
			dlg = new DirectoryDialog((Frame)owner, title, rootFile, hideMakeDir);
		else 
			dlg = new DirectoryDialog((Frame)null, title, rootFile, hideMakeDir);
		dlg.pack();
		SwingUtility.centerComponent(owner, dlg);
		dlg.setVisible(true);
		return dlg.getDirectory();
	}

	public String getDirectory() {
		return canceled ? null : tree.getDirectory();
	}
}
