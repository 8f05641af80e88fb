/*
 * Confirms and performs the deletion of a set of EFS files. init lists their display paths with a
 * renderer that looks each path up again in files to pick an icon. OK starts doDelete, which
 * deletes every file on a SwingWorker, then reloads the tree, reports any failure and disposes the
 * dialog; Cancel just disposes. delete() is the entry point that shows the dialog.
 */
package com.ixrabex.ebk.dialogs;

import com.ixrabex.ebk.EBK;
import com.ixrabex.ebk.EBKIcons;
import com.ixrabex.efs.EFSFile;
import com.ixrabex.swing.ComponentFactory;
import com.ixrabex.swing.GlassPane;
import com.ixrabex.swing.SwingUtility;
import com.ixrabex.swing.SwingWorker;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

public class DeleteFileDialog extends EBKDialog {
	EFSFile[] files;
	private boolean delete;
	
	public DeleteFileDialog(JDialog owner, EFSFile[] files) {
		super(owner, null, "Delete File", 3, true, EBKIcons.get("delete_32.png"));
		init(files);
	}

	public DeleteFileDialog(Frame owner, EFSFile[] files) {
		super(owner, null, "Delete File", 3, true, EBKIcons.get("delete_32.png"));
		init(files);
	}
	
	private void init(EFSFile[] files) {
		this.files = files;
		String[] fileArray = new String[this.files.length];
		for(int i = 0; i < this.files.length; i++)
			fileArray[i] = this.files[i].getDisplayPath();
		JList list = new JList(fileArray);
		list.setCellRenderer(new ListRen());
		JScrollPane scroll = ComponentFactory.createScrollPane(list);
		scroll.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createEmptyBorder(5, 5, 5, 5),
					scroll.getBorder()
			)
		);
		setMessagePane(scroll);	
		setGlassPane(new GlassPane());
		setSize(300, 200);
		SwingUtility.centerComponent(getOwner(), this);
	}
	
	protected JButton[] getButtons() {
		JButton[] buttons = { new JButton("OK"), new JButton("Cancel") };
		
		ActionListener buttonListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The button is identified by its label, so renaming "OK" would make it act as
					// Cancel.
					delete = ((JButton)e.getSource()).getText().equals("OK");
					if(delete)
						doDelete();
					else
						dispose();
				}
			};
		buttons[0].addActionListener(buttonListener);
		buttons[1].addActionListener(buttonListener);
		getRootPane().setDefaultButton(buttons[0]);
		return buttons;
	}

	private void doDelete() {
		block(true);
		new SwingWorker() {
			// volatile so the exception stored in construct is visible when finished reads it;
			// only the last failure is kept.
			private volatile Exception failure;
			
			public Object construct() {
				for(int i = 0; i < files.length; i++) {
					try {
						// Directories are deleted with true passed to delete and files with false;
						// a failure does not stop the loop, so later files are still attempted.
						files[i].delete(files[i].isDirectory());
					} catch(Exception e) { failure = e; }
				}
				return null;
			}
			
			public void finished() {
				block(false);
				// The tree is reloaded even after a failure, because some files may already be
				// gone.
				EBK.reloadTree(false);
				if(failure != null)
					JOptionPane.showMessageDialog(DeleteFileDialog.this,
						"Not all files could be deleted: " + failure.getMessage(),
						"Delete File", JOptionPane.ERROR_MESSAGE);
				dispose();
			}
		}.start();
	}
	
	public void delete() {
		delete = false;
		setVisible(true);
	}
	
	private class ListRen extends DefaultListCellRenderer {
		private ListRen() { }
		
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			try {
				EFSFile f = null;
				String s = (String)value;
			
				// Maps the rendered string back to its file by display path; if two files share a
				// path the first match's icon is used, and any exception leaves the default icon.
				for(int j = 0; j < files.length; j++) {
					if(files[j].getDisplayPath().equals(s)) {
						f = files[j];
						break;
					}
				}
				
				if(f != null) {
					if(f.isBroken())
						setIcon(EBKIcons.get("file_broken.png"));
					else if(f.isDirectory())
						setIcon(EBKIcons.get("folder_closed.png"));
					else
						setIcon(EBKIcons.get("file.png"));
				}
			} catch(Exception e) { }
			return this;
		}

	};
}
