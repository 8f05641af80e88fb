package com.ixrabex.swing.plaf.ixrabex;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicListUI;

/**
 * Ixrabex list; its colours and font come from the List.* defaults.
 */
public class IxrabexListUI extends BasicListUI {

	/**
	 * A new UI for each list, since BasicListUI keeps per-list state.
	 */
	public static ComponentUI createUI(JComponent c) {
		return new IxrabexListUI();
	}
}
