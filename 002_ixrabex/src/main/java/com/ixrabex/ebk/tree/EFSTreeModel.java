package com.ixrabex.ebk.tree;

import com.ixrabex.swing.tree.LoadableTreeNode;
import com.ixrabex.swing.tree.TreeNodeLoader;

/**
 * A tree model whose nodes are always loaded with an EFSFileTreeNodeLoader
 * instead of a standard TreeNodeLoader.
 */
public class EFSTreeModel extends EBKTreeModel {

	/** Constructs a new tree model. */
	public EFSTreeModel() {
		this(null);
	}

	/** Constructs a new tree model. */
	public EFSTreeModel(EFSFileTreeNode root) {
		super(root);
	}

	/** Creates a new tree node loader for this tree. */
	protected TreeNodeLoader createTreeNodeLoader(LoadableTreeNode node) {
		// Every node gets an EFS loader with flags 0 and no filter. The model's filter and flags
		// are not applied.
		return new EFSFileTreeNodeLoader((EFSFileTreeNode)node);
	}
}
