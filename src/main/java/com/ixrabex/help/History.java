/*
 * Keeps a browser-style list of visited items with a cursor. Index -1 means the history is empty.
 */
package com.ixrabex.help;

import java.util.Vector;

final class History {

	private int index;

	private Vector items;

	History() {
		index = -1;
		items = new Vector();
	}

	/**
	 * Drops entries after the cursor, then appends. For example, with [A, B, C] at index 0, adding
	 * D gives [A, D] at index 1.
	 */
	void addItem(HistoryItem item) {
		int endIndex;
		if (index != (endIndex = getEndIndex()))
			for (int i = endIndex; i > index; i--)
				items.removeElementAt(i);
		items.addElement(item);
		index = getEndIndex();
	}

	HistoryItem getItem() {
		return index == -1 ? null : (HistoryItem) items.get(index);
	}

	/**
	 * Moves the cursor back one step and returns the new current item, or returns null at the
	 * start.
	 */
	HistoryItem getPreviousItem() {
		if (index == getStartIndex())
			return null;
		index--;
		return getItem();
	}

	HistoryItem getNextItem() {
		if (index == getEndIndex())
			return null;
		index++;
		return getItem();
	}

	boolean hasPrevious() {
		return index > getStartIndex();
	}

	boolean hasNext() {
		return index < getEndIndex();
	}

	int getItemCount() {
		return items.size();
	}

	int getStartIndex() {
		return 0;
	}

	int getEndIndex() {
		return getItemCount() - 1;
	}
}
