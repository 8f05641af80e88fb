/*
 * Creates an EFS directory through a SwingWorker and then refreshes the trees that show its
 * parent. The constructor reuses the window's GlassPane or installs a new one; construct blocks
 * input with it, calls mkdir, and collects the parent's node in the main tree and, unless the
 * window is the main frame, in the given tree. finished resets those nodes, finds the new child
 * among them and expands and selects it, then unblocks and disposes the window. When the name
 * already existed, finished only unblocks, so the dialog stays open.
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

public class MKDIRWorker extends SwingWorker {
    private EFSFile    newDir;
    private JTree        tree;
    private Window      window;
    private GlassPane   glassPane;
    /**
     * Set when mkdir returns false; finished reads it and clears it.
     */
    private boolean     dirExisted;

    public MKDIRWorker(Window window, JTree tree, EFSFile newDir) {
        this.window  = window;
        this.tree   = tree;
        this.newDir  = newDir;

        // Only JFrame and JDialog owners get a glass pane; for any other window glassPane stays
        // null and input is never blocked.
        if (window instanceof JFrame) {
            Component c = ((JFrame) window).getGlassPane();
            if (c != null && c instanceof GlassPane) {
                glassPane = (GlassPane) c;
            }
            if (glassPane == null) {
                ((JFrame) window).setGlassPane(glassPane = new GlassPane());
            }
        } else if (window instanceof JDialog) {
            Component c = ((JDialog) window).getGlassPane();
            if (c != null && c instanceof GlassPane) {
                glassPane = (GlassPane) c;
            }
            if (glassPane == null) {
                ((JDialog) window).setGlassPane(glassPane = new GlassPane());
            }
        }
    }

    public Object construct() {
        if (glassPane != null) glassPane.block(true);

        try {
            // A false return is shown to the user as a name that already exists.
            if (!newDir.mkdir()) {
                EBKDialog.showError(window, "The directory name you have choosen already exists.", "Error");
                dirExisted = true;
                return null;
            }
        } catch(Exception e) {
            e.printStackTrace();
            EBKDialog.showError(window, "Operation Failed!", "Error");
            // An exception returns null without setting dirExisted, so finished skips the refresh
            // but still disposes the window.
            return null;
        }

        EFSFile parentFile = newDir.getParentFile();
        NodeToTree t1 = new NodeToTree();
        t1.tree = EBK.getTree(false);
        t1.node = TreeUtility.findNode(t1.tree, parentFile);
        // When the worker runs from the main frame, only the main tree is refreshed.
        if (window == EBK.frame) return new NodeToTree [] { t1 };

        NodeToTree t2 = new NodeToTree();
        t2.tree = tree;
        t2.node = TreeUtility.findNode(t2.tree, parentFile);

        return new NodeToTree [] { t1, t2 };
    }

    public void finished() {
        if (dirExisted) {
            dirExisted = false;
            if (glassPane != null) glassPane.block(false);
            return;
        }

        Object obj = get();
        NodeToTree[] array = (NodeToTree[]) obj;
        if (array != null) {
            for (int i = 0; i < array.length; i ++) {
                // Each parent node is reset before its children are counted and searched.
                array[i].node.reset();

                EBKTreeModel model = (EBKTreeModel) array[i].tree.getModel();
                int n = model.getChildCount(array[i].node, true);

                for (int x = 0; x < n; x ++) {
                    EFSFileTreeNode ftn = (EFSFileTreeNode) model.getChild(array[i].node, x);
                    // The new node is found by comparing EFSFile values with newDir.
                    if (ftn.getEFSFile().equals(newDir)) {
                        EBK.expandSelectNode(array[i].tree, ftn); break;
                    }
                }
            }
        }

        if (glassPane != null) glassPane.block(false);
        // Reached after success and after an exception, but not when the name already existed.
        window.dispose();
    }

    /**
     * Pairs a tree with the parent directory's node found in it.
     */
    private static class NodeToTree {
        JTree tree;
        IxrabexTreeNode node;
    }
}
