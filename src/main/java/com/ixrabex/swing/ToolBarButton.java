package com.ixrabex.swing;

import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

/**
 * Flat tool bar button: no background, border shown only while the mouse is
 * over it. Built from an action it shows the icon only, with the action's
 * name as tool tip.
 */
public class ToolBarButton extends JButton {
	public ToolBarButton(Action action) {
		super(action);
		// Clears the text the action put on the button, so only its icon shows; the name moves to
		// the tool tip.
		setText(null);
		setToolTipText((String) action.getValue(Action.NAME));
		init();
	}

	public ToolBarButton(String text) {
		super(text);
		init();
	}

	public ToolBarButton(Icon icon) {
		super(icon);
		init();
	}

	private void init() {
		setOpaque(false);
		setContentAreaFilled(false);
		// Not focusable, so a click leaves keyboard focus where it was.
		setFocusable(false);
		setRolloverEnabled(true);
		setMargin(new Insets(1, 1, 1, 1));
	}

	/**
	 * The border is painted only while the mouse is over the button.
	 */
	protected void paintBorder(Graphics g) {
		if (getModel().isRollover()) {
			super.paintBorder(g);
		}
	}
}
