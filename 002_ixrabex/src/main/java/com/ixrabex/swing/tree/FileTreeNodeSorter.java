package com.ixrabex.swing.tree;

import com.ixrabex.io.Shell;

import java.io.File;
import java.util.Comparator;

/**
 * This class is a comparator used by the <code>FileTreeNodeLoader</code> to
 * sort files within a node. It arranges folders before files and virtual
 * folders at the top for Win32 Shell tree.
 *
 */
public class FileTreeNodeSorter implements Comparator {

    /*
     * @see java.util.Comparator#compare(Object, Object)
     */
    public int compare (final Object o1, final Object o2) {
        // Equal objects return 0 before any Shell lookup.
        if (o1.equals(o2)) {
            return 0;
        }
        File f1 = null;
        File f2 = null;
        // Both arguments are assumed to be of the same kind. Mixing a node with a File throws
        // ClassCastException.
        if (o1 instanceof FileTreeNode) {
            f1 = ((FileTreeNode) o1).getFile();
            f2 = ((FileTreeNode) o2).getFile();
        } else {
            f1 = (File) o1;
            f2 = (File) o2;
        }
        // On Win32, virtual folders that are not file-system folders sort before real ones.
        if (Shell.isWin32()) {
            boolean o1Virtual = Shell.getShellFolder(f1).isFileSystem() ?
                                false :
                                true;
            boolean o2Virtual = Shell.getShellFolder(f2).isFileSystem() ?
                                false :
                                true;
            if (o1Virtual && !o2Virtual) {
                return -1;
            } else if (o2Virtual && !o1Virtual) {
                return 1;
            }
        }
        // Directories then come before files, and ties fall back to path order through
        // File.compareTo.
        if (f1.isDirectory() && f2.isFile()) {
            return -1;
        } else if (f1.isFile() && f2.isDirectory()) {
            return 1;
        }
        return f1.compareTo(f2);
    }

}
