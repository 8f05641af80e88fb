/*
 * Reloads one tree in the background and then selects a node. construct sets the new root on the
 * model with setLoadInThread(false) around setRoot, then looks up the node for
 * getSelectedFileOnReload. finished expands and selects that node when one was found.
 */
package com.ixrabex.ebk;

import com.ixrabex.ebk.tree.EBKTreeModel;
import com.ixrabex.ebk.tree.TreeUtility;
import com.ixrabex.swing.SwingWorker;
import com.ixrabex.swing.tree.IxrabexTreeNode;

import javax.swing.tree.TreeNode;

class TreeReloadWorker extends SwingWorker {

  private final boolean isLocal;
  private final TreeNode root;

  //
  // Constructor
  //
  TreeReloadWorker(boolean isLocal, TreeNode root) {
    this.isLocal = isLocal;
    this.root = root;
  }

  public Object construct() {
    EBKTreeModel model = EBK.getModel(isLocal);
    model.setLoadInThread(false);
    model.setRoot(root);
    model.setLoadInThread(true);
    return TreeUtility.findNode(EBK.getSelectedFileOnReload(isLocal));
  }

  public void finished() {
    IxrabexTreeNode node = (IxrabexTreeNode)get();
    if (node != null) {
      EBK.expandSelectNode(isLocal ? EBK.localTree : EBK.efsTree, node);
    }
  }
}
