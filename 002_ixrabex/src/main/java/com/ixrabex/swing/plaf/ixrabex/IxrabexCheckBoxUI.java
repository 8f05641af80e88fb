/*
 * Check boxes reuse the radio button UI's painting through one shared instance, changing only the
 * property prefix so defaults are read from the "CheckBox." UIManager keys.
 */
package com.ixrabex.swing.plaf.ixrabex;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * Ixrabex - check box UI
 *
 * 
 */
public class IxrabexCheckBoxUI extends IxrabexRadioButtonUI {
	private static final IxrabexCheckBoxUI checkboxUI = new IxrabexCheckBoxUI();
	private static final String propertyPrefix = "CheckBox.";

	public static ComponentUI createUI(JComponent b) { return checkboxUI; }

	public String getPropertyPrefix() { return propertyPrefix; }
}
