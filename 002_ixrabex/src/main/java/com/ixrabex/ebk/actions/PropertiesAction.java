/*
 * Shows a properties dialog for the node selected in the local or EFS tree. For the EFS tree, once
 * a dialog exists it is updated in place with the new file and icon. In every other case, create
 * builds a new dialog through a SwingWorker, and finished centres it on the main frame and shows
 * it.
 */
package com.ixrabex.ebk.actions;

import com.ixrabex.ebk.EBK;
import com.ixrabex.ebk.EBKIcons;
import com.ixrabex.ebk.dialogs.EFSPropertiesDialog;
import com.ixrabex.ebk.dialogs.PropertiesDialog;
import com.ixrabex.ebk.tree.EFSFileTreeNode;
import com.ixrabex.swing.SwingUtility;
import com.ixrabex.swing.SwingWorker;
import com.ixrabex.swing.tree.FileTreeNode;
import com.ixrabex.util.Utility;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.tree.TreeNode;

public class PropertiesAction extends AbstractAction
{
    // The last created dialogs; the EFS one is reused
    private boolean isLocal;
    /**
     * Assigned by create each time a local dialog is built; actionPerformed never reads it.
     */
    private static PropertiesDialog fileDialog;
    private static EFSPropertiesDialog efsDialog;

    public PropertiesAction(boolean isLocal)
    {
        super("Properties",null);
        this.isLocal = isLocal;
    }

    public void actionPerformed(ActionEvent e)
    {
        // The condition reduces to !isLocal && efsDialog != null. The local tree therefore always
        // takes the SwingWorker branch, and the EFS tree takes it only until the first EFS dialog
        // exists.
        if ((isLocal || efsDialog != null) && !isLocal)
        {
            // If we're dealing with an EFS Properties Dialog instead of a File
            // Properties Dialog then we can update a cached dialog instead of
            // creating a new dialog
            TreeNode node = (TreeNode)EBK.getTree(isLocal).getLastSelectedPathComponent();

            // With no selection, the cached dialog is left as it is and not shown.
            if (node == null)
                return;

            Icon icon = EBKIcons.getTreeNodeIcon(node,true);

            efsDialog.update(((EFSFileTreeNode)node).getEFSFile(),icon);
            // A dialog that is already visible is only brought to the front rather than shown
            // again.
            if (efsDialog.isVisible())
                efsDialog.toFront();
            else
                efsDialog.setVisible(true);
        }
        else
        {
            (new SwingWorker() {
                public Object construct()
                {
                    return create();
                }

                public void finished()
                {
                    JDialog d = (JDialog)get();

                    // create() returns null when nothing is selected
                    if (d != null)
                    {
                        SwingUtility.centerComponent(EBK.frame,d);
                        d.setVisible(true);
                    }
                }
            }).start();
        }
    }

    /**
     * Waits 150 ms, then reads the current selection of the chosen tree. The return value, a
     * dialog or null, reaches finished through get(). Each call stores the new dialog in the
     * matching static field, replacing the previous one.
     */
    final Object create()
    {
        // Short pause before the dialog is built
        Utility.sleep(150);

        TreeNode node = (TreeNode)EBK.getTree(isLocal).getLastSelectedPathComponent();

        if (node == null)
            return null;

        Icon icon = EBKIcons.getTreeNodeIcon(node,true);

        // The node cast must match the tree: FileTreeNode for the local tree, EFSFileTreeNode for
        // the EFS tree.
        if (isLocal)
            return fileDialog = new PropertiesDialog(((FileTreeNode)node).getFile(),icon);
        else
            return efsDialog = new EFSPropertiesDialog(((EFSFileTreeNode)node).getEFSFile(),icon);
    }
}
