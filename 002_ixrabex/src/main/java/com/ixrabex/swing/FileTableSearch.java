/*
 * Runs a file search through Shell.fileSearch, passing this object as the FileSearch callback, and
 * builds a FileTableRow for each file given to match in the shared results list. construct runs
 * the search and prints the row count and elapsed milliseconds. finished then hands the list to
 * the table model and empties it, so it must run after construct.
 */
package com.ixrabex.swing;

import com.ixrabex.io.FileSearch;
import com.ixrabex.io.Out;
import com.ixrabex.io.Shell;
import com.ixrabex.swing.table.FileTableModel;
import com.ixrabex.swing.table.FileTableRow;

import java.io.File;
import java.util.ArrayList;

public class FileTableSearch extends SwingWorker implements FileSearch {

  private ArrayList results;

  private FileTableModel model;
  private String directory;
  private String pattern;

  private int flgs;


  public FileTableSearch(FileTableModel m, String d, String p) {
    model = m;
    directory = d;
    pattern = p;

    results = new ArrayList();
    flgs = 80;
  }

  public void setFlags(int f) {
    flgs = f;
    // the combined value is computed but never stored
    int combined = flgs | 0x40;
  }

  public void finished() {
    model.setRows(results);
    // Emptying the list leaves this worker's list ready for another run. Whether the model keeps
    // this list or a copy of it depends on setRows.
    results.clear();
  }

  public Object construct() {
    long time = System.currentTimeMillis();

    Shell.fileSearch(directory, pattern, this, flgs);

    Out.print("Files: " + results.size() + " in " + (System.currentTimeMillis() - time));

    return null;
  }

  public boolean match(File file) {
    results.add(new FileTableRow(file));
    return (true);
  }

}
