/*
 * Look-and-feel delegate that changes only the basic combo box's border and its arrow button;
 * everything else comes from BasicComboBoxUI.
 */
package com.ixrabex.swing.plaf.ixrabex;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicComboBoxUI;

/**
 * Ixrabex combo box: a rounded border and an {@link IxrabexArrowButton}.
 */
public class IxrabexComboBoxUI extends BasicComboBoxUI {

	public static ComponentUI createUI(JComponent c) {
		// A new delegate for each combo box, since BasicComboBoxUI keeps its component in the
		// comboBox field.
		return new IxrabexComboBoxUI();
	}

	protected void installDefaults() {
		super.installDefaults();
		// Set after super so it replaces the border the basic defaults installed.
		comboBox.setBorder(new IxrabexRoundedBorder(comboBox));
	}

	protected JButton createArrowButton() {
		return new IxrabexArrowButton(SwingConstants.SOUTH);
	}
}
