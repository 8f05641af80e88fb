package com.ixrabex.swing.table;

import com.ixrabex.io.Shell;
import com.ixrabex.util.Str;

import java.awt.Component;
import java.io.File;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the cells of a {@link FileTableModel}: a file as its icon and
 * display name, a size right aligned in bytes/KB/MB..., a date in short form.
 */
public class FileTableCellRenderer extends DefaultTableCellRenderer {
	private final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		// hasFocus is passed as false, so a focused cell never gets the focus border.
		super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
		// One component paints every cell, so the icon and alignment left by the previous cell
		// must be reset each time.
		setIcon(null);
		setHorizontalAlignment(value instanceof Long ? RIGHT : LEFT);
		// A null value, such as a folder's size, matches no branch and keeps the empty text set by
		// super.
		if (value instanceof File) {
			setText(Shell.getDisplayName((File) value));
			setIcon(Shell.getIcon((File) value));
		} else if (value instanceof Long) {
			setText(Str.toBytes(((Long) value).longValue()));
		} else if (value instanceof Date) {
			setText(dateFormat.format((Date) value));
		}
		return this;
	}
}
