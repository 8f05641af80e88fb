/*
 * Gives every label the same Metal-based label UI.
 */
package com.ixrabex.swing.plaf.ixrabex;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalLabelUI;

/**
 * Ixrabex label, shared by all labels.
 */
public class IxrabexLabelUI extends MetalLabelUI {
	/**
	 * One instance serves all labels, so it must keep no state per label.
	 */
	private static final IxrabexLabelUI labelUI = new IxrabexLabelUI();

	public static ComponentUI createUI(JComponent c) {
		return labelUI;
	}
}
