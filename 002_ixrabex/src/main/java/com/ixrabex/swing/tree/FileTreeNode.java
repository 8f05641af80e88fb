package com.ixrabex.swing.tree;

import com.ixrabex.io.Shell;

import java.io.File;

import javax.swing.Icon;

/**
 * An implementation of the <code>CheckBoxTreeNode</code> class that handles
 * <code>File</code> object. This implementation is lazy, that is, nodes are
 * created and added as children only when it need to.
 *
 */
public class FileTreeNode extends CheckBoxTreeNode {

    ////////////////////
    // Class variables
    ////////////////////

    /**
     * For UNIX and its variants, the string to use for displaying the FS root,
     * i.e. the "/" directory.
     */
    private static final String ROOT = "/";

    ///////////////////////
    // Instance variables
    ///////////////////////

    /** The <code>Icon</code> associated to this tree node. */
    private Icon icon;

    /** Flags whether the icon has already been loaded or not. */
    private boolean haveIcon;

    /** Flag whether this node is a leaf or not. */
    private boolean isLeaf;

    /** The displayed label for this node (cf <code>toString()</code>. */
    private String name;

    ///////////////
    // Constructor
    ///////////////

    /**
     * Creates a tee node with the specified file object.
     *
     * @param file The File object to use.
     */
    public FileTreeNode (final File file) {
        super(file);
        // Leaf state is fixed here, so a directory stays expandable even when empty, and later
        // changes on disk are not picked up.
        isLeaf = file.isFile();
        // A node is enabled only for a drive, remote or system file, and never for the file-system
        // root, whatever the other checks say.
        setEnabled(!Shell.isFSRoot(file) &&
                   (Shell.isDrive(file)    ||
                   Shell.isRemote(file)   ||
                   Shell.isSystemFile(file)));
    }

    ////////////////////////////////////////
    // Overriden <code>TreeNode</code> methods.
    ////////////////////////////////////////

    /*
     * @see javax.swing.tree.TreeNode#getChildCount()
     */
    public int getChildCount () {
        // children stays null until something is inserted, and a leaf reports 0 even if children
        // were added.
        return (isLeaf() || children == null) ? 0 : children.size();
    }

    /*
     * @see javax.swing.tree.TreeNode#isLeaf()
     */
    public boolean isLeaf () {
        return isLeaf;
    }

    /*
     * @see javax.swing.tree.TreeNode#getAllowsChildren()
     */
    public boolean getAllowsChildren () {
        return !isLeaf();
    }

    /**
     * Returns the <code>File</code> object associated with this node.
     */
    public File getFile () {
        return (File) userObject;
    }

    /**
     * Returns the icon for this node.
     * @return The icon this node use.
     */
    public Icon getIcon () {
        return getIcon(false);
    }

    /**
     * Returns the icon for this node, the open variant being used for
     * non-leaf nodes when requested. Only the closed icon is cached.
     */
    public Icon getIcon (final boolean open) {
        // We do not care about the open state for files
        if (!isLeaf() && open) {
            // The open icon is fetched from Shell on every call and never stored, so it cannot
            // overwrite the cached closed icon.
            return Shell.getIcon(getFile(), false, open); // not cached
        } else if (haveIcon) {
            return icon; // already been here
        } else {
            // The flag is set before the lookup, so a null icon is cached as well and Shell is not
            // asked again.
            haveIcon = true;
            return icon = Shell.getIcon(getFile(), false, false); // Cache it
        }
    }

    /**
     * Returns the display name of the file, that is, the file name unless who
     * represent a drive, in which case it is the drive name.
     *
     * @see com.ixrabex.io.Shell#getDisplayName(File)
     */
    public String toString () {
        if (name == null) {
            File myFile = getFile();
            // Computed once and kept for the node's lifetime. Outside Win32, a node for which
            // isRoot() holds shows ROOT instead of File.getName().
            name = Shell.isWin32() ?
                       Shell.getDisplayName(myFile) :
                       isRoot() ? ROOT :
                       myFile.getName();
        }
        return name;
    }

    public void finalize() throws Throwable {
        icon = null;
        name = null;
        super.finalize();
    }

}
