/*
 * Split pane delegate that differs from the basic one only in its divider, an
 * IxrabexSplitPaneDivider built with this delegate; each pane gets its own instance.
 */
package com.ixrabex.swing.plaf.ixrabex;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

public class IxrabexSplitPaneUI extends BasicSplitPaneUI {

	public IxrabexSplitPaneUI() {
		super();
	}

	public static ComponentUI createUI(JComponent x) {
		return new IxrabexSplitPaneUI();
	}

	public BasicSplitPaneDivider createDefaultDivider() {
		return new IxrabexSplitPaneDivider(this);
	}

}
