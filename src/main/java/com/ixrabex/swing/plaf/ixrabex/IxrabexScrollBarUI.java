/*
 * Paints scroll bars with gradient tracks and rounded thumbs that carry a small grip. Each scroll
 * bar gets its own delegate; the arrow buttons come from IxrabexArrowButton, and the pressed-track
 * highlights are painted as nothing. paintThumb translates the graphics to the thumb's corner and
 * must undo the translation and restore the colour before returning, because the rest of the bar
 * is painted with the same Graphics.
 */
package com.ixrabex.swing.plaf.ixrabex;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.DimensionUIResource;
import javax.swing.plaf.basic.BasicScrollBarUI;

public class IxrabexScrollBarUI extends BasicScrollBarUI implements IxrabexColor {
	/**
	 * Half the thumb length below which no grip lines are drawn.
	 */
	private static final int THUMBLINE_SIZE = 8;

	public IxrabexScrollBarUI() {
		super();
	}

	public static ComponentUI createUI(JComponent component) {
		return new IxrabexScrollBarUI();
	}

	protected JButton createDecreaseButton(int orientation) {
		return new IxrabexArrowButton(orientation);
	}

	protected JButton createIncreaseButton(int orientation) {
		return new IxrabexArrowButton(orientation);
	}

	protected void paintDecreaseHighlight(Graphics g) {
	}

	protected void paintIncreaseHighlight(Graphics g) {
	}

	protected void installDefaults() {
		super.installDefaults();
		// Keeps the thumb at least 16 by 16 even when the content is very long.
		minimumThumbSize = new DimensionUIResource(16, 16);
	}

	protected void paintTrack(Graphics g, JComponent c, Rectangle r) {

		int width = r.width;
		int height = r.height;
		Graphics2D g2 = (Graphics2D) g;
		if (scrollbar.getOrientation() == JScrollBar.VERTICAL) {
			// The gradient runs across the bar: from light blue at x 2 to white-blue at the far
			// edge for a vertical bar, and top to bottom for a horizontal one.
			g2.setPaint(new GradientPaint(2f, height / 2, lightBlue, width, height / 2, whiteBlue));
		} else {
			g2.setPaint(new GradientPaint(width / 2, 2f, lightBlue, width / 2, height, whiteBlue));
		}

		g2.fillRect(r.x, r.y, width, height);
	}

	protected void paintThumb(Graphics g, JComponent c, Rectangle r) {

		// Nothing is drawn for an empty thumb or a disabled bar, leaving only the track.
		if (r.isEmpty() || !scrollbar.isEnabled()) {
			return;
		}

		Color oldColor = g.getColor();
		int orientation = scrollbar.getOrientation();
		int width = r.width;
		int height = r.height;
		Graphics2D g2 = (Graphics2D) g;
		g2.translate(r.x, r.y);
		IxrabexGraphicsUtils.setAntiAlias(g, true);
		g2.setColor(blueTrim.darker());
		g2.drawRoundRect(0, 0, width - 1, height - 1, 4, 4);
		IxrabexGraphicsUtils.setAntiAlias(g, false);

		if (orientation == JScrollBar.VERTICAL) {
			g2.setPaint(new GradientPaint(0f, height / 2, whiteBlue, width - 6, height / 2, lightBlue));
		} else {
			g2.setPaint(new GradientPaint(width / 2, 0f, whiteBlue, width / 2, height - 6, lightBlue));
		}

		// The fill stays one pixel inside the outline, and its gradient reaches light blue 6
		// pixels before the far edge.
		g2.fillRect(1, 1, width - 2, height - 2);

		g.setColor(white);
		if (orientation == JScrollBar.VERTICAL) {
			// The grip is four white lines two pixels apart, each with a darker shadow offset by
			// one pixel, drawn only when the thumb is longer than 16; y = height / 2 - 4 centres
			// the 8-pixel group, so a 40-pixel thumb gets lines from 16 to 23.
			if (height > THUMBLINE_SIZE * 2) {
				int left = 4;
				int right = 11;
				int y = height / 2 - 4;

				g.drawLine(left, y, right, y);
				g.drawLine(left, y + 2, right, y + 2);
				g.drawLine(left, y + 4, right, y + 4);
				g.drawLine(left, y + 6, right, y + 6);

				g.setColor(blueTrim.darker());
				g.drawLine(left + 1, y + 1, right + 1, y + 1);
				g.drawLine(left + 1, y + 3, right + 1, y + 3);
				g.drawLine(left + 1, y + 5, right + 1, y + 5);
				g.drawLine(left + 1, y + 7, right + 1, y + 7);
			}
		} else {
			if (width > THUMBLINE_SIZE * 2) {
				int left = width / 2 - 4;
				int right = 11;
				int y = height / 2 - 5;

				g.drawLine(left, y, left, right);
				g.drawLine(left + 2, y, left + 2, right);
				g.drawLine(left + 4, y, left + 4, right);
				g.drawLine(left + 6, y, left + 6, right);

				g.setColor(blueTrim.darker());
				g.drawLine(left + 1, y + 1, left + 1, right + 1);
				g.drawLine(left + 3, y + 1, left + 3, right + 1);
				g.drawLine(left + 5, y + 1, left + 5, right + 1);
				g.drawLine(left + 7, y + 1, left + 7, right + 1);
			}
		}

		g2.translate(-r.x, -r.y);
		g.setColor(oldColor);

	}

}
