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
 * A tree which displays only directories.
 */
public class DirectoryTree extends JTree {

	/** Is this a local directory tree? */
	private boolean isLocal;

	/** The default path to select. */
	private String defaultPath;

	////////////////////////////////////////////////////////////////////////////
	// Constructors
	////////////////////////////////////////////////////////////////////////////

	/** Creates a scroll pane holding a new directory tree. */
	public static JScrollPane createTreeScroll (String path, boolean isLocal) {
		JScrollPane scroll = ComponentFactory.createScrollPane(
			new DirectoryTree(path, isLocal));
		scroll.setPreferredSize(new Dimension(300, 200));
		return scroll;
	}

	/** Creates a directory tree and starts loading its model in the background. */
	public DirectoryTree(String defaultPath, boolean isLocal) {
		// The tree starts with no model; FindDir sets one once the root and default path have been
		// resolved.
		super((TreeModel)null);
		this.isLocal = isLocal;
		// Selecting a path does not expand its ancestors; FindDir expands the default node
		// explicitly through EBK.expandSelectNode.
		super.setExpandsSelectedPaths(false);
		EBK.setTreeCellRendererIcons(this, isLocal);
		addTreeSelectionListener(new DirectoryTreeSelectionListener());
		this.defaultPath = defaultPath;
		(new FindDir(this)).start();
	}

	////////////////////////////////////////////////////////////////////////////
	// Subclasses / Interface implementations
	////////////////////////////////////////////////////////////////////////////

	/**
	 * Returns the selected directory. Returns null if no
	 * directory is currently selected.
	 */
	public String getDirectory() {
		IxrabexTreeNode node = (IxrabexTreeNode)getLastSelectedPathComponent();
		if (node == null) {
			return null;
		}
		return node.getUserObject().toString();
	}

	/**
	 * Builds the model for a local or remote tree and finds the node for the default path.
	 * finished() selects that node and restores the cursor set here.
	 */
	static class FindDir extends SwingWorker {

		private EBKTreeModel model;
		private final DirectoryTree tree;
	
		private FindDir(DirectoryTree tree) {
			this.tree = tree;
		}
	
		public Object construct() {
			tree.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			Object obj = null;
	
			// Setup the tree model depending on whether the tree is local or
			// on the remote EFS.
			if (tree.isLocal) {
				if (tree.defaultPath != null) {
					obj = new File(tree.defaultPath);
				}
				FileTreeNode root = new FileTreeNode(Shell.getRoot());
				model = new EBKTreeModel(root, ObjectFilterFactory.createDirectoryFilter());
			}
			else {
				// If the remote default path cannot be resolved, obj stays null. The model is
				// still built and set.
				try {
					if (tree.defaultPath != null) {
						obj = new EFSFile(EBK.efsURL(tree.defaultPath));
					}
				}
				catch (Exception ex) {
				}
				EFSFileTreeNode root = new EFSFileTreeNode(EBK.efsRoot);
				// The 4 is handed to the EFS list calls as find-files flags, and no filter is set
				// by this constructor. The filter below hides history directories.
				model = new EBKTreeModel(root, 4);
				model.setFilter(new ObjectFilter() {
					public boolean accept(Object obj) {
						return !(((EFSFile)obj).isHistoryDir());
					}
				});
			}

			// Find the node and return it.
			if (tree.defaultPath == null) {
				tree.setModel(model);
				return null;
			}
			else {

				// Load the model in the current thread while it is set,
				// then switch back to threaded loading.
				model.setLoadInThread(false);
				tree.setModel(model);
				model.setLoadInThread(true);

				return TreeUtility.findNode(tree, obj);
			}
		}
	
		public void finished() {
			// Null when there is no default path or no node was found, so nothing is selected.
			IxrabexTreeNode node = (IxrabexTreeNode)get();
			if (node != null) {
				EBK.expandSelectNode(tree, node);
			}
			tree.setCursor(Cursor.getDefaultCursor());
		}
	}

	private class DirectoryTreeSelectionListener implements TreeSelectionListener {

	    TreePath lastPath = null;

	    /**
	     * Only some selections are accepted: a local node other than My Computer on Windows, or a
	     * remote node in Today. Any other selection reverts to the last accepted path, and stays
	     * as it is if none exists yet.
	     */
	    public void valueChanged(final TreeSelectionEvent e) {
			TreePath path = e.getNewLeadSelectionPath();
			if (path != null) {
				IxrabexTreeNode node = (IxrabexTreeNode)path.getLastPathComponent();
				if (node == null) {
					return;
				}
				if (isLocal) {
					if (Shell.isWin32() &&
						node.getUserObject().equals(Shell.getMyComputer()))
	                {
						if (lastPath != null)
	                        setSelectionPath(lastPath);
	                }
					else
	                    lastPath = path;
		        }
				else {
					if (! ((EFSFile)node.getUserObject()).isToday()) {
						if (lastPath != null)
	                        setSelectionPath(lastPath);
	                }
					else
	                    lastPath = path;
				}
			}
	    }
    }
}
