/*
 * Split-pane delegate that keeps the basic behaviour and substitutes only its own divider; a new
 * delegate is made for each split pane.
 */
package com.ixrabex.swing.plaf.ixrabex;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * <p>
 * Ixrabex split pane.
 * </p>
 *
 */
public class IxrabexSplitPaneUI extends BasicSplitPaneUI
{
	/***************************************************************************
	 * STATIC METHODS
	 **************************************************************************/

	public static ComponentUI createUI(final JComponent x)
	{
		return new IxrabexSplitPaneUI();
	}

	/***************************************************************************
	 * METHODS
	 **************************************************************************/

	public BasicSplitPaneDivider createDefaultDivider()
	{
		// BasicSplitPaneUI calls this when it creates the pane's divider, and the new divider
		// receives this delegate.
		return new IxrabexSplitPaneDivider(this);
	}
}
