package com.ixrabex.ebk.tree;

import com.ixrabex.swing.tree.IxrabexTreeModel;
import com.ixrabex.swing.tree.IxrabexTreeNode;
import com.ixrabex.swing.tree.FileTreeNode;
import com.ixrabex.swing.tree.FileTreeNodeLoader;
import com.ixrabex.swing.tree.LoadableTreeNode;
import com.ixrabex.swing.tree.TreeNodeLoader;
import com.ixrabex.util.ObjectFilter;

/**
 * The standard tree model for EBK tree objects.
 */
public class EBKTreeModel extends IxrabexTreeModel {
	/**
	 * Flags handed to the EFS list calls when EFS nodes are loaded; 0 unless given.
	 */
	private int efsFindFilesFlgs;

	/** Constructs a new tree model. */
	public EBKTreeModel() {
		this(null);
	}

	/** Constructs a new tree model. */
	public EBKTreeModel(IxrabexTreeNode root) {
		this(root, null);
	}

	/** Constructs a new tree model. */
	public EBKTreeModel(IxrabexTreeNode root, ObjectFilter filter) {
		super(root);
		setFilter(filter);
		efsFindFilesFlgs = 0;
	}

	/**
	 * Constructs a new tree model.
	 * @param root The root of this tree
	 * @param findFilesFlgs Flags passed to the EFS list routines when
	 * loading EFS nodes.
	 */
	public EBKTreeModel(IxrabexTreeNode root, int findFilesFlgs) {
		// Sets no filter; callers may call setFilter afterwards.
		super(root);
		this.efsFindFilesFlgs = findFilesFlgs;
	}

	/**
	 * Creates a file loader for local nodes and an EFS file loader otherwise.
	 */
	protected TreeNodeLoader createTreeNodeLoader(LoadableTreeNode node) {
		TreeNodeLoader loader;
		// Any node that is not a FileTreeNode must be an EFSFileTreeNode, or the cast fails.
		if (node instanceof FileTreeNode) {
			loader = new FileTreeNodeLoader((FileTreeNode)node);
		}
		else {
			loader = new EFSFileTreeNodeLoader((EFSFileTreeNode)node, efsFindFilesFlgs);
		}
		// Each loader receives the filter current at its creation.
		loader.setFilter(getFilter());
		return loader;
	}
}
