/*
 * EFS-only tree model. Each loader it makes is an EFS loader with flag value 0 and is not given
 * the model's filter.
 */
package com.ixrabex.ebk.tree;

import com.ixrabex.swing.tree.LoadableTreeNode;
import com.ixrabex.swing.tree.TreeNodeLoader;

public class EFSTreeModel extends EBKTreeModel  {

    public EFSTreeModel() {
        this(null);
    }

    public EFSTreeModel(EFSFileTreeNode root) {
        super(root);
    }

    protected TreeNodeLoader createTreeNodeLoader(LoadableTreeNode parent) {
        return new EFSFileTreeNodeLoader((EFSFileTreeNode) parent);
    }

}
