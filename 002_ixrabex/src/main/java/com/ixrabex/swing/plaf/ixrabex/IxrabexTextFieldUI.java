/*
 * Text field delegate that installs a focus-aware rounded border and paints horizontal lines over
 * the background; a new delegate is made for each field.
 */
package com.ixrabex.swing.plaf.ixrabex;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTextFieldUI;

/**
 * <p>
 * Ixrabex themed replacement of BasicTextFieldUI.
 * </p>
 * 
 */
public class IxrabexTextFieldUI extends BasicTextFieldUI implements
		IxrabexColor
{
	/***************************************************************************
	 * STATIC METHODS
	 **************************************************************************/

	public static ComponentUI createUI(JComponent c)
	{
		return new IxrabexTextFieldUI();
	}

	/***************************************************************************
	 * METHODS
	 **************************************************************************/

	/** Installs the defaults and the rounded border. */
	public void installDefaults()
	{
		super.installDefaults();
		// Passing the component lets the border register a focus listener that repaints on focus
		// changes, so its focus outline follows the field's focus.
		getComponent().setBorder(
				new IxrabexRoundedBorder(getComponent()));
	}

	protected void paintBackground(Graphics g)
	{
		super.paintBackground(g);
		// Runs after the base background fill, so the lines are drawn on top of it and beneath the
		// text.
		IxrabexGraphicsUtils.paintHorizontalLines(g, getComponent());
	}
}
