package com.ixrabex.ebk.tree;

import com.ixrabex.efs.EFSException;
import com.ixrabex.efs.EFSFile;
import com.ixrabex.swing.tree.TreeNodeLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Lists an EFS directory's children from the server, filters them, sorts them with directories
 * first, and inserts them as EFSFileTreeNodes.
 */
public class EFSFileTreeNodeLoader extends TreeNodeLoader {

	/** An EFS file sorter for this class. */
	private static final EFSFileSorter SORTER = new EFSFileSorter();
	private int findFileFlgs;

	/** Construct an object. */
	public EFSFileTreeNodeLoader(EFSFileTreeNode parent) {
		super(parent);
		setSorter(SORTER);
		this.findFileFlgs = 0;
	}

	/** Construct an object. */
	public EFSFileTreeNodeLoader(EFSFileTreeNode parent, int findFileFlgs) {
		super(parent);
		setSorter(SORTER);
		this.findFileFlgs = findFileFlgs;
	}

	/** Retrieves the list of children from the server. */
	public Object getChildren() {
		EFSFile[] files = null;
		try {
			// A failed listing yields null, which is the same result as an unlistable directory.
			files = ((EFSFileTreeNode)parent).getEFSFile().listFiles(null, findFileFlgs);
		}
		catch (EFSException ex) {
		}

		// The directory could not be listed.
		if (files == null) {
			return null;
		}

		// See if we need to perform any filtering at this point.
		if (filter != null) {
			// The filter sees EFSFile objects. Rejected files are dropped into a new, shorter
			// array.
			ArrayList list = new ArrayList(files.length);
			for (int i = 0; i < files.length; i ++) {
				if (filter.accept(files[i])) {
					list.add(files[i]);
				}
			}
			files = (EFSFile[])list.toArray(new EFSFile[0]);
		}

		// Return the sorted file array.
		if (sorter != null) {
			Arrays.sort(files, sorter);
		}
		return files;
	}

	/** Insert objects into the parent of the node. */
	public int[] insertChildren(Object objs) {
		int[] indices = null;
		EFSFile[] files = (EFSFile[])objs;
		if (files != null) {
			EFSFileTreeNode node;
			EFSFileTreeNode parent = (EFSFileTreeNode)this.parent;
			// Children are inserted at positions 0..n-1 in sorted order, so 3 files give indices
			// {0, 1, 2}. Null input returns null.
			indices = new int[files.length];
			for (int i = 0; i < files.length; i ++) {
				node = new EFSFileTreeNode(files[i]);
				parent.insert(node, i);
				indices[i] = i;
			}
		}
		return indices;
	}

	/**
	 * A comparator that sorts two objects so long as they are represented by
	 * an EFSFile.
	 */
	public static class EFSFileSorter implements Comparator {

		/**
		 * Compares its two arguments for order.  Returns a negative integer,
		 * zero, or a positive integer as the first argument is less than, equal
		 * to, or greater than the second.
		 */
		public int compare(Object o1, Object o2) {

			// Lets save some time and remove the need to dig any further.
			if (o1.equals(o2)) {
				return 0;
			}

			EFSFile file1 = (EFSFile)o1;
			EFSFile file2 = (EFSFile)o2;

			// Directories sort before files.
			try {
				// If a type query throws, ordering falls back to the case-insensitive path
				// comparison, for example "a/B" before "a/c".
				if (file1.isDirectory() && file2.isFile()) {
					return -1;
				}
				if (file1.isFile() && file2.isDirectory()) {
					return 1;
				}
			}
			catch (EFSException ex) {
			}

			// Same type, compare paths ignoring case.
			return file1.getPath().compareToIgnoreCase(file2.getPath());
		}
	}
}
