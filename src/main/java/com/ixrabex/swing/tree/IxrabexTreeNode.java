package com.ixrabex.swing.tree;

import java.awt.Font;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree node that tracks the loading of its children: whether a load is running and whether one has
 * finished.
 */
public class IxrabexTreeNode extends DefaultMutableTreeNode implements LoadableTreeNode {
  private boolean haveBeenLoaded;
  private Boolean isLoading = Boolean.FALSE;

  public IxrabexTreeNode() {
    this(null);
  }
  
  public IxrabexTreeNode(Object node) {
    super(node);
    haveBeenLoaded = false;
  }
  
  public boolean isLoading() {
    synchronized(isLoading) {
      return isLoading.booleanValue();
    }
  }
  
  /**
   * children stays null until the first child is added, hence the check.
   */
  public void sort(Comparator comparator) {
    if (children != null)
      Collections.sort(children, comparator);
  }
  
  /**
   * Clears the children and both flags, so the node will be loaded again.
   */
  public void reset() {
    removeAllChildren();
    haveBeenLoaded = false;
    isLoading = Boolean.FALSE;
  }
  
  public void setLoading(boolean isLoading) {
    synchronized(this.isLoading) {
      this.isLoading = (isLoading == true) ? Boolean.TRUE : Boolean.FALSE;
      // Ending a load marks the node as loaded. Starting one leaves haveBeenLoaded as it was.
      if (!isLoading) haveBeenLoaded = true;
    }
  }
  
  public boolean haveBeenLoaded() {
    return haveBeenLoaded;
  }
  
  public Icon getIcon() {
	  return null;
  }
  
  public Icon getIcon(boolean expanded) {
	  return null;
  }
  
  public Font getFont() {
	  return null;
  }
  
  /**
   * Compares this <code>IxrabexTreeNode</code> to the
   * specified object.  The result is <code>true</code> if and only
   * if the argument is not <code>null</code> and is a 
   * <code>IxrabexTreeNode</code> object that contains the same 
   * <code>userObject</code> as this object.
   *
   * @param   obj   the object to compare this object against
   * @return  <code>true</code> if the objects are equivalent; 
   *          <code>false</code> otherwise
   */
   
  public boolean equals(Object obj) {
    if (obj == null || !(obj instanceof IxrabexTreeNode)) {
      return false;
    }
    
    if (this == obj) {
      return true;
    }
    
    Object other = ((IxrabexTreeNode)obj).getUserObject();
    // Only user objects are compared, so two nodes at different places in a tree with equal user
    // objects are equal.
    return (getUserObject() == null) ? other == null : getUserObject().equals(other);
  }
}
