/*
 * Supplies the look-and-feel's borders through static getters that create each border on the first
 * call and return the same instance afterwards; createBevelBorder instead builds a new one each
 * time. The nested border classes paint from the component's state. ButtonBorder picks a pair of
 * edge colours from the button model and focus, and PopupMenuBorder leaves the joint open where a
 * top-level menu's popup meets its menu. MenuBorder outlines menus only outside popups, and
 * MenuBarBorder draws a two-line separator at the bottom. Separator colours, arc sizes and the
 * trim width come from UIManager.
 */
package com.ixrabex.swing.plaf.ixrabex;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicBorders;

/**
 * Ixrabex - border factory
 *
 * 
 */
public final class IxrabexBorders implements IxrabexColor {
	private static Border scrollPaneBorder;
	private static Border menuBorder; // ^ UIResource
	private static Border menuBarBorder; // ^ UIResource
	private static Border buttonBorder; // ^ UIResource
	private static Border popupMenuBorder; // ^ UIResource
	private static Border simpleButtonBorder;

	// paint border type
	/**
	 * Constant up.
	 */
	public static final int RAISED = 1;

	/**
	 * Constant low.
	 */
	public static final int LOWERED = 2;

	public static Border getScrollPaneBorder() {
		if (scrollPaneBorder == null) { scrollPaneBorder = new IxrabexRoundedBorder(); }
		return scrollPaneBorder;
	}

	/**
	 * Unlike the button border, this compound border is not a UIResource, so Swing's look-and-feel
	 * switching treats it as set by the application and leaves it in place.
	 */
	public static Border getSimpleButtonBorder() {
		if (simpleButtonBorder == null) {
			simpleButtonBorder = BorderFactory.createCompoundBorder(
							new BevelBorder(BevelBorder.RAISED, lightGray, darkGray),
							new BasicBorders.MarginBorder());
		}
		return simpleButtonBorder;
	}

	public static Border getButtonBorder() {
		if (buttonBorder == null) {
			// CompoundBorderUIResource marks the whole border as supplied by the look-and-feel,
			// and the inner MarginBorder adds the button's own margin inside the painted edge.
			buttonBorder = new BorderUIResource.CompoundBorderUIResource(new ButtonBorder(),
							new BasicBorders.MarginBorder());
		}
		return buttonBorder;
	}

	public static Border getPopupMenuBorder() {
		if (popupMenuBorder == null) { popupMenuBorder = new PopupMenuBorder(); }
		return popupMenuBorder;
	}

	public static Border getMenuBorder() {
		if (menuBorder == null) { menuBorder = new MenuBorder(); }
		return menuBorder;
	}

	public static Border getMenuBarBorder() {
		if (menuBarBorder == null) { menuBarBorder = new MenuBarBorder(); }
		return menuBarBorder;
	}

	public static class ButtonBorder extends AbstractBorder implements UIResource {
		/**
		 * Every button gets the same 3-pixel insets; the two-argument getBorderInsets copies them
		 * into the caller's object instead of handing out this shared instance.
		 */
		protected static Insets borderInsets = new Insets(3, 3, 3, 3);

		public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
			AbstractButton button = (AbstractButton) c;
			ButtonModel model = button.getModel();
			if (model.isEnabled()) {
				// A press counts only while the button is also armed, so dragging off a held
				// button shows the unpressed colours.
				boolean isPressed = model.isPressed() && model.isArmed();
				boolean isDefault = (button instanceof JButton && ((JButton) button)
								.isDefaultButton());
				Color topBorderColor;
				Color bottomBorderColor;
				// Colour priority is pressed, then default button, then rollover, then focus with
				// focus painting enabled, and otherwise the normal pair. A default button under
				// the mouse therefore gets the gray pair, not the orange one.
				if ((isPressed && isDefault) || isPressed) {
					topBorderColor = blueTrim;
					bottomBorderColor = whiteBlue;
				} else if (isDefault) {
					topBorderColor = lightGray;
					bottomBorderColor = darkGray.darker();
				} else if (model.isRollover()) {
					topBorderColor = lightOrange;
					bottomBorderColor = darkOrange;
				} else if (button.hasFocus() && button.isFocusPainted()) {
					topBorderColor = lightBlue;
					bottomBorderColor = mediumBlue;
				} else {
					topBorderColor = whiteBlue;
					bottomBorderColor = blueTrim;
				}
				IxrabexGraphicsUtils.drawButtonBorder(c, g, topBorderColor, bottomBorderColor);
			} else { // disabled state
				// Disabled buttons get only a single dark-gray anti-aliased rounded outline inset
				// by one pixel, using the UIManager arc sizes, and anti-aliasing is switched off
				// again afterwards.
				int arcWidth = UIManager.getInt("Button.arcWidth");
				int arcHeight = UIManager.getInt("Button.arcHeight");
				IxrabexGraphicsUtils.setAntiAlias(g, true);
				g.setColor(darkGray);
				g.drawRoundRect(1, 1, w - 2, h - 2, arcWidth, arcHeight);
				IxrabexGraphicsUtils.setAntiAlias(g, false);
			}
		}

		public Insets getBorderInsets(Component c) {
			return borderInsets;
		}

		public Insets getBorderInsets(Component c, Insets newInsets) {
			newInsets.top = borderInsets.top;
			newInsets.left = borderInsets.left;
			newInsets.bottom = borderInsets.bottom;
			newInsets.right = borderInsets.right;
			return newInsets;
		}
	}

	public static class PopupMenuBorder extends AbstractBorder implements UIResource {
		/**
		 * Read once when the border is constructed, so a later change to this UIManager value does
		 * not affect an existing instance.
		 */
		int westTrimWidth = (UIManager.getInt("MenuItem.westTrimWidth"));

		public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
			int x1 = x;
			// For a JMenu invoker whose parent is not a popup, the top edge from past the west
			// trim to the menu's width is drawn in whiteBlue, and the dark top line starts at x1.
			// A 60-pixel menu gives x1 = 59. Any other invoker keeps x1 = x and gets a full dark
			// frame.
			Component tmpComponent = ((JPopupMenu) c).getInvoker();
			if (tmpComponent != null && !(tmpComponent.getParent() instanceof JPopupMenu) && (tmpComponent instanceof JMenu)) {
				x1 = tmpComponent.getWidth() - 1;
				g.setColor(whiteBlue);
				g.drawLine(x + westTrimWidth + 1, y, x1, y);
			}
			// w and h become the last pixel column and row, so a 100x50 popup draws its right edge
			// at 99 and its bottom at 49.
			w -= 1;
			h -= 1;
			g.setColor(darkBlue);
			g.drawLine(x1, y, w, y);
			g.drawLine(x, h, w, h);
			g.drawLine(w, y, w, h);
			g.drawLine(x, y, x, h);
		}

		public Insets getBorderInsets(Component c) {
			return getBorderInsets(c, new Insets(0, 0, 0, 0));
		}

		public Insets getBorderInsets(Component c, Insets newInsets) {
			newInsets.top = 1;
			newInsets.left = 1;
			newInsets.bottom = 1;
			newInsets.right = 1;
			return newInsets;
		}
	}

	public static class MenuBorder extends AbstractBorder implements UIResource {
		public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
			// Menus whose parent is a popup paint nothing here; only menus outside popups are
			// outlined.
			if (c.getParent() instanceof JPopupMenu) { return; }
			ButtonModel model = ((AbstractButton) c).getModel();
			// An armed or selected menu gets an outline with no bottom line, starting one row down
			// because of y += 1. A rollover menu gets a closed rectangle one pixel shorter, and
			// any other state draws nothing.
			boolean isOpaque = model.isArmed() || model.isSelected();
			w -= 1;
			h -= 1;
			y += 1;
			g.setColor(darkBlue);
			if (isOpaque) {
				g.drawLine(x, y, x, h);
				g.drawLine(x, y, w, y);
				g.drawLine(w, y, w, h);
			} else if (model.isRollover()) {
				g.drawLine(x, y, x, h - 1);
				g.drawLine(x, y, w, y);
				g.drawLine(w, y, w, h - 1);
				g.drawLine(x, h - 1, w, h - 1);
			}
		}

		public Insets getBorderInsets(Component c) {
			return getBorderInsets(c, new Insets(0, 0, 0, 0));
		}

		public Insets getBorderInsets(Component c, Insets newInsets) {
			newInsets.top = 1;
			newInsets.left = 1;
			newInsets.bottom = 1;
			newInsets.right = 1;
			return newInsets;
		}
	}

	public static class MenuBarBorder extends AbstractBorder implements UIResource {
		public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
			// The two lines fill the bottom two rows, Separator.foreground above
			// Separator.background, inside the 2-pixel bottom inset.
			g.setColor(UIManager.getColor("Separator.foreground"));
			g.drawLine(x, h - 2, w, h - 2);
			g.setColor(UIManager.getColor("Separator.background"));
			g.drawLine(x, h - 1, w, h - 1);
		}

		public Insets getBorderInsets(Component c) {
			return getBorderInsets(c, new Insets(0, 0, 0, 0));
		}

		public Insets getBorderInsets(Component c, Insets newInsets) {
			newInsets.top = 0;
			newInsets.left = 2;
			newInsets.bottom = 2;
			newInsets.right = 0;
			return newInsets;
		}
	}

	/**
	 * Returns a new border on each call; LOWERED swaps the colour roles, and any other value
	 * paints as raised.
	 */
	public static Border createBevelBorder(int type) {
		return new IxrabexBevelBorder(type);
	}

	private static final class IxrabexBevelBorder extends AbstractBorder {
		private int bevelType;

		private IxrabexBevelBorder(int type) {
			bevelType = type;
		}

		public void paintBorder(Component c, Graphics g, int x, int y, int width,
										int height) {
			// Translating to (x, y) lets the lines use 0-based coordinates; the reverse translate
			// at the end leaves the caller's Graphics unshifted.
			g.translate(x, y);
			// Raised paints bottom and right in Separator.foreground and top and left in
			// Separator.background; lowered swaps them.
			g.setColor(UIManager.getColor(bevelType == LOWERED ? "Separator.background"
							: "Separator.foreground"));
			g.drawLine(0, height - 1, width - 1, height - 1);
			g.drawLine(width - 1, 0, width - 1, height - 1);
			g.setColor(UIManager.getColor(bevelType == LOWERED ? "Separator.foreground"
							: "Separator.background"));
			g.drawLine(0, 0, 0, height - 1);
			g.drawLine(0, 0, width - 1, 0);
			g.translate(-x, -y);
		}

		public Insets getBorderInsets(Component c) {
			return getBorderInsets(c, new Insets(0, 0, 0, 0));
		}

		public Insets getBorderInsets(Component c, Insets newInsets) {
			newInsets.bottom = 1;
			newInsets.right = 1;
			newInsets.top = 1;
			newInsets.left = 1;
			return newInsets;
		}
	}
}
