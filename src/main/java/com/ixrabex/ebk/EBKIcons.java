package com.ixrabex.ebk;

import com.ixrabex.ebk.tree.EFSFileTreeNode;
import com.ixrabex.efs.EFSFile;
import com.ixrabex.io.Shell;
import com.ixrabex.swing.plaf.ixrabex.IxrabexImageResource;
import com.ixrabex.swing.tree.FileTreeNode;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.tree.TreeNode;

/**
 * Loads the application's images from the class path folder
 * com/ixrabex/ebk/images/ and keeps them once loaded.
 */
public final class EBKIcons {
	public static final String appSplash = "app_splash.png";

	/**
	 * @return the image with this file name, or null if there is none
	 */
	public static ImageIcon get(String name) {
		return IxrabexImageResource.get(EBKIcons.class, name);
	}

	/**
	 * The tree icon for a file's state: broken file, file, or open or closed folder,
	 * 32x32 if large, else 16x16.
	 */
	public static Icon getIcon(EFSFile file, boolean large, boolean expanded, boolean broken, boolean leaf) {
		// Tests run in order, so broken wins over leaf and leaf wins over expanded. A broken
		// folder gets "file_broken"; a large plain file gets "file_32.png".
		String name = broken ? "file_broken" : leaf ? "file" : expanded ? "folder_open" : "folder_closed";
		return get(name + (large ? "_32.png" : ".png"));
	}

	/**
	 * The icon of a local or remote tree node; on Windows a local file shows its
	 * system icon where there is one.
	 */
	public static Icon getTreeNodeIcon(TreeNode node, boolean large) {
		if(node instanceof EFSFileTreeNode) {
			EFSFileTreeNode n = (EFSFileTreeNode)node;
			return getIcon(n.getEFSFile(), large, false, n.isBroken(), n.isLeaf());
		}
		// Any node that is not an EFSFileTreeNode must be a FileTreeNode, or the cast throws. Off
		// Windows, or with no system icon, the generic icon is used. That icon is always drawn
		// collapsed, since expanded is passed as false.
		Icon icon = Shell.isWin32() ? Shell.getIcon(((FileTreeNode)node).getFile(), large) : null;
		return icon != null ? icon : getIcon(null, large, false, false, node.isLeaf());
	}
}
