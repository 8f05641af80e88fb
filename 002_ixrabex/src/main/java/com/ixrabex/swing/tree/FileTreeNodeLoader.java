package com.ixrabex.swing.tree;

import com.ixrabex.Native;
import com.ixrabex.util.ObjectFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * An implementation of the <code>TreeNodeLoader</code> class that works with
 * <code>File</code> object. This class relies on the
 * <code>createNode(File)</code> method to create the best-matching node
 * <code>FileTreeNode</code>.
 *
 */
public class FileTreeNodeLoader extends TreeNodeLoader {

    /** The default file sorter for the <code>FileTreeNode</code> node. */
    protected static final FileTreeNodeSorter SORTER = new FileTreeNodeSorter();

    /**
     * Creates a <code>FileTreeNodeLoader</code> object that works on the
     * spcified node using the default file sorter. No filter is associated with
     * this <code>TreeNodeLoader</code> object.
     *
     * @param node The node this node loader operates on.
     */
    public FileTreeNodeLoader(final FileTreeNode node) {
        // A null filter keeps every listed file that Shell does not ignore.
        this(node, null);
    }

    /**
     * Creates a <code>FileTreeNodeLoader</code> object that works on the
     * spcified node using the default file sorter and the spefied filter.
     *
     * @param node The this node loader operates on.
     * @param filter The filter associated with this loader.
     */
    public FileTreeNodeLoader(final FileTreeNode node,
                       final ObjectFilter filter) {
        super(node);
        setFilter(filter);
        setSorter(SORTER);
    }

    /*
     * @see com.ixrabex.swing.tree.TreeNodeLoader#getChildren()
     */
    public Object getChildren () {
        // The cast assumes this loader was built with a FileTreeNode, which both constructors
        // require.
        FileTreeNode parent = (FileTreeNode) this.parent;

        // Retrieves the file children list and throw away those which do not
        // pass the filter.
        File[] files = parent.getFile().listFiles();
        // listFiles() returns null for a non-directory or on an I/O error, and insertChildren
        // treats that null as nothing to insert.
        if (files == null) {
            return null;
        } else {
            ArrayList fileList = new ArrayList(files.length);
            for (int i = 0; i < files.length; i++) {
                // The ignore check runs before the filter, so the filter never sees ignored paths.
                if (!Native.SHELLisIgnorePath(files[i].getAbsolutePath(),
                                        files[i].getAbsoluteFile().isDirectory()) &&
                    (filter == null            ||
                    filter.accept(files[i]))) {
                    fileList.add(files[i]);
                }
            }
            // The typed array keeps the File[] runtime type that the cast in insertChildren needs.
            files = (File[]) fileList.toArray(new File[0]);

            // Do the sort if the sorter is defined
            if (getSorter() != null) {
                // Sorting runs after filtering, so rejected files are never compared.
                Arrays.sort(files, getSorter());
            }
        }
        return files;
    }

    /*
     * @see com.ixrabex.swing.tree.TreeNodeLoader#getSorter()
     */
    public Comparator getSorter () {
        return sorter;
    }

    /*
     * @see com.ixrabex.swing.tree.TreeNodeLoader#insertChildren(Object)
     */
    public int[] insertChildren(final Object childObject) {
        int[] indices = null;
        File[] children = (File[]) childObject;
        if (children != null) {
            FileTreeNode parent = (FileTreeNode) this.parent;
            indices = new int[children.length];
            for (int i = 0; i < children.length; i++) {
                // Child i goes to position i, so the returned indices match the positions only
                // while the node had no earlier children. Existing children end up after the new
                // ones.
                parent.insert(createNode(children[i]), i);
                indices[i] = i;
            }
        }
        // This returns null when getChildren returned null.
        return indices;
    }

    /**
     * This method creates and returns a node representation of a
     * <code>File</code> object. It can be safely overriden to provide another
     * behaviour.
     *
     * @param file The file to find a node for.
     * @return A <code>FileTreeNode</code> object that can be inserted in the
     *         node.
     */
    protected FileTreeNode createNode (final File file) {
        return new FileTreeNode(file);
    }


}
