/*
 * Saves the encryption key as text. A native save dialog proposes a file named after the brand
 * inside the shell root, and the key's display form is written to the chosen file.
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
		super("Export Encryption Key",EBKIcons.get("encryption_key.gif"));
	}

	public void actionPerformed(ActionEvent e)
	{
		FileDialog fd = new FileDialog(EBK.frame,"Save to Disk",FileDialog.SAVE);
		fd.setFile(Brand.NAME+"EncryptionKey.txt");
		fd.setDirectory(Shell.getRoot().getAbsolutePath());
		fd.setVisible(true);

		// getFile returns null when the user cancels the dialog, so nothing is written.
		String f = fd.getFile();

		if (f != null)
		{
			FileOutputStream out = null;

			try
			{
				out = new FileOutputStream(new File(fd.getDirectory(),f));
				// getBytes encodes the text with the platform default charset.
				out.write(EBK.getEncryptionKey().toDisplay().getBytes());
				out.flush();
				out.close();
			}
			catch (Exception ex)
			{
				// Any failure is printed and then shown in an error box that includes the
				// exception message.
				ex.printStackTrace();
				JOptionPane.showMessageDialog(EBK.frame,"Unable to export the encryption key: "+ex.getMessage(),"Export Encryption Key",JOptionPane.ERROR_MESSAGE);
			}
		}
	}
}
