/*
 * Tree model that creates a loader for each node whose children are loaded. A FileTreeNode parent
 * gets a file loader; any other parent is treated as an EFSFileTreeNode and gets an EFS loader
 * carrying the stored flag value. Both loaders receive the model's filter as it stands at that
 * moment.
 */
package com.ixrabex.ebk.tree;

import com.ixrabex.swing.tree.IxrabexTreeModel;
import com.ixrabex.swing.tree.IxrabexTreeNode;
import com.ixrabex.swing.tree.FileTreeNode;
import com.ixrabex.swing.tree.FileTreeNodeLoader;
import com.ixrabex.swing.tree.LoadableTreeNode;
import com.ixrabex.swing.tree.TreeNodeLoader;
import com.ixrabex.util.ObjectFilter;

public class EBKTreeModel extends IxrabexTreeModel {

    /**
     * Passed to every EFS loader; 0 unless the int constructor is used.
     */
    private int efsFindFilesFlgs;

    public EBKTreeModel() {
        this(null);
    }

    public EBKTreeModel(IxrabexTreeNode root) {
        this(root, null);
    }

    public EBKTreeModel(IxrabexTreeNode root, ObjectFilter fs) {
        super (root);
        setFilter(fs);
        efsFindFilesFlgs = 0;
    }

    /**
     * Sets only the flags and leaves the filter for a later setFilter call, as DirectoryTree does.
     */
    public EBKTreeModel(IxrabexTreeNode root, int flgs) {
        super(root);
        efsFindFilesFlgs = flgs;
    }

    protected TreeNodeLoader createTreeNodeLoader(LoadableTreeNode parent) {
        TreeNodeLoader loader;
        // A parent that is neither a FileTreeNode nor an EFSFileTreeNode fails the cast.
        if (parent instanceof FileTreeNode)
            loader =  new FileTreeNodeLoader((FileTreeNode)parent);
        else
            loader = new EFSFileTreeNodeLoader((EFSFileTreeNode) parent
                , efsFindFilesFlgs);

        loader.setFilter(getFilter());
        return loader;
    }
}
