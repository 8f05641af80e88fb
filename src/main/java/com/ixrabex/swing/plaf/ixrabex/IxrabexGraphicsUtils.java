package com.ixrabex.swing.plaf.ixrabex;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * Painting helpers shared by the Ixrabex look and feel: anti-aliasing,
 * the striped background, rounded button borders and the selection oval.
 */
public final class IxrabexGraphicsUtils implements IxrabexColor {
	private static final Color STRIPE = new Color(214, 222, 243, 70);
	private static final int SELECTION_ARC = 7;

	/**
	 * g must be a Graphics2D, or the cast throws. Callers switch it off after drawing.
	 */
	public static void setAntiAlias(Graphics g, boolean on) {
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				on ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
	}

	/**
	 * Paints a faint horizontal line on every other pixel row of the visible part of c.
	 */
	public static void paintHorizontalLines(Graphics g, JComponent c) {
		Rectangle r = g.getClipBounds();
		// Without a clip the whole component is striped.
		if (r == null) r = new Rectangle(0, 0, c.getWidth(), c.getHeight());
		Color oldColor = g.getColor();
		g.setColor(STRIPE);
		// Starts on an even row so the stripes keep their rows whatever the clip: a clip starting
		// at y = 7 starts drawing at 6.
		for (int y = r.y - r.y % 2; y < r.y + r.height; y += 2) {
			g.drawLine(r.x, y, r.x + r.width, y);
		}
		g.setColor(oldColor);
	}

	public static void drawButtonBorder(Component c, Graphics g, Color trimColor, Color fillColor) {
		drawButtonBorder(c, g, trimColor, fillColor, 0, 0, c.getWidth(), c.getHeight());
	}

	/**
	 * Draws a rounded border: the outer line in fillColor and the inner line in trimColor;
	 * a null colour leaves that line out.
	 */
	public static void drawButtonBorder(Component c, Graphics g, Color trimColor, Color fillColor,
			int x, int y, int w, int h) {
		int arcWidth = UIManager.getInt("Button.arcWidth");
		int arcHeight = UIManager.getInt("Button.arcHeight");
		Color oldColor = g.getColor();
		setAntiAlias(g, true);
		if (fillColor != null) {
			g.setColor(fillColor);
			// drawRoundRect covers w + 1 pixels, so w - 1 keeps the outer line inside; the inner
			// line sits one pixel in on every side, hence x + 1 and w - 3.
			g.drawRoundRect(x, y, w - 1, h - 1, arcWidth, arcHeight);
		}
		if (trimColor != null) {
			g.setColor(trimColor);
			g.drawRoundRect(x + 1, y + 1, w - 3, h - 3, arcWidth, arcHeight);
		}
		// Leaves anti-aliasing off, whatever it was before the call.
		setAntiAlias(g, false);
		g.setColor(oldColor);
	}

	public static void paintSelectionOval(Graphics g, JComponent c) {
		// Less one, so the outline's right and bottom pixels fall inside the component.
		paintSelectionOval(g, c, 0, 0, c.getWidth() - 1, c.getHeight() - 1);
	}

	/**
	 * Paints a see-through orange rounded rectangle with a dark blue edge over a selected item.
	 */
	public static void paintSelectionOval(Graphics g, JComponent c, int x, int y, int w, int h) {
		Color oldColor = g.getColor();
		setAntiAlias(g, true);
		g.setColor(transparentOrange);
		g.fillRoundRect(x, y, w, h, SELECTION_ARC, SELECTION_ARC);
		g.setColor(darkBlue);
		g.drawRoundRect(x, y, w, h, SELECTION_ARC, SELECTION_ARC);
		setAntiAlias(g, false);
		g.setColor(oldColor);
	}
}
