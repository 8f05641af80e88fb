/*
 * Creates a directory in construct, then refreshes the trees that show its parent in finished. The
 * constructor finds or installs a GlassPane on the owning JFrame or JDialog. construct blocks that
 * pane, calls mkdir, and returns the trees with their parent nodes. finished resets each parent
 * node, expands and selects the new child, then unblocks and disposes the window. When mkdir
 * reports false, the dirExisted flag makes finished only unblock, which leaves the window open for
 * another name.
 */
package com.ixrabex.ebk.dialogs;

import com.ixrabex.ebk.EBK;
import com.ixrabex.ebk.tree.EBKTreeModel;
import com.ixrabex.ebk.tree.EFSFileTreeNode;
import com.ixrabex.ebk.tree.TreeUtility;
import com.ixrabex.efs.EFSFile;
import com.ixrabex.swing.GlassPane;
import com.ixrabex.swing.SwingWorker;
import com.ixrabex.swing.tree.IxrabexTreeNode;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTree;

public class MKDIRWorker extends SwingWorker
{
    /**
     * Pairs a tree with the node for the new directory's parent in that tree.
     */
    private static class NodeToTree
    {
        JTree tree;
        IxrabexTreeNode node;
    }

    private EFSFile newDir;
    private JTree tree;
    private Window window;
    private GlassPane glassPane;
    private boolean dirExisted;

    public MKDIRWorker(Window window, JTree tree, EFSFile newDir)
    {
        this.window = window;
        this.tree = tree;
        this.newDir = newDir;

        // Windows other than a JFrame or JDialog get no glass pane, and the later null checks skip
        // blocking for them.
        if(window instanceof JFrame)
        {
            Component comp = ((JFrame)this.window).getGlassPane();
            if(comp != null)
            {
                // An existing GlassPane is reused; any other kind of glass pane is replaced by a
                // new GlassPane.
                if(comp instanceof GlassPane) glassPane = (GlassPane)comp;
            }

            if(glassPane == null)
                ((JFrame)this.window).setGlassPane(glassPane = new GlassPane());
        }
        else if(window instanceof JDialog)
        {
            Component gp = ((JDialog)this.window).getGlassPane();
            if(gp != null)
            {
                if(gp instanceof GlassPane) glassPane = (GlassPane)gp;
            }

            if(glassPane == null)
                ((JDialog)this.window).setGlassPane(glassPane = new GlassPane());
        }
    }

    public Object construct()
    {
        // Blocks input on the window while the directory is created.
        if(glassPane != null) glassPane.block(true);
        try
        {
            if(!newDir.mkdir())
            {
                EBKDialog.showError(this.window, "The directory name you have choosen already exists.", "Error");
                // This flag tells finished to skip the tree updates and keep the window open.
                dirExisted = true;
                return null;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            EBKDialog.showError(this.window, "Operation Failed!", "Error");
            // Returning null with dirExisted false makes finished skip the trees but still unblock
            // and dispose the window.
            return null;
        }

        EFSFile parentFile = newDir.getParentFile();

        // create array of trees that were changed
        NodeToTree treeToUpdate = new NodeToTree();

        // The main tree is always refreshed; when the worker's window is not the main frame, the
        // tree passed in is refreshed as a second entry.
        treeToUpdate.tree = EBK.getTree(false);
        treeToUpdate.node = TreeUtility.findNode(treeToUpdate.tree, parentFile);

        // check if the tree passed in needs updating as well
        if(window == EBK.frame)
        {
            return new NodeToTree[]{treeToUpdate};
        }
        else // update two trees
        {
            NodeToTree treeToUpdate2 = new NodeToTree();
            treeToUpdate2.tree = this.tree;
            treeToUpdate2.node = TreeUtility.findNode(treeToUpdate2.tree, parentFile);

            return new NodeToTree[]{treeToUpdate, treeToUpdate2};
        }
    }

    public void finished()
    {
        if(dirExisted)
        {
            dirExisted = false;

            if(glassPane != null) glassPane.block(false);
            return;
        }

        NodeToTree[] trees = (NodeToTree[])this.get();

        if(trees != null)
        {
            for(int idx = 0; idx < trees.length; idx++)
            {
                // After reset the parent's children are read again from the model, and the new
                // directory is found among them by comparing EFSFile values.
                trees[idx].node.reset();
                // since reset again need to find the directory to expand node
                // and select it
                EBKTreeModel model = (EBKTreeModel)trees[idx].tree.getModel();
                int childCount = model.getChildCount(trees[idx].node, true);
                for(int cidx = 0; cidx < childCount; cidx++)
                {
                    EFSFileTreeNode node = (EFSFileTreeNode)model.getChild(trees[idx].node, cidx);
                    if(node.getEFSFile().equals(newDir))
                    {
                        // Only the first matching child is expanded and selected.
                        EBK.expandSelectNode(trees[idx].tree, node);
                        break;
                    }
                }
            }
        }

        // Runs on both the success and the exception paths, but not when mkdir returned false.
        if(glassPane != null) glassPane.block(false);
        window.dispose();
    }
}
