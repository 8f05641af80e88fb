/*
 * Modal dialog for picking a directory from a DirectoryTree. showDialog builds it with a Dialog or
 * Frame owner to match the given window, then packs, centers and shows it. Because the dialog is
 * modal, showDialog waits until the user closes it and then returns getDirectory. A tree selection
 * listener copies the selected node's text into a label, and dispose detaches that listener. Only
 * OK clears the canceled flag, so every other way of closing yields null.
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

public class DirectoryDialog extends JDialog
{
	public static final String TITLE = "Choose a Directory";
	
	/**
	 * Starts true in init. Only the OK handler sets it to false.
	 */
	private boolean canceled;
	private DirectoryTree tree;
	private TreeSelectionListener treeListener;
	
	public DirectoryDialog(Dialog parent, String title, boolean editable)
	{
		this(parent, title, null, editable);
	}
	
	public DirectoryDialog(Dialog parent, String title, String path, boolean editable)
	{
		super(parent, title, true);
		init(path, editable);
	}
	
	public DirectoryDialog(Frame parent, String title, boolean editable)
	{
		this(parent, title, null, editable);
	}
	
	public DirectoryDialog(Frame parent, String title, String path, boolean editable)
	{
		super(parent, title, true);
		init(path, editable);
	}
	
	private void init(String path, boolean editable)
	{
		JScrollPane scroll = DirectoryTree.createTreeScroll(path, editable);
		// Relies on createTreeScroll placing the DirectoryTree itself as the scroll pane's view.
		tree = (DirectoryTree)scroll.getViewport().getView();
		canceled = true;
		
		// The default JDialog content pane is a BorderLayout JPanel, which the BorderLayout
		// constraints below depend on.
		JPanel content = (JPanel)getContentPane();
		content.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
		JLabel selectedLabel = new JLabel();
		selectedLabel.setHorizontalTextPosition(JLabel.LEFT);
		
		tree.addTreeSelectionListener(treeListener = new TreeSelectionListener(){
		
			public void valueChanged(TreeSelectionEvent e)
			{
				IxrabexTreeNode n = (IxrabexTreeNode)tree.getLastSelectedPathComponent();
				// A cleared selection gives null, and the label then keeps its previous text.
				if (n != null)
				{
					// FileTreeNode shows its user object's toString. Any other node is cast to
					// EFSFile, so a node holding a different type throws ClassCastException.
					if (n instanceof FileTreeNode)
					{
						selectedLabel.setText(n.getUserObject().toString());
					}
					else
					{
						selectedLabel.setText(((EFSFile)n.getUserObject()).getDisplayPath());
					}
				}
			}
		});

		// When editable is false, a make-directory toolbar button goes beside the label, above the
		// tree. When it is true, the label and tree are placed directly in the content pane.
		if (!editable)
		{
			JPanel eastPanel = new JPanel(new BorderLayout());
			JPanel eastNorthPanel = new JPanel(new BorderLayout(0,0));
			eastNorthPanel.add(new ToolBarButton(ActionManager.getMKDIRAction(tree)), BorderLayout.EAST);
			eastNorthPanel.add(selectedLabel, BorderLayout.CENTER);

			eastPanel.add(eastNorthPanel, BorderLayout.NORTH);
			eastPanel.add(scroll, BorderLayout.CENTER);

			content.add(eastPanel, BorderLayout.CENTER);	
		}
		else
		{
			content.add(selectedLabel, BorderLayout.NORTH);
			content.add(scroll, BorderLayout.CENTER);	
		}
		content.add(createButtonPane(editable), BorderLayout.SOUTH);
	}
	
	public void dispose()
	{
		// Detaches the listener added in init before the window is released.
		tree.removeTreeSelectionListener(treeListener);
		super.dispose();
	}
	
	private Container createButtonPane(boolean editable)
	{
		JButton ok = new JButton("OK");
		ok.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ev)
			{
				// Cleared before dispose so getDirectory, called after the modal wait ends,
				// returns the tree's directory.
				canceled = false;
				dispose();
			}
		});
		JButton cancel = new JButton("Cancel");
		// Cancel only disposes, leaving canceled true so getDirectory returns null.
		cancel.addActionListener(SwingUtility.getDisposeWindowListener());
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		
		buttonPanel.add(ok);
		buttonPanel.add(cancel);

		getRootPane().setDefaultButton(ok);

		return buttonPanel;
	}
	
	public static String showDialog(Window awtWindow, String title, boolean editable)
	{
		return showDialog(awtWindow, title, editable, null);
	}
	
	public static String showDialog(Window awtWindow, String title, boolean editable, String path)
	{
		DirectoryDialog d = null;
		// A Dialog owner uses the Dialog constructor and a Frame owner uses the Frame constructor.
		// Any other window, or null, gets an ownerless dialog, though centering still uses
		// awtWindow.
		if (awtWindow instanceof Dialog)
		{
			d = new DirectoryDialog((Dialog)awtWindow, title, path, editable);
		}
		else if(awtWindow instanceof Frame)
		{
			d = new DirectoryDialog((Frame)awtWindow, title, path, editable);
		}
		else
		{
			d = new DirectoryDialog((Frame)null, title, path, editable);
		}
		d.pack();
		SwingUtility.centerComponent(awtWindow, d);
		// Modal, so this blocks until OK, Cancel or closing the window disposes the dialog.
		d.setVisible(true);
		
		return d.getDirectory();
	}
	
	public String getDirectory()
	{
		// The tree field is still readable after dispose, which is why the result can be fetched
		// once the dialog is closed.
		return canceled ? null : tree.getDirectory();
	}

}
