/*
 * Text field delegate that gives each field a rounded border tied to that field, so it can draw a
 * focus ring, and paints horizontal lines over the standard background.
 */
package com.ixrabex.swing.plaf.ixrabex;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTextFieldUI;

public class IxrabexTextFieldUI extends BasicTextFieldUI implements IxrabexColor {

	public IxrabexTextFieldUI() {
		super();
	}

	public static ComponentUI createUI(JComponent c) {
		return new IxrabexTextFieldUI();
	}

	public void installDefaults() {
		super.installDefaults();
		getComponent().setBorder(new IxrabexRoundedBorder(getComponent()));
	}

	protected void paintBackground(Graphics g) {
		super.paintBackground(g);
		IxrabexGraphicsUtils.paintHorizontalLines(g, getComponent());
	}

}
