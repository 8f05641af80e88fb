package com.ixrabex.swing.tree;

import com.ixrabex.swing.SwingWorker;
import com.ixrabex.util.ObjectFilter;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * A <code>TreeModel</code> that loads children through a
 * <code>TreeNodeLoader</code> on-demand.
 *
 * @see LoadableTreeNode
 * @see TreeNodeLoader
 */

public class IxrabexTreeModel extends DefaultTreeModel {
  /**
   * Each new loader receives the filter, so a change affects only loads started afterwards.
   */
  private ObjectFilter	filter;
  
  /**
   * Should the model load children in a separate thread?
   * If <code>true</code> then the model will asynchronously
   * load children in a separate thread.  By default,
   * the model loads children in a separate thread.
   *
   * @see SwingWorker
   * @see #getChildCount
   */
  protected boolean		loadInThread;
   
  public IxrabexTreeModel()  {
    this(null);
  }

  public IxrabexTreeModel(IxrabexTreeNode root) {
    this(root, null, true);
  }

  public IxrabexTreeModel(IxrabexTreeNode root, ObjectFilter filter) {
    this(root, filter, true);
  }

  public IxrabexTreeModel(IxrabexTreeNode root, ObjectFilter filter, boolean loadInThread) {
    super(root);
    setFilter(filter);
    setLoadInThread(loadInThread);
  }
  
  public boolean isLeaf(Object node) {
    return ((TreeNode)node).isLeaf();
  }
  
  public void setFilter(ObjectFilter filter) {
    this.filter  = filter;
  }
  
  public ObjectFilter getFilter() {
    return filter;
  }
  
  protected TreeNodeLoader createTreeNodeLoader(LoadableTreeNode parent) {
    // Assumes every loadable node is a FileTreeNode; any other kind causes a ClassCastException.
    return new FileTreeNodeLoader((FileTreeNode)parent, getFilter());
  }
  
  /**
   * Specifies whether the model should load children in a separate thread.
   * If <code>true</code> then the model will asynchronously 
   * load children in a separate thread.
   *
   * @see SwingWorker
   * @see #getChildCount
   */
  public void setLoadInThread(boolean b) {
    loadInThread = b;
  }
  
  /**
   * Returns the number of children of <code>parent</code>.
   * This method synchronously loads children of the 
   * <code>parent</code> if <code>synch</code> is <code>true</code>;
   * otherwise the model's <code>loadInThread</code> setting decides
   * whether the children are loaded in a separate thread.
   * <p>
   * The number of children of <code>parent</code> is provided
   * by {@link TreeNodeLoader}.  If no <code>TreeNodeLoader</code>
   * is found for the parent, the parent's number of children itself
   * is returned.
   *
   * @param  parent a node in the tree, obtained from this data source
   * @param  synch a boolean value indicating whether the children of
   *              <code>parent</code> should be loaded synchronously
   * @return the number of children of <code>parent</code> if a 
   *         <code>TreeNodeLoader</code> is found for the parent;
   *         otherwise <code>parent's</code> number of children
   *		     is returned
   */
  public int getChildCount(Object parent,  boolean synch) {
    // Forces one synchronous load, then restores the caller's setting.
    final boolean wasInThread = loadInThread;
    
    if (synch) loadInThread = false;
    
    final int result = getChildCount(parent);
    
    if (synch) loadInThread = wasInThread;
    
    return result;
  }
  
  /**
   * Returns the number of children of <code>parent</code>.
   * When loading in a separate thread, the method will return 0
   * while the loading of the children is in progress.  When the
   * loading finishes, <code>nodesWereInserted</code> or 
   * <code>nodeChanged</code> is fired to register change in children's
   * count.
   *
   * @param  parent a node in the tree, obtained from this data source
   * @return the number of children of <code>parent</code>
   *
   * @see  TreeNodeLoader 
   */
  public int getChildCount(final Object parent) {
    // Null parents and leaves report no children and never start a load.
    if (parent == null || ((TreeNode)parent).isLeaf()) {
      return 0;
    }
    
    // Nodes that already have children are answered directly; loading happens only while a node is
    // empty.
    if (((TreeNode)parent).getChildCount() > 0) {
      return ((TreeNode)parent).getChildCount();
    }
    
    // Every non-leaf node reaching this point must implement LoadableTreeNode.
    final LoadableTreeNode parentTreeNode = (LoadableTreeNode)parent;
    // A fresh loader is made on each call. Its loading state lives in the node, so an in-flight
    // load is still seen.
    final TreeNodeLoader	     loader  = createTreeNodeLoader(parentTreeNode);
    
    if (loader == null) {
      return parentTreeNode.getChildCount();
    }
    else if (loader.isLoading()) {
      // While a load is in progress the count is 0; the real count arrives with the insertion
      // event.
      return 0;
    }
    else if (!loader.haveBeenLoaded() && ((TreeNode)parent).getChildCount() <= 0) {
      // The flag is set before work starts so repeated calls during the load return 0 instead of
      // starting another.
      loader.setLoading(true);
      
      if (loadInThread) {
        SwingWorker worker = new SwingWorker() {
          public Object construct() {
            return loader.getChildren();
          }
          
          public void finished() {
            // Children are inserted only here, after construct returns, and the node stays marked
            // as loading until then.
            final int[] indices = loader.insertChildren(get());
            
            if (indices != null && indices.length > 0) {
              nodesWereInserted(loader.getParent(),indices);
            }
            else {	  
              // An empty or null result still fires nodeChanged so views refresh the parent.
              nodeChanged(loader.getParent());
            }
            
            loader.setLoading(false);
          }
        };
        
        worker.start();
        // The asynchronous path always answers 0 now; listeners learn the count from the event
        // fired in finished.
        return 0;
      }
      else {
        final int[] indices = loader.insertChildren(loader.getChildren());
        
        if (indices != null && indices.length > 0) {
          nodesWereInserted(loader.getParent(),indices);
        }
        else {
          nodeChanged(loader.getParent());
        }
        
        loader.setLoading(false);
        // The synchronous path returns the real count after insertion.
        return loader.getParent().getChildCount();
      }
      
    }
    else {
      return parentTreeNode.getChildCount();
    }
  }
}
