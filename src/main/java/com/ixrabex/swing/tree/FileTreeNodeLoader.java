/*
 * Lists the children of a FileTreeNode's directory, drops paths that Native reports as ignored and
 * any the filter rejects, and sorts the rest with one shared FileTreeNodeSorter. The array that
 * getChildren returns is the input that insertChildren expects; insertChildren turns each File
 * into a new child node.
 */
package com.ixrabex.swing.tree;

import com.ixrabex.Native;
import com.ixrabex.util.ObjectFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class FileTreeNodeLoader extends TreeNodeLoader {
  
  protected static final FileTreeNodeSorter SORTER = new FileTreeNodeSorter();
  
  public FileTreeNodeLoader(FileTreeNode parent) {
    this(parent, null);
  }
  
  public FileTreeNodeLoader(FileTreeNode parent, ObjectFilter filter) {
    super(parent);
    setFilter(filter);
    setSorter(SORTER);
  }
  
  public Object getChildren() {
    final File[] 	  files = ((FileTreeNode)this.parent).getFile().listFiles();
    
    // listFiles returns null when the path is not a readable directory. That null reaches
    // insertChildren, which then returns null indices.
    if (files == null) {
      return null;
    }
    
    final ArrayList list = new ArrayList(files.length);

    for (int i=0; i<files.length; i++) {
      if (!Native.SHELLisIgnorePath(files[i].getAbsolutePath(), files[i].getAbsoluteFile().isDirectory())) {
        if (filter == null || filter.accept(files[i])) {
          list.add(files[i]);
        }
      }        
    }    
    
    final File[] fnodes = (File[])list.toArray(new File[0]);
    
    if (getSorter() != null) {
      Arrays.sort(fnodes, getSorter());
    }
    
    return fnodes;
  }
  
  public Comparator getSorter() {
    return sorter;
  }
  
  public int[] insertChildren(Object children) {
    int[] indices = null;
    
    final File[] nodes = (File[])children;
    
    if (nodes != null) {
      final FileTreeNode parent = (FileTreeNode)this.parent;
      
      indices = new int[nodes.length];
      
      // Each file is inserted at position i, so the indices are 0 to n-1; for example, three files
      // give {0, 1, 2}. These match the parent only if it had no children before.
      for (int i=0; i<nodes.length; i++) {
        parent.insert(createNode(nodes[i]), i);
        indices[i] = i;
      }
    }
    
    return indices;
  }
  
  protected FileTreeNode createNode(File file) {
    return new FileTreeNode(file);
  }
}
