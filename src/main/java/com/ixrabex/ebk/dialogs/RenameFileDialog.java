/*
 * Lets the user type a new name for an EFSFile and applies it. OK with an unchanged name just
 * closes; otherwise isFilename validates the text, and doRename blocks the dialog and renames on a
 * SwingWorker. The worker then finds the file's tree node, which finished() points at the new file
 * before rebuilding the parent and disposing. rename() clears the flag and shows the dialog.
 */
package com.ixrabex.ebk.dialogs;

import com.ixrabex.ebk.EBK;
import com.ixrabex.ebk.tree.EBKTreeModel;
import com.ixrabex.ebk.tree.TreeUtility;
import com.ixrabex.efs.EFSFile;
import com.ixrabex.swing.GlassPane;
import com.ixrabex.swing.SwingUtility;
import com.ixrabex.swing.SwingWorker;
import com.ixrabex.swing.tree.IxrabexTreeNode;
import com.ixrabex.util.Str;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextField;

public class RenameFileDialog extends EBKDialog{
	/**
	 * Set true only when OK was pressed; rename() clears it before each showing.
	 */
	private boolean rename;
	
	private EFSFile file;
	private JTextField textField;
	
	public RenameFileDialog(JDialog owner, EFSFile file) {
		super(owner, null, "Rename", JOptionPane.INFORMATION_MESSAGE, true);
		init(file);
	}
	
	public RenameFileDialog(Frame owner, EFSFile file) {
		super(owner, null, "Rename", JOptionPane.INFORMATION_MESSAGE, true);
		init(file);
	}
	
	private void init(EFSFile file) {
		this.file = file;
		setTitle("Rename");
		
		JPanel messagePane = new JPanel(new GridBagLayout());
		
		JLabel label = new JLabel("Rename: " + this.file.getName());
		label.setHorizontalTextPosition(JLabel.LEFT);
		
		GridBagConstraints c = new GridBagConstraints();
		
		c.gridy = 0;
		c.gridx = 0;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(5, 5, 5, 5);
		messagePane.add(label, c);
		
		c.gridy++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		
		textField = new JTextField(this.file.getName());
		messagePane.add(textField, c);
		
		setGlassPane(new GlassPane());
		setMessagePane(messagePane);
		pack();
		
		SwingUtility.centerComponent(getOwner(), this);
	}

	protected JButton[] getButtons() {
		JButton[] buttons = { new JButton("OK"), new JButton("Cancel") };
		
		ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	// The buttons are told apart by their text, so "OK" decides whether to rename.
            	rename = ((JButton)e.getSource()).getText().equals("OK");
            	if (rename) {
            		String text = textField.getText();
            		// An unchanged name closes the dialog without renaming.
            		if (text != null && text.equals(file.getName())) {
            			dispose();
            		} else {
            			// If validation fails, an error is shown and the dialog stays open for
            			// another try.
            			if (isFilename()) {
            				doRename();
            			}
            		}
            	} else {
            		dispose();
            	}
            }
        };
		buttons[0].addActionListener(listener);
		buttons[1].addActionListener(listener);
		
		JRootPane rootPane = getRootPane();
		rootPane.setDefaultButton(buttons[0]);
		
		return buttons;
	}

	public void rename() {
		rename = false;
		setVisible(true);
	}

	private void doRename() {
		block(true);
		
		new SwingWorker() {
			String newname;
			
			public Object construct() {
				// Builds the new path from the EFS parent and the typed name; for example, parent
				// "/docs" and "b.txt" give "/docs/b.txt".
				newname = file.getEFSParent()
					+ "/" + textField.getText();
				
				try {
					file.renameTo(newname);
				} catch (Exception e) {
					e.printStackTrace();
					
					EBKDialog.showError(RenameFileDialog.this, "Rename Failed!", "Error");
					
					// A null newname makes construct return null, so finished() skips the tree
					// update.
					newname = null;
				}
				
				if (newname != null) {
					// The node is looked up from the file object before finished() replaces the
					// node's user object.
					return TreeUtility.findNode(file);
				} else {
					return null;
				}
			}
				
			public void finished() {
				RenameFileDialog.this.block(false);
				
				IxrabexTreeNode node = (IxrabexTreeNode)get();
				if (node != null) {
					// The node gets a new EFSFile for the renamed path, then the parent is reset
					// and nodeStructureChanged makes the tree reread its children.
					node.setUserObject(new EFSFile(EBK.efsURL(newname)));
					
					IxrabexTreeNode parent = (IxrabexTreeNode)node.getParent();
					parent.reset();	
					((EBKTreeModel)EBK.getTree(false).getModel())
						.nodeStructureChanged(parent);
				}
				
				// Disposes after both success and failure, since finished() runs either way.
				RenameFileDialog.this.dispose();
			}
		}.start();
	}
	
	/**
	 * Rejects an empty name, then any name Str.isFilename refuses; each case shows its own error
	 * and returns false.
	 */
	private boolean isFilename() {
		String filename = textField.getText();
		
		if (filename == null || filename.length() == 0) {
			showError(this, "You must supply a Filename.", "Invalid Filename");
			return false;
		}
		
		if (!Str.isFilename(filename)) {
			showError(this, "A Filename cannot contain any of the following characters:\n" + 
				"                                \\ / : * ? \" < > |", "Invalid Filename");
			return false;
		}
		
		return true;
	}
}
