package com.ixrabex.swing.table;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * Header renderer of a file table: the column name in the header's font and
 * colours, with the look and feel's header cell border.
 */
public class FileTableHeaderRenderer extends JLabel implements TableCellRenderer {
	public FileTableHeaderRenderer(JTableHeader header) {
		// A JLabel is not opaque by default; without this the header background would not be
		// painted.
		setOpaque(true);
		// Font and colours are copied once here, so later changes to the header are not picked up.
		setFont(header.getFont());
		setForeground(header.getForeground());
		setBackground(header.getBackground());
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		setText(value == null ? "" : value.toString());
		return this;
	}
}
