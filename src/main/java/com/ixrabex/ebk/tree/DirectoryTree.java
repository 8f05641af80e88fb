package com.ixrabex.ebk.tree;

import com.ixrabex.ebk.EBK;
import com.ixrabex.efs.EFSFile;
import com.ixrabex.io.Shell;
import com.ixrabex.swing.ComponentFactory;
import com.ixrabex.swing.SwingWorker;
import com.ixrabex.swing.tree.IxrabexTreeNode;
import com.ixrabex.swing.tree.FileTreeNode;
import com.ixrabex.util.ObjectFilter;
import com.ixrabex.util.ObjectFilterFactory;

import java.awt.Cursor;
import java.awt.Dimension;
import java.io.File;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * A JTree that lists directories, either from the local file system or from the EFS store picked
 * by the constructor flag, and restricts which nodes may stay selected.
 */
public class DirectoryTree extends JTree {
    private boolean isLocal;
    private String defaultPath;

    public static JScrollPane createTreeScroll(String path, boolean local) {
        DirectoryTree t = new DirectoryTree(path, local);
        JScrollPane pane = ComponentFactory.createScrollPane(t);
        // The 300 by 200 size is set on the scroll pane, not on the tree inside it.
        pane.setPreferredSize(new Dimension(300, 200));
        return pane;
    }

    public DirectoryTree(String path, boolean local) {
        // The tree starts with no model and stays empty until FindDir.finished installs the model
        // built in construct.
        super((TreeModel) null);
        isLocal = local;
        setExpandsSelectedPaths(false);
        EBK.setTreeCellRendererIcons(this, isLocal);
        addTreeSelectionListener(new DirectoryTreeSelectionListener());
        defaultPath = path;
        (new FindDir()).start();
    }

    public String getDirectory() {
        IxrabexTreeNode node = (IxrabexTreeNode) this.getLastSelectedPathComponent();
        // Returns null when nothing is selected; otherwise it returns the selected node's user
        // object as text.
        if (node == null)
            return null;
        else
            return node.getUserObject().toString();
    }

    private class DirectoryTreeSelectionListener
            implements TreeSelectionListener {
        /**
         * The last selection path that was accepted, used to undo a rejected selection; it is null
         * until the first accepted selection.
         */
        TreePath lastPath;

        private DirectoryTreeSelectionListener() {
            lastPath = null;
        }

        /**
         * In local mode, the Win32 My Computer node is refused. In EFS mode, only files whose
         * isToday() is true are accepted. A refused selection goes back to lastPath, or stays in
         * place if no selection was ever accepted.
         */
        public void valueChanged(TreeSelectionEvent e) {
            TreePath path = e.getNewLeadSelectionPath();

            if (path != null) {
                IxrabexTreeNode node = (IxrabexTreeNode) path.getLastPathComponent();
                if (node != null)
                    if (DirectoryTree.this.isLocal) {
                        if (Shell.isWin32() &&
                                node.getUserObject().equals(Shell.getMyComputer())) {
                            if (lastPath != null)
                                DirectoryTree.this.setSelectionPath(lastPath);
                        } else {
                            lastPath = path;
                        }
                    } else if (((EFSFile) node.getUserObject()).isToday()) {
                        lastPath = path;
                    } else {
                        if (lastPath != null)
                            DirectoryTree.this.setSelectionPath(lastPath);
                    }
            }
        }
    }

    private class FindDir extends SwingWorker {
        private EBKTreeModel model;

        /**
         * Builds the model and returns the node for defaultPath, or null; finished reads that
         * result back through get().
         */
        public Object construct() {
            DirectoryTree.this.setCursor(Cursor.getPredefinedCursor(3));
            Object toFind = null;

            if (isLocal) {
                if (defaultPath != null) {
                    toFind = new File(defaultPath);
                }
                FileTreeNode root = new FileTreeNode(Shell.getRoot());
                model = new EBKTreeModel(root,
                        ObjectFilterFactory.createDirectoryFilter());
            } else {
                // If the EFS URL cannot be built, toFind stays null and the search looks for null.
                try {
                    if (defaultPath != null)
                        toFind = new EFSFile(EBK.efsURL(defaultPath));
                } catch (Exception e) {
                }
                EFSFileTreeNode root = new EFSFileTreeNode(EBK.efsRoot);
                model = new EBKTreeModel(root, 4);
                // History directories are hidden from the EFS tree.
                model.setFilter(new ObjectFilter() {
                    public boolean accept(Object obj) {
                        return !((EFSFile) obj).isHistoryDir();
                    }
                });
            }

            // With no default path there is nothing to search for, so finished only installs the
            // model.
            if (defaultPath == null) {
                return null;
            } else {
                // searched in a tree that is not shown; the shown one gets the model when done
                model.setLoadInThread(false);
                JTree search = new JTree(model);
                model.setLoadInThread(true);
                return TreeUtility.findNode(search, toFind);
            }
        }

        @Override
        public void finished() {
            // The model is installed before the found node is expanded and selected, because that
            // node belongs to this model.
            DirectoryTree.this.setModel(model);
            IxrabexTreeNode dir = (IxrabexTreeNode) this.get();
            if (dir != null)
                EBK.expandSelectNode(DirectoryTree.this, dir);
            DirectoryTree.this.setCursor(Cursor.getDefaultCursor());
        }
    }
}
