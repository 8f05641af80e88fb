package com.ixrabex.swing;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * Small vertical etched line separating groups of buttons in a tool bar panel.
 */
public class ToolBarSeparator extends JComponent {
	public ToolBarSeparator() {
		setPreferredSize(new Dimension(8, 20));
	}

	protected void paintComponent(Graphics g) {
		// Two one-pixel lines side by side, foreground then background colour, give the etched
		// look; 2 pixels stay free above and below.
		int x = getWidth() / 2 - 1;
		int h = getHeight() - 3;
		g.setColor(UIManager.getColor("Separator.foreground"));
		g.drawLine(x, 2, x, h);
		g.setColor(UIManager.getColor("Separator.background"));
		g.drawLine(x + 1, 2, x + 1, h);
	}
}
