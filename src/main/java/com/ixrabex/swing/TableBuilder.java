package com.ixrabex.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JPanel;

/**
 * Lays components out row by row in a grid (a GridBagLayout): each
 * {@link #add(Component)} fills the next cell with the current
 * {@link #constraints} (gridx/gridy hold the cell of the last add), a null
 * add leaves the cell empty. Row spacing goes below the rows added while it
 * is set, column spacing left of every column but the first. The last column
 * takes the spare width, and a spare row below the table the spare height
 * unless a component asks for it, so the table sits at the top.
 */
public class TableBuilder {
	public final GridBagConstraints constraints = new GridBagConstraints();

	private final Container panel;
	private final int columns;
	private int columnSpacing = 5;
	private int rowSpacing = 5;
	private boolean fillsHeight;

	/** A one column table in a new panel; rows is the number of rows it will have. */
	public TableBuilder(int rows) {
		this(rows, new int[] {0});
	}

	public TableBuilder(int rows, int[] columnWidths) {
		this(rows, columnWidths, new JPanel());
	}

	/** A table whose columns are at least columnWidths wide (0: as wide as their content). */
	public TableBuilder(int rows, int[] columnWidths, Container panel) {
		// The delegated constructor installs the GridBagLayout, so the cast only works after it.
		this(rows, columnWidths.length, panel);
		((GridBagLayout) panel.getLayout()).columnWidths = columnWidths;
	}

	public TableBuilder(int rows, int columns, Container panel) {
		this.columns = columns;
		this.panel = panel;
		panel.setLayout(new GridBagLayout());
		// Starts one left of the first cell, so the first add's increment lands on cell (0, 0).
		constraints.gridx = -1;
		constraints.gridy = 0;
		constraints.anchor = GridBagConstraints.WEST;
	}

	public int getColumnCount() {
		return columns;
	}

	public void setColumnSpacing(int spacing) {
		columnSpacing = spacing;
	}

	public void setRowSpacing(int spacing) {
		rowSpacing = spacing;
	}

	/** Puts the component (null: nothing) into the next cell. */
	public void add(Component component) {
		// Wraps past the last column: with 3 columns the fourth add goes to (0, 1).
		if (++constraints.gridx >= columns) {
			constraints.gridx = 0;
			constraints.gridy++;
		}
		if (component != null) {
			// Left spacing only for columns after the first; the current row spacing goes below
			// every component added while it is set.
			constraints.insets = new Insets(0, constraints.gridx > 0 ? columnSpacing : 0, rowSpacing, 0);
			// Once any component asks for spare height, build's glue row takes none.
			fillsHeight |= constraints.weighty > 0;
			panel.add(component, constraints);
		}
	}

	/** Finishes the table and returns its panel. */
	public Container build() {
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = columns - 1;
		// The glue goes in a row below the last one and in the last column, so that column gets
		// the spare width.
		c.gridy = constraints.gridy + 1;
		c.weightx = 1.0;
		c.weighty = fillsHeight ? 0.0 : 1.0;
		panel.add(Box.createGlue(), c);
		return panel;
	}
}
