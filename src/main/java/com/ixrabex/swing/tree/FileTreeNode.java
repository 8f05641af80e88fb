/*
 * Wraps a File as a checkable tree node whose leaf status is fixed at construction from whether
 * the path is a plain file. The display name and the collapsed icon are looked up once and cached,
 * while an expanded non-leaf asks Shell for its icon on every call.
 */
package com.ixrabex.swing.tree;

import com.ixrabex.io.Shell;

import java.io.File;

import javax.swing.Icon;

public class FileTreeNode extends CheckBoxTreeNode {
  private static final String ROOT = "/";
  
  private Icon     icon;
  private boolean  haveIcon;
  private boolean  isLeaf;
  private String   name;
  
  public FileTreeNode(File file) {
    super(file);
    isLeaf = file.isFile();
    // The node is enabled only when Shell does not report the path as a file-system root and does
    // report it as a drive, remote or system file.
    setEnabled(!Shell.isFSRoot(file) && (Shell.isDrive(file) || Shell.isRemote(file) || Shell.isSystemFile(file)));
  }
  
  public File getFile() { 
    return (File)userObject; 
  }
  
  /**
   * Returns the number of children of this node.
   */
  public int getChildCount() {
    return isLeaf() || (children == null) ? 0 : children.size();
  }
  
  /**
   * Returns true if this node is a leaf.
   */
  public boolean isLeaf()	{ 
    return isLeaf; 
  }
  
  public boolean getAllowsChildren() { 
    return !isLeaf(); 
  }
  
  public Icon getIcon() { 
    return getIcon(false); 
  }
  
  public Icon getIcon(boolean isExpanded) {
    if (isExpanded && !isLeaf())
      return Shell.getIcon(getFile(), false ,isExpanded);
    else if (haveIcon)
      return icon;
    else {
      // The flag is set before the lookup, so a null icon is cached as well and is not looked up
      // again.
      haveIcon = true;
      return icon = Shell.getIcon(getFile(), false, false);
    }
  }

  public String toString() {
    if (name == null) {
      final File f = getFile();
      name = (Shell.isWin32()) ?
        Shell.getDisplayName(f) :
	    ((isRoot()) ? ROOT : f.getName());
    }
    return name;
  }

  public void finalize() throws Throwable {
    icon = null;
    name = null;
    super.finalize();
  }
}
