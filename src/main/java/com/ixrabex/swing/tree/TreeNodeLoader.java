package com.ixrabex.swing.tree;

import com.ixrabex.util.ObjectFilter;

import java.util.Comparator;

public abstract class TreeNodeLoader {
  protected Comparator   	sorter;
  protected ObjectFilter	filter;
  /**
   * Loading state is kept on the parent node, not the loader, so the separate loaders made per
   * call share it.
   */
  protected LoadableTreeNode	parent;

  public TreeNodeLoader(LoadableTreeNode parent) {
  	this.parent = parent;
  }
  
  public LoadableTreeNode getParent() {
    return parent;
  }
  
  public boolean haveBeenLoaded() {
    return parent.haveBeenLoaded();
  }
  
  public boolean isLoading() {
    return parent.isLoading();
  }
  
  public void setLoading(boolean isLoading) {
    parent.setLoading(isLoading);
  }
  
  /**
   * Sets the filter to check whether nodes should get added to the parent.
   */
  public void setFilter(ObjectFilter filter) {
    this.filter = filter;
  }
  
  /**
   * Sets the sorter to sort the nodes in the parent.
   */
  public void setSorter(Comparator sorter) {
    this.sorter = sorter;
  }
  
  /**
   * The result is passed unchanged to insertChildren; null means there is nothing to insert.
   */
  public abstract Object getChildren();
  /**
   * Returns the indices of the inserted children; a null or empty array means none were added.
   */
  public abstract int[] insertChildren(Object children);
}
