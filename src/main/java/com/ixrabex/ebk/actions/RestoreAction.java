/*
 * Restores the files checked in the remote tree to a local folder the user picks. It refuses an
 * empty selection and a single broken file, then asks for a destination starting at the shell
 * root. Once a destination is chosen, it opens a transfer window through a one-shot 250 ms timer.
 */
package com.ixrabex.ebk.actions;

import com.ixrabex.ebk.EBK;
import com.ixrabex.ebk.EBKIcons;
import com.ixrabex.ebk.EBKTransferFrame;
import com.ixrabex.ebk.dialogs.DirectoryDialog;
import com.ixrabex.ebk.dialogs.EBKDialog;
import com.ixrabex.ebk.tree.EFSFileTreeNode;
import com.ixrabex.efs.EFSFile;
import com.ixrabex.io.Shell;
import com.ixrabex.swing.SwingUtility;
import com.ixrabex.swing.tree.CheckBoxTreeNode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Timer;

public class RestoreAction extends AbstractAction
{
	public RestoreAction()
	{
		super("Restore", EBKIcons.get("restore.gif"));
	}

	public void actionPerformed(ActionEvent e)
	{
		CheckBoxTreeNode[] files = EBK.getTree(false).getCheckedNodes();
		if(files.length == 0)
		{
			EBKDialog.showError(EBK.frame, "No files are checked for Restore.", "Restore Error");
			return;
		}
		else
		{
			EFSFile[] srcFiles = new EFSFile[files.length];
			for(int i = 0; i < srcFiles.length; i++)
				srcFiles[i] = ((EFSFileTreeNode)files[i]).getEFSFile();

			// Broken files are screened only when exactly one file is checked; with two or more,
			// no file is tested for being broken here.
			if(srcFiles.length == 1)
			{
				// Any exception from the broken-file check is swallowed, and the restore goes on
				// as if the file were fine.
				try
				{
					if(srcFiles[0].isBroken())
					{
						EBKDialog.showError(EBK.frame, "The only file checked for restore is broken.\nBroken files cannot be restored.", "Restore Error");
						return;
					}
				}
				catch(Exception ex) { }
			}
			
			final String dstPath = DirectoryDialog.showDialog(EBK.frame, "Choose where to restore your files.", true, Shell.getRoot().getPath());
			// A null path means the dialog was dismissed, so no transfer starts.
			if(dstPath == null) return;
			
			Timer t = new Timer(250, new ActionListener()
					{
						public void actionPerformed(ActionEvent ae)
						{
							EBKTransferFrame frame = new EBKTransferFrame(srcFiles, new File(dstPath));
							SwingUtility.centerComponent(frame.getOwner(), frame);
							frame.setVisible(true);
						}
					});
			// One-shot, so the transfer window opens only once, 250 ms after the destination is
			// chosen.
			t.setRepeats(false);
			t.start();
		}
	}
}
