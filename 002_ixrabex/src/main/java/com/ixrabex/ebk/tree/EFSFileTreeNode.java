package com.ixrabex.ebk.tree;

import com.ixrabex.ebk.EBKIcons;
import com.ixrabex.efs.EFSException;
import com.ixrabex.efs.EFSFile;
import com.ixrabex.swing.tree.CheckBoxTreeNode;

import javax.swing.Icon;

/**
 * Check box node for an EFSFile. The leaf and broken states are read once, at construction.
 */
public class EFSFileTreeNode extends CheckBoxTreeNode {

	/** Is this a leaf node? */
	private boolean isLeaf;

	/** Is the file broken? */
	private boolean isBroken;

	public EFSFileTreeNode(EFSFile theEFSFile) {
		super(theEFSFile);

		// Determine if we are a directory or file.
		try {
			isLeaf = theEFSFile.isFile();
			isBroken = theEFSFile.isBroken();
		}
		catch (EFSException ex) {
		}
	}

	/** Retrieves the EFS file contained in the tree node. */
	public EFSFile getEFSFile() {
		return (EFSFile)userObject;
	}

	/** Returns the number of children for this node. */
	public int getChildCount() {
		// A leaf reports 0 children even if a children list exists.
		return ! isLeaf() && children != null ? children.size() : 0;
	}

	/** Is this a leaf node? */
	public boolean isLeaf() {
		return isLeaf;
	}

	/** Is this file broken? */
	public boolean isBroken() {
		return isBroken;
	}

	/** Can this node have children? */
	public boolean getAllowsChildren() {
		return ! isLeaf();
	}

	/** Retrieves the icon for this node. */
	public Icon getIcon() {
		return getIcon(false);
	}

	/** Retrieves the icon for this node, */
	public Icon getIcon(boolean selected) {
		return EBKIcons.getIcon(getEFSFile(), false, selected, isBroken(), isLeaf());
	}

	/** Returns whether this node is enabled.  A node must be enabled to be checkable. */
	public boolean isEnabled() {
		// Only nodes in Today or user files can be checked. The root never can.
		if (isRoot() || ! (getEFSFile().isToday() || getEFSFile().isUserFile())) {
			return false;
		}
		return super.isEnabled();
	}

	/** Retrieves the string value for this object. */
	public String toString() {
		return getEFSFile().getDisplayName();
	}
}
