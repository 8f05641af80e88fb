/*
 * Loads the children of an EFS folder node. getChildren lists the folder with the stored flags,
 * drops entries the filter refuses and sorts the rest with EFSFileSorter. insertChildren then
 * wraps each file in an EFSFileTreeNode at its sorted position and reports the indices. An
 * EFSException or a null listing makes getChildren return null, and insertChildren turns null into
 * null.
 */
package com.ixrabex.ebk.tree;

import com.ixrabex.efs.EFSException;
import com.ixrabex.efs.EFSFile;
import com.ixrabex.swing.tree.TreeNodeLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class EFSFileTreeNodeLoader extends TreeNodeLoader {

    private int findFileFlgs;
    /**
     * One comparator keeps no state, so all loaders can share it.
     */
    private static final EFSFileSorter SORTER = new EFSFileSorter();

    public EFSFileTreeNodeLoader(EFSFileTreeNode parent, int flgs) {
        super(parent);
        setSorter(SORTER);
        findFileFlgs = flgs;
    }

    public EFSFileTreeNodeLoader(EFSFileTreeNode parent) {
        super(parent);
        setSorter(SORTER);
        findFileFlgs = 0;
    }

    public Object getChildren() {
        EFSFile dir = ((EFSFileTreeNode) parent).getEFSFile();
        EFSFile[] files = null;
        try {
            // An exception leaves files null, which is reported as no result.
            files = dir.listFiles(null, findFileFlgs);
        } catch (EFSException e) {}

        if (files == null)
            return null;

        if (filter != null) {
            ArrayList list = new ArrayList(files.length);
            for (int i = 0; i < files.length; i++)
                if (filter.accept(files[i]))
                    list.add(files[i]);

            // Rebuilds the array from only the entries the filter accepted.
            files = (EFSFile[]) list.toArray(new EFSFile[0]);
        }

        if (sorter != null)
            Arrays.sort(files, sorter);

        return files;
    }

    public int[] insertChildren(Object children) {
        int[] indices = null;
        EFSFile[] files = (EFSFile[]) children;
        if (files != null) {
            EFSFileTreeNode pnode = (EFSFileTreeNode) parent;
            indices = new int[files.length];
            for (int i = 0; i < files.length; i++) {
                // Inserts at positions 0 to n-1 in sorted order; the returned indices match those
                // positions when the parent starts with no children.
                pnode.insert(new EFSFileTreeNode(files[i]), i);
                indices[i] = i;
            }
        }
        return indices;
    }

    public static class EFSFileSorter implements Comparator {
        public int compare(Object o1, Object o2) {
            // Folders sort before files, then paths compare without case. Example: a folder "/b"
            // comes before a file "/a", and files "/A/x" and "/a/y" compare as "/a/x" against
            // "/a/y".
            if (o1.equals(o2)) return 0;

            EFSFile f1 = (EFSFile) o1;
            EFSFile f2 = (EFSFile) o2;

            try{
                if(f1.isDirectory() && f2.isFile())      return -1;
                else if(f1.isFile() && f2.isDirectory()) return 1;
            } catch (EFSException e) {}
            return f1.getPath().compareToIgnoreCase(f2.getPath());
        }
    }
}
