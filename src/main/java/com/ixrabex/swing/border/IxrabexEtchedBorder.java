/*
 * Draws any chosen subset of the four sides as a two-pixel etched line. The inner pixel uses the
 * look-and-feel's Separator.foreground and the outer pixel Separator.background. The insets
 * reserve those two pixels on drawn sides on top of a uniform margin, which defaults to 5.
 */
package com.ixrabex.swing.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;

/**
 * Border that simulates an etched line.
 *  
*/

public class IxrabexEtchedBorder extends AbstractBorder {
	private int margin;
	private boolean top;
	private boolean left;
	private boolean bottom;
	private boolean right;

	public IxrabexEtchedBorder() {
		this(true, true, true, true);
	}

	public IxrabexEtchedBorder(boolean top, boolean left, boolean bottom,
			boolean right) {
		this(top, left, bottom, right, 5);
	}
	
	public IxrabexEtchedBorder(boolean top, boolean left, boolean bottom,
			boolean right, int margin) {
		this.top = top;
		this.left = left;
		this.bottom = bottom;
		this.right = right;
		this.margin = margin;
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
		Color oldColor = g.getColor();
		// Drawing uses coordinates relative to the border's origin. The translation and color are
		// restored at the end so the caller's Graphics state is left unchanged.
		g.translate(x, y);
		g.setColor(UIManager.getColor("Separator.foreground"));

		if (top) {
			g.drawLine(0, 1, w - 1, 1);
		}
		if (left) {
			g.drawLine(1, 0, 1, h - 1);
		}
		if (bottom) {
			// The bottom and right inner lines sit one pixel in from the edge (h - 2, w - 2), and
			// the outer lines are drawn on the edge pixel.
			g.drawLine(0, h - 2, w - 1, h - 2);
		}
		if (right) {
			g.drawLine(w - 2, 0, w - 2, h - 1); 
		}
		
		g.setColor(UIManager.getColor("Separator.background"));
		if (top) {
			g.drawLine(0, 0, w - 1, 0);
		}
		if (left) {
			g.drawLine(0, 0, 0, h - 1);
		}
		if (bottom) {
			g.drawLine(0, h - 1, w - 1, h - 1);
		}
		if (right) {
			g.drawLine(w - 1, 0, w - 1, h - 1); 
		}
		g.translate(-x, -y);
		g.setColor(oldColor);
	}


	public int getMargin() {
		return margin;
	}

	public Insets getBorderInsets(Component c) {
		return getBorderInsets(c, new Insets(0, 0, 0, 0));
	}

	public Insets getBorderInsets(Component c, Insets insets) {
		// With margin 5, a drawn side gets 7 (5 + 2 etched pixels) and an undrawn side gets 5.
		int m2 = getMargin() + 2;
		insets.top 		= top ? m2 : margin;
		insets.left 	= left ? m2 : margin;
		insets.bottom 	= bottom ? m2 : margin;
		insets.right 	= right ? m2 : margin;
		return insets;
	}

}
