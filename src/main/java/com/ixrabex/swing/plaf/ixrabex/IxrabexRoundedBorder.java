/*
 * Draws the rounded blue border used around text fields, adding an orange and blue focus ring when
 * it is built for a specific component. Passing a component makes the constructor add a focus
 * listener that repaints it on each focus change, so the ring appears and disappears; the
 * no-argument form never paints focus. Insets are a fixed 4 pixels per side plus the text
 * component's margin.
 */
package com.ixrabex.swing.plaf.ixrabex;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Stroke;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.border.AbstractBorder;
import javax.swing.plaf.UIResource;
import javax.swing.text.JTextComponent;

public class IxrabexRoundedBorder extends AbstractBorder implements IxrabexColor, UIResource {
	/**
	 * Base insets shared by all instances; the left value also sets the stroke width of the
	 * clearing pass.
	 */
	private static final Insets insets = new Insets(4, 4, 4, 4);
	private boolean paintFocus;

	public IxrabexRoundedBorder() {
		this(null);
	}

	public IxrabexRoundedBorder(Component component) {
		paintFocus = component != null;

		if (paintFocus) {
			component.addFocusListener(new FocusListener() {
				public void focusGained(FocusEvent e) {
					e.getComponent().repaint();
				}

				public void focusLost(FocusEvent e) {
					e.getComponent().repaint();
				}
			});
		}
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		final Graphics2D g2 = (Graphics2D) g;
		final Stroke stroke = g2.getStroke();

		// First covers the border strip with the parent's background using a 4-pixel stroke, then
		// restores the caller's stroke; the component must have a parent.
		g2.setStroke(new BasicStroke(insets.left));
		g.setColor(c.getParent().getBackground());
		g.drawRect(x, y, width, height);
		g2.setStroke(stroke);

		if (paintFocus && c.hasFocus()) {
			IxrabexGraphicsUtils.drawButtonBorder(c, g, null, null, x, y, width, height);

			IxrabexGraphicsUtils.setAntiAlias(g2, true);
			g2.setColor(darkOrange);
			g2.setStroke(new BasicStroke(2f));
			// Focus ring: a 2-pixel dark orange rounded rectangle inset by two, then a dark blue
			// outline at the restored stroke just outside it, with anti-aliasing switched off
			// again afterwards.
			g2.drawRoundRect(x + 2, y + 2, width - 5, height - 5, 7, 7);
			g2.setStroke(stroke);
			g2.setColor(darkBlue);
			g2.drawRoundRect(x + 1, y + 1, width - 3, height - 3, 7, 7);
			IxrabexGraphicsUtils.setAntiAlias(g2, false);
		} else {
			IxrabexGraphicsUtils.drawButtonBorder(c, g, whiteBlue, blueTrim, x, y, width, height);
		}
	}

	public Insets getBorderInsets(Component c) {
		return getBorderInsets(c, new Insets(0, 0, 0, 0));
	}

	public Insets getBorderInsets(Component c, Insets i) {
		Insets margin = null;
		if (c instanceof JTextComponent) margin = ((JTextComponent) c).getMargin();

		if (margin != null) {
			// Example: a text field with a margin of 2 on every side gets insets of 6 per side;
			// non-text components and null margins get exactly 4.
			i.top = insets.top + margin.top;
			i.left = insets.left + margin.left;
			i.bottom = insets.bottom + margin.bottom;
			i.right = insets.right + margin.right;
		} else {
			i.top = insets.top;
			i.left = insets.left;
			i.bottom = insets.bottom;
			i.right = insets.right;
		}

		return i;
	}
}
