package com.ixrabex.swing.table;

import java.io.File;
import java.util.Date;

/**
 * One file of a {@link FileTableModel}: its size and modification time are
 * read once, when the row is made.
 */
public class FileTableRow {
	private final File file;
	private final Long size;
	private final Date modified;

	public FileTableRow(File file) {
		this.file = file;
		// Folders get a null size, which the renderer shows as an empty cell.
		size = file.isDirectory() ? null : Long.valueOf(file.length());
		// A missing file gives length 0 and time 0.
		modified = new Date(file.lastModified());
	}

	/** Returns the value of a column of {@link FileTableModel}. */
	public Object getValue(int column) {
		switch (column) {
			case 0: return file;
			case 1: return file.getParent();
			case 2: return size;
			// Any column past 2 gives the modification time.
			default: return modified;
		}
	}
}
