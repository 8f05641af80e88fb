/*
 * Checkbox tree node wrapping an EFSFile. It reads the file's isFile and isBroken flags once, at
 * construction, and answers from those cached values afterwards. Leaf nodes report no children and
 * allow none. Only nodes below the root whose file is a Today or user file can be enabled. The
 * node's text is the file's display name.
 */
package com.ixrabex.ebk.tree;

import com.ixrabex.ebk.EBKIcons;
import com.ixrabex.efs.EFSException;
import com.ixrabex.efs.EFSFile;
import com.ixrabex.swing.tree.CheckBoxTreeNode;

import javax.swing.Icon;

public class EFSFileTreeNode extends CheckBoxTreeNode {

    private boolean isLeaf;
    private boolean isBroken;

    public EFSFileTreeNode(EFSFile file) {
        super(file);
        // If the EFS query throws, both flags stay false, so the node counts as an intact folder;
        // if isFile throws, isBroken is never read.
        try {
            isLeaf = file.isFile();
            isBroken = file.isBroken();
        } catch (EFSException e) {}
    }

    public EFSFile getEFSFile() { return ((EFSFile) userObject); }

    public int getChildCount() {
        // Before children are loaded the list is null, and the count is 0.
        return (isLeaf() || children == null) ? 0 : children.size();
    }

    public boolean isLeaf() { return isLeaf; }

    public boolean isBroken() { return isBroken; }

    public boolean getAllowsChildren() { return !isLeaf(); }

    public Icon getIcon() { return getIcon(false); }

    public Icon getIcon(boolean expanded) {
        return EBKIcons.getIcon(getEFSFile(), false, expanded
                                    , isBroken(), isLeaf());
    }

    public boolean isEnabled() {
        // The root, and any entry that is neither a Today nor a user file, is always disabled
        // whatever the checkbox state.
        return (!isRoot() && (getEFSFile().isToday() || getEFSFile().isUserFile()))
                    ? super.isEnabled() : false;
    }

    public String toString() {
        return getEFSFile().getDisplayName();
    }
}
