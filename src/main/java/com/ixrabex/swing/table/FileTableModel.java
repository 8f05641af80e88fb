package com.ixrabex.swing.table;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of a list of {@link FileTableRow}s: the file (name), its folder,
 * its size and its modification time.
 */
public class FileTableModel extends AbstractTableModel {
	/**
	 * The order must match the column numbers in FileTableRow.getValue.
	 */
	private static final String[] COLUMNS = {"Name", "In Folder", "Size", "Modified"};

	private List rows = new ArrayList();

	/** Replaces the rows with a copy of the given FileTableRows. */
	public void setRows(Collection rows) {
		// A copy, so later changes to the caller's collection do not reach the table unannounced.
		// Every element must be a FileTableRow or getValueAt fails on its cast.
		this.rows = new ArrayList(rows);
		fireTableDataChanged();
	}

	public int getRowCount() {
		return rows.size();
	}

	public int getColumnCount() {
		return COLUMNS.length;
	}

	public String getColumnName(int column) {
		return COLUMNS[column];
	}

	public Object getValueAt(int row, int column) {
		return ((FileTableRow) rows.get(row)).getValue(column);
	}
}
