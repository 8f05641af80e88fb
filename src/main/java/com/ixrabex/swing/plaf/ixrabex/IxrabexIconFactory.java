/*
 * Builds the Ixrabex check box, radio button and tree expand/collapse icons by drawing them with
 * Java2D instead of loading images. Each getter returns a new instance, and each instance paints
 * from the component and its own flag alone. Both icon classes implement UIResource, so Swing
 * treats them as look and feel defaults that a later look and feel change may replace.
 */
package com.ixrabex.swing.plaf.ixrabex;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.plaf.UIResource;

/**
 * The drawn icons of the Ixrabex look and feel: check box, radio button and
 * the tree's expand/collapse controls.
 */
public final class IxrabexIconFactory implements IxrabexColor {

	public static Icon getCheckBoxIcon() {
		return new ButtonIcon(false);
	}

	public static Icon getRadioButtonIcon() {
		return new ButtonIcon(true);
	}

	public static Icon getTreeControlExpandedIcon() {
		return new TreeControlIcon(true);
	}

	public static Icon getTreeControlCollapsedIcon() {
		return new TreeControlIcon(false);
	}

	/** A round (radio button) or square (check box) box, orange edged on rollover. */
	private static class ButtonIcon implements Icon, UIResource {
		/**
		 * The shape is drawn with side SIZE - 1 because an outline of width s covers s + 1 pixels,
		 * so the 12 pixel shape fills exactly 13.
		 */
		private static final int SIZE = 13;
		private final boolean radio;

		ButtonIcon(boolean radio) {
			this.radio = radio;
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {
			// The component must be an AbstractButton, because the box reads its state from the
			// button's model; any other component makes this cast fail.
			ButtonModel model = ((AbstractButton) c).getModel();
			boolean enabled = model.isEnabled();
			Graphics2D g2 = (Graphics2D) g;
			int s = SIZE - 1;

			IxrabexGraphicsUtils.setAntiAlias(g, true);
			if (enabled) g2.setPaint(new GradientPaint(x, y, white, x, y + s, lightBlue));
			else g2.setColor(whiteBlue);
			if (radio) g2.fillOval(x, y, s, s);
			else g2.fillRoundRect(x, y, s, s, 4, 4);
			// The edge colour: dark gray when disabled, orange under the mouse, otherwise a darker
			// blue trim.
			g2.setColor(!enabled ? darkGray : model.isRollover() ? darkOrange : blueTrim.darker());
			if (radio) g2.drawOval(x, y, s, s);
			else g2.drawRoundRect(x, y, s, s, 4, 4);

			if (model.isSelected()) {
				g2.setColor(enabled ? darkBlue : darkGray);
				if (radio) {
					// The radio dot is inset 3 pixels with side 7, inside the 12 pixel circle.
					g2.fillOval(x + 3, y + 3, s - 5, s - 5);
				} else {
					Stroke stroke = g2.getStroke();
					g2.setStroke(new BasicStroke(2f));
					// The check mark runs from (3,6) down to (5,9) and up to (9,3), drawn with a 2
					// pixel stroke.
					g2.drawPolyline(new int[] {x + 3, x + 5, x + 9}, new int[] {y + 6, y + 9, y + 3}, 3);
					// The caller's stroke is put back so whatever it draws next is not 2 pixels
					// wide.
					g2.setStroke(stroke);
				}
			}
			// Anti-aliasing is switched off again because the Graphics is shared with the rest of
			// the painting.
			IxrabexGraphicsUtils.setAntiAlias(g, false);
		}

		public int getIconWidth() {
			return SIZE;
		}

		public int getIconHeight() {
			return SIZE;
		}
	}

	/** A small box with a minus (expanded) or a plus (collapsed). */
	private static class TreeControlIcon implements Icon, UIResource {
		private static final int SIZE = 9;
		private final boolean expanded;

		TreeControlIcon(boolean expanded) {
			this.expanded = expanded;
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {
			Graphics2D g2 = (Graphics2D) g;
			int s = SIZE - 1;

			g2.setPaint(new GradientPaint(x, y, white, x, y + s, lightBlue));
			g2.fillRect(x, y, s, s);
			g2.setColor(blueTrim);
			g2.drawRect(x, y, s, s);
			g2.setColor(darkBlue);
			// With SIZE 9, s is 8, so the bar runs across the middle row y + 4 from x + 2 to x +
			// 6; collapsed adds the matching vertical bar to make a plus.
			g2.drawLine(x + 2, y + s / 2, x + s - 2, y + s / 2);
			if (!expanded) g2.drawLine(x + s / 2, y + 2, x + s / 2, y + s - 2);
		}

		public int getIconWidth() {
			return SIZE;
		}

		public int getIconHeight() {
			return SIZE;
		}
	}
}
