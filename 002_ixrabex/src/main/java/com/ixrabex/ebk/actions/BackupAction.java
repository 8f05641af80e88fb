/*
 * Backs up the files checked in the local tree. When triggered, it collects the checked nodes,
 * takes each node's local File, and opens a transfer window with those files as sources and the
 * user's Today folder on EFS as the destination. If nothing is checked, it shows an error dialog
 * and stops.
 */
package com.ixrabex.ebk.actions;

import com.ixrabex.ebk.EBK;
import com.ixrabex.ebk.EBKIcons;
import com.ixrabex.ebk.EBKTransferFrame;
import com.ixrabex.ebk.dialogs.EBKDialog;
import com.ixrabex.efs.EFSFile;
import com.ixrabex.swing.SwingUtility;
import com.ixrabex.swing.tree.CheckBoxTreeNode;
import com.ixrabex.swing.tree.FileTreeNode;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

public class BackupAction extends AbstractAction
{
    public BackupAction()
    {
        super("Backup",EBKIcons.get("backup.gif"));
    }

    public void actionPerformed(ActionEvent e)
    {
        CheckBoxTreeNode[] checked = EBK.getTree(true).getCheckedNodes();

        if (checked.length == 0)
        {
            // No backup files selected
            EBKDialog.showError(
                SwingUtilities.windowForComponent((Component)e.getSource()),
                "No files are checked for Backup.",
                "Backup Error"
            );
            return;
        }

        File[] files = new File[checked.length];

        // Every checked node is cast to FileTreeNode, so the local tree must hold only file nodes.
        // Index i of files matches index i of checked.
        for (int i = 0; i < files.length; i++)
            files[i] = ((FileTreeNode)checked[i]).getFile();

        // The destination path is /<user ID>/Today, so a user ID of 42 gives /42/Today, which
        // EBK.efsURL turns into the EFS location.
        EFSFile dst = new EFSFile(
            EBK.efsURL("/" + EBK.getSession().getUser().getID() + "/Today")
        );
        EBKTransferFrame gui = new EBKTransferFrame(files,dst);
        SwingUtility.centerComponent(gui.getOwner(),gui);
        gui.setVisible(true);
    }
}
