/*
 * Tree node contract for lazy child loading: a loading flag and whether loading has completed.
 */
package com.ixrabex.swing.tree;

import javax.swing.tree.MutableTreeNode;

public interface LoadableTreeNode extends MutableTreeNode	{
  public int 	  getChildCount();
  public boolean  isLoading();
  public void     setLoading(boolean isLoading);
  public boolean  haveBeenLoaded();
}
