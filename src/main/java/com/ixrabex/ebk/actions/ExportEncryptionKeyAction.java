/*
 * Saves the session's encryption key, in its display text form, to a file the user picks. The
 * native save dialog starts in the shell root with a default name prefixed by the brand name.
 */
package com.ixrabex.ebk.actions;

import com.ixrabex.ebk.Brand;
import com.ixrabex.ebk.EBK;
import com.ixrabex.ebk.EBKIcons;
import com.ixrabex.io.Shell;

import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class ExportEncryptionKeyAction extends AbstractAction
{
	public ExportEncryptionKeyAction()
	{
		super("Export Encryption Key", EBKIcons.get("encryption_key.gif"));
	}

	public void actionPerformed(ActionEvent e)
	{
		FileDialog saveAs = new FileDialog(EBK.frame, "Save to Disk", FileDialog.SAVE);
		saveAs.setFile(Brand.NAME + "EncryptionKey.txt");
		saveAs.setDirectory(Shell.getRoot().getAbsolutePath());
		saveAs.setVisible(true);
					
		String file = saveAs.getFile();
		// getFile returns null when the user cancels, and then nothing is written.
		if(file != null)
		{
			try
			{												
				FileOutputStream out = new FileOutputStream(new File(saveAs.getDirectory(), file));
				// getBytes uses the platform's default charset.
				out.write(EBK.getEncryptionKey().toDisplay().getBytes());
				out.flush();
				out.close();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				// Any failure while opening, writing or closing the stream is printed and shown to
				// the user along with its message.
				JOptionPane.showMessageDialog(EBK.frame, "The encryption key could not be saved: " + ex.getMessage(), "Export Encryption Key", JOptionPane.ERROR_MESSAGE);
			}
		}
	}
}
