package com.ixrabex.swing.tree;

import javax.swing.tree.MutableTreeNode;

/**
 * This interface must be used by all the tree node implementations that
 * supports loading in background. The <code>haveBeenLoaded</code> method 
 * returns <code>true</code> if the tree node needs no additional loading 
 * work or has already been initialized. The <code>isLoading</code> method 
 * returns <code>true</code> if the tree node is currently loading its
 * children.
 *
 */
public interface LoadableTreeNode extends MutableTreeNode {

    /**
     * Returns the number of children this <code>LoadableTreeNode</code> has
     * if it has already been loaded (see <code>haveBeenLoaded()</code>). 
     *
     * @return The number of children the receiver has or 0 if the node has no
     *         children or have not been loaded yet.
     */
    public int getChildCount();

    /**
     * Returns <code>true</code> if the receiver is to load its children in
     * a thread, <code>false</code> otherwise.
     *
     * @return <code>true</code> if the receiver is to load its children, 
     *         <code>false</code> otherwise.
     */
    public boolean isLoading();

    /**
     * Sets / resets the loading flag for the receiver.
     *
     * @param yesno <code>true</code> indicates that the receiver is and should
     *              be loaded in an worker thread, <code>false</code> otherwise.
     */
    public void setLoading(boolean yesno);

    /**
     * Returns <code>true</code> if the receiver is already loaded and thus 
     * needs no additional work or no loading work at all, <code>false</code> 
     * otherwise.
     *
     * @return <code>true</code> if the receiver is already loaded, 
     *         <code>false</code> otherwise.
     */
    public boolean haveBeenLoaded();

}
