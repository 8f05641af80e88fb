package com.ixrabex.ebk.tree;

import com.ixrabex.ebk.EBK;
import com.ixrabex.io.Shell;
import com.ixrabex.swing.tree.IxrabexTreeNode;
import com.ixrabex.swing.tree.FileTreeNode;

import java.io.File;

import javax.swing.JTree;

public final class TreeUtility {
	/**
	 * Find the Tree Node containing the given File.  This will work if the
	 * file is a local or EFS file.
	 * @param obj The local or EFS File
	 */
	public static IxrabexTreeNode findNode(Object obj) {
		return findNode(EBK.getTree(obj instanceof File), obj);
	}

	public static IxrabexTreeNode findNode(final JTree tree, Object obj) {
		if (obj == null) {
			return null;
		}
		
		// On Windows a File goes through a separate search that leaves the My Computer subtree for
		// last.
		if (Shell.isWin32() && obj instanceof File) {
			return win32findNode(tree, (File)obj);
		}
		
		EBKTreeModel model = (EBKTreeModel)tree.getModel();
		
		IxrabexTreeNode root = (IxrabexTreeNode)model.getRoot();
		
		// The root is matched on its string form, while nodes below it are matched with equals.
		if (((IxrabexTreeNode)root).getUserObject().toString().equals(obj.toString())) {
			return root;
		}
		
		int n = model.getChildCount(root, true);
		IxrabexTreeNode node, found;
		
		for (int i=0; i<n; i++) {
			node = (IxrabexTreeNode)model.getChild(root, i);
			found = null;
			
			if ((found=nodeContainsFile(model, node, obj)) != null) {
				return found;
			}
		}

		return null;
	}

	/*
	 * On Windows, the children of the My Computer node are searched after
	 * the other top-level nodes.
	 */

	private static IxrabexTreeNode win32findNode(final JTree tree, File f) {
		EBKTreeModel model = (EBKTreeModel)tree.getModel();
		
		FileTreeNode root = (FileTreeNode)model.getRoot();
		FileTreeNode c = null, home, myComputer;
		
		if (f.equals(root.getFile())) {
			return root;
		}
		
		int n = model.getChildCount(root, true);
		FileTreeNode found;
		
		for (int i=0; i<n; i++) {
			myComputer = (FileTreeNode)model.getChild(root, i);
			
			// Remember the My Computer node to search it last
			if (c == null && myComputer.getFile().equals(Shell.getMyComputer())) {
				if (myComputer.getFile().equals(f)){
					return myComputer;
				}
				
				c = (FileTreeNode)myComputer;
				continue;
			}
			
			if ((found=(FileTreeNode)nodeContainsFile(model, myComputer, f)) != null) {
				return found;
			}
		}
		
		n = model.getChildCount(c, true);
		
		for (int i=0; i<n; i++) {
			home = (FileTreeNode)model.getChild(c, i);
			found = null;
			
			if ((found=(FileTreeNode)nodeContainsFile(model, home, f)) != null) {
				return found;
			}
		}
		
		return null;
	}

	/**
	 * Depth-first search that returns the first node whose user object equals obj, or null if
	 * there is none.
	 */
	private static IxrabexTreeNode nodeContainsFile(EBKTreeModel model, IxrabexTreeNode node, Object obj) {
		Object nodeObj = node.getUserObject();
		
		if (nodeObj.equals(obj)) {
			return node;
		}
		
		// A subtree is entered only when obj's string is a descendant of this node's string, which
		// prunes unrelated branches.
		if (Shell.isDescendent(nodeObj.toString(), obj.toString())) {
			int n = model.getChildCount(node, true);
			IxrabexTreeNode child = null;
			IxrabexTreeNode found;
			
			for (int i=0; i<n; i++) {
				child = (IxrabexTreeNode)model.getChild(node, i);
				
				if ((found=nodeContainsFile(model, child, obj)) != null) {
					return found;
				}
			}
		}

		return null;
	}

	/**
	 * private c'tor, can't instantiate.
	 */
	
	private TreeUtility() {
	}

}
