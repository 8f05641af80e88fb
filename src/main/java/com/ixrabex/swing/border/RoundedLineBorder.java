package com.ixrabex.swing.border;

import com.ixrabex.swing.plaf.ixrabex.IxrabexGraphicsUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;

public class RoundedLineBorder extends AbstractBorder {

	private int arcWidth;
	private int arcHeight;
	private Color lineColor;


	public RoundedLineBorder(Color lineColor) {
		// UIManager.getInt returns 0 when the key is absent or not an Integer, which gives square
		// corners.
		this(lineColor, UIManager.getInt("Button.arcWidth"), UIManager
				.getInt("Button.arcHeight"));
	}

	public RoundedLineBorder(Color lineColor, int arcWidth, int arcHeight) {
		this.lineColor = lineColor;
		// Negative arc sizes are clamped to 0.
		this.arcWidth = Math.max(0, arcWidth);
		this.arcHeight = Math.max(0, arcHeight);
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
		Color oldColor = g.getColor();
		g.setColor(lineColor);

		g.translate(x, y);
		IxrabexGraphicsUtils.setAntiAlias(g, true);
		// Using w - 1 and h - 1 keeps the 1-pixel stroke inside the component bounds. Antialiasing
		// is switched off again afterwards.
		g.drawRoundRect(0, 0, w - 1, h - 1, arcWidth, arcHeight);		
		IxrabexGraphicsUtils.setAntiAlias(g, false);
		g.translate(-x, -y);
		g.setColor(oldColor);
	}


	/**
	 * Reinitializes the <code>insets</code> parameter with this
	 * Border's current Insets.
	 *
	 * @param c the component for which this border insets value
	 * 			applies
	 *
	 * @param insets the <code>Insets</code> object to be reinitialized
	 * @return the <code>insets</code> object
	 */
	public Insets getBorderInsets(Component c, Insets insets) {
		// The insets are a fixed 3 pixels on every side, whatever the arc size.
		insets.bottom = 3;
		insets.top = 3;
		insets.left = 3;
		insets.right = 3;
		return insets;
	}

	/**
	 * Returns a new instance of Insets initialized to this
	 * Border's current Insets.
	 *
	 * @param c the component for which this border insets value
	 * 			applies
	 *
	 * @return the newly created <code>Insets</code> object
	 */
	public Insets getBorderInsets(Component c) {
		return getBorderInsets(c, new Insets(0, 0, 0, 0));
	}

}
