/*
 * Asks the user to confirm deleting a set of files, listing each by display path with an icon for
 * its kind. Pressing OK blocks the dialog and deletes every file on a SwingWorker. When the worker
 * finishes, the dialog is unblocked, the tree is reloaded, any failure is reported, and the dialog
 * is disposed. Cancel just disposes it. delete() clears the flag and shows the dialog.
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
import javax.swing.JScrollPane;

public class DeleteFileDialog extends EBKDialog
{
	/**
	 * Set from the pressed button's text: true only after OK.
	 */
	private boolean delete;
	private EFSFile[] files;
	
	public 	DeleteFileDialog(JDialog owner, EFSFile[] files)
	{
		super(owner, null, "Delete File", 3, true, EBKIcons.get("delete_32.png"));
		init(files);
	}
	
	public DeleteFileDialog(Frame owner, EFSFile[] files)
	{
		super(owner, null, "Delete File", 3, true, EBKIcons.get("delete_32.png"));
		init(files);
	}
	
	private void init(EFSFile[] files)
	{
		this.files = files;
		// Display paths are kept in the same order as files. The renderer matches these strings
		// back to the files to choose each icon.
		String[] s = new String[this.files.length];
		for (int x = 0; x < this.files.length; x++)
		{
			s[x] = this.files[x].getDisplayPath();
		}

		JList list = new JList(s);
		list.setCellRenderer(new ListRen());
		JScrollPane scroll = ComponentFactory.createScrollPane(list);
		scroll.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5,5,5,5), scroll.getBorder()));
		
		setMessagePane(scroll);
		
		setGlassPane(new GlassPane());
		
		setSize(300, 200);
		SwingUtility.centerComponent(getOwner(), this); 
	}
	
	protected JButton[] getButtons()
	{
		JButton[] b = {
				new JButton("OK"),
				new JButton("Cancel")
		};
		
		ActionListener listener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The choice depends on the button label, so renaming the "OK" button would make
				// every press act as Cancel.
				delete = ((JButton)e.getSource()).getText().equals("OK");
				if (delete)
				{
					doDelete();
				}
				else
				{
					dispose();
				}
			}
		};

		b[0].addActionListener(listener);
		b[1].addActionListener(listener);
		getRootPane().setDefaultButton(b[0]);
		return b;
	}
	
	private void doDelete()
	{
		// Stays blocked until finished calls block(false) after all deletions have been attempted.
		block(true);
		
		SwingWorker deleteWorker = new SwingWorker()
		{
			// Volatile because construct writes it and finished reads it afterwards.
			private volatile Exception failure;
			
			public Object construct()
			{
				// Every file is attempted even after one fails. Directories are deleted with a
				// true argument taken from isDirectory. Only the last exception is kept, so if two
				// of three files fail, only the second failure's message is shown.
				for (int x = 0; x < files.length; x++)
				{
					try
					{
						files[x].delete(files[x].isDirectory());
					}
					catch(Exception e)
					{
						failure = e;
					}
				}
				return null;
			}
			
			public void finished()
			{
				block(false);
				// The tree is reloaded even when some deletions failed, so it shows whatever was
				// actually removed.
				EBK.reloadTree(false);
				if (failure != null)
				{
					showError(DeleteFileDialog.this, "Not all files could be deleted: " + failure.getMessage(), "Delete File");
				}
				dispose();
			}
		};
		deleteWorker.start();
		
	}

	public void delete()
	{
		delete = false;
		setVisible(true);
	}
	
	private class ListRen extends DefaultListCellRenderer
	{
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			try
			{
				EFSFile n = null;
				String s = (String)value;
				// Linear search by display path for each painted cell. If two files share a path,
				// the first one's icon is used.
				for (int x = 0; x < files.length; x++)
				{
					if (files[x].getDisplayPath().equals(s))
					{
						n = files[x];
						break;
					}
				}

				// If no file matches, or if any lookup throws, the cell keeps the default
				// renderer's icon and text.
				if (n != null)
				{
					if (n.isBroken())
					{
						setIcon(EBKIcons.get("file_broken.png"));
					}
					else if (n.isDirectory())
					{
						setIcon(EBKIcons.get("folder_closed.png"));
					}
					else
					{
						setIcon(EBKIcons.get("file.png"));
					}
				}
			}
			catch(Exception e)
			{}
			return this;
		}
	}
	
}
