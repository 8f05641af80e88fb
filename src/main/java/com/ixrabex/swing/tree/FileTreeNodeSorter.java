/*
 * Orders files or file nodes in three steps: on Win32, shell folders outside the file system come
 * first; then directories come before files; any remaining tie is settled by File.compareTo path
 * order.
 */
package com.ixrabex.swing.tree;

import com.ixrabex.io.Shell;

import java.io.File;
import java.util.Comparator;

public class FileTreeNodeSorter implements Comparator
{
  public int compare(Object o1,  Object o2)
  {
    if (o1.equals(o2)) {
      return 0;
    }
    
    final File f1;
    final File f2;
    
  	// The type of o1 decides how o2 is cast, so both arguments must be of the same kind.
  	if (o1 instanceof FileTreeNode) {
	  f1 = ((FileTreeNode)o1).getFile();
      f2 = ((FileTreeNode)o2).getFile();
    }
    else {
      f1 = (File)o1;
      f2 = (File)o2;
	}
    
    // virtual (non file system) shell folders come first
    if (Shell.isWin32()) {
      final boolean l = !(Shell.getShellFolder(f1)).isFileSystem();
      final boolean r = !(Shell.getShellFolder(f2)).isFileSystem();
      
      if (l && !r) {
        return -1;
      }
      else if (r && !l) {
        return 1;
      }
    }
    
    return (f1.isDirectory() && f2.isFile()) ? -1 :
	 		((f1.isFile() && f2.isDirectory()) ? 1 : f1.compareTo(f2));
  }
}
