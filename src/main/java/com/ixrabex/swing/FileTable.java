/*
 * Sets up a borderless table of file rows with no grid: column 0 gets a width range, columns 2 and
 * 3 get fixed widths, column reordering is turned off, and custom header and cell renderers are
 * installed. The model must have at least four columns, or the column lookups throw.
 */
package com.ixrabex.swing;

import com.ixrabex.swing.table.FileTableCellRenderer;
import com.ixrabex.swing.table.FileTableHeaderRenderer;
import com.ixrabex.swing.table.FileTableModel;

import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

public class FileTable extends JTable {

  public FileTable() {
    this(new FileTableModel());
  }
  
  public FileTable(FileTableModel model) {
  	super(model);
  	
    setShowGrid(false);
    setIntercellSpacing(new Dimension(0, 0));
    // Adds one pixel to the row height that the look and feel supplied.
    setRowHeight(getRowHeight() + 1);
    setColumnSelectionAllowed(false);
    
    TableColumn column = getColumnModel().getColumn(0);
    column.setMinWidth(10);
    column.setMaxWidth(500);
    column.setPreferredWidth(150);

    column = getColumnModel().getColumn(2);
    column.setMaxWidth(75);
    column.setMinWidth(75);
    column.setResizable(false);

    column = getColumnModel().getColumn(3);
    column.setMaxWidth(120);
    column.setMinWidth(120);
    column.setResizable(false);

    getTableHeader().setReorderingAllowed(false);

    getTableHeader().setDefaultRenderer(
	    new FileTableHeaderRenderer(getTableHeader()));

    // new Object().getClass() is Object.class, so this renderer serves every column whose class
    // has no more specific default renderer.
    setDefaultRenderer(new Object().getClass(), new FileTableCellRenderer());
  }

  
}
