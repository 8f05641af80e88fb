/*
 * Paints tabs as rounded gradient shapes with a theme border and tracks the tab under the mouse,
 * so its border can be drawn in rollover colors. A combined handler, which the base class installs
 * as the mouse listener, also listens for motion. On each move it updates rolloverIndex and
 * isRollover and repaints only the old and new tab rectangles; paintTabBorder then reads that
 * state. Tab heights are set by hand: fills are at least 22 pixels and borders exactly 22,
 * enlarged for the selected tab and shifted up for bottom placement.
 */
package com.ixrabex.swing.plaf.ixrabex;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * Ixrabex tabbed pane.
 */
public class IxrabexTabbedPaneUI extends BasicTabbedPaneUI implements IxrabexColor {
	/**
	 * Index into rects of the tab under the mouse, or -1 when there is none. paintTabBorder reads
	 * it together with isRollover.
	 */
	private int rolloverIndex;
	private boolean isRollover;
	private int arcWidth;
	private int arcHeight;
	/**
	 * Fill color for the selected tab, painted before the gradient is drawn over it.
	 */
	private Color selectedColor;

	private MouseMotionListener mouseMotionListener;

	public static ComponentUI createUI(final JComponent x) {
		return new IxrabexTabbedPaneUI();
	}

	protected void installListeners() {
		super.installListeners();
		// super.installListeners calls createMouseListener, which sets mouseMotionListener, so
		// this line must stay after the super call.
		tabPane.addMouseMotionListener(mouseMotionListener);
	}

	protected void installDefaults() {
		super.installDefaults();
		this.arcWidth = UIManager.getInt("Button.arcWidth");
		this.arcHeight = UIManager.getInt("Button.arcWidth");
		// A value of -1 means no tab is rolled over yet.
		this.rolloverIndex = -1;

		selectedColor = UIManager.getColor("TabbedPane.selected");
	}

	protected void paintTabBackground(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h, boolean isSelected) {
		fillTab(g, x, y, w, h, isSelected);
	}

	protected void paintText(Graphics g, int tabPlacement, Font font, FontMetrics metrics, int tabIndex, String title,
			Rectangle textRectangle, boolean isSelected) {
		if (tabPlacement == JTabbedPane.TOP) {
			// Moves the text 2 pixels down for top tabs only, in step with the icon shift below;
			// the rectangle is changed in place.
			textRectangle.y = textRectangle.y + 2;
		}

		super.paintText(g, tabPlacement, font, metrics, tabIndex, title, textRectangle, isSelected);
	}

	protected void paintIcon(Graphics g, int tabPlacement, int tabIndex, Icon icon, Rectangle iconRectangle,
			boolean isSelected) {
		if (tabPlacement == JTabbedPane.TOP) {
			iconRectangle.y = iconRectangle.y + 2;
		}

		super.paintIcon(g, tabPlacement, tabIndex, icon, iconRectangle, isSelected);
	}

	private void fillTab(Graphics g, int x, int y, int width, int height, boolean isSelected) {
		Graphics2D g2d = (Graphics2D) g;
		// Example: a selected top tab 18 pixels high becomes 22 + 5 = 27. A selected bottom tab
		// becomes 22 + 3 + 1 = 26 and starts 5 pixels higher.
		height = Math.max(height, 22);
		if (isSelected) {
			if (tabPane.getTabPlacement() == JTabbedPane.BOTTOM) {
				height = height + 3;
			} else {
				height = height + 5;
			}
		}

		if (tabPane.getTabPlacement() == JTabbedPane.BOTTOM) {
			y = y - 5;
			height = height + 1;
		}

		// A solid fill comes first, using the selected color or the pane background, and a rounded
		// gradient is painted over it. The corners outside the rounded shape keep the solid fill.
		g2d.setColor(isSelected ? selectedColor : tabPane.getBackground());
		g2d.fillRect(x, y, width, height);

		IxrabexGraphicsUtils.setAntiAlias(g, true);
		if (tabPane.getTabPlacement() == JTabbedPane.TOP) {
			// For top tabs the gradient ends at height + 3; for other placements it spans 20
			// pixels from y.
			g2d.setPaint(new GradientPaint(width / 2, y, IxrabexColor.whiteBlue, width / 2, height + 3, IxrabexColor.lightBlue));
		} else {
			g2d.setPaint(new GradientPaint(width / 2, y, IxrabexColor.whiteBlue, width / 2, y + 20, IxrabexColor.lightBlue));
		}
		
		g2d.fillRoundRect(x, y, width, height, arcWidth, arcHeight);		
		IxrabexGraphicsUtils.setAntiAlias(g, false);
	}

	protected void paintTabBorder(Graphics g, int tabPlacement, int tabIndex, int x, int y, int width, int height, boolean isSelected) {
		Color background;
		Color border;
		if (isSelected) {
			background = IxrabexColor.lightBlue;
			border = IxrabexColor.mediumBlue;
		} else {
			if (isRollover && tabIndex == this.rolloverIndex) {
				background = IxrabexColor.lightOrange;
				border = IxrabexColor.darkOrange;
			} else {
				background = IxrabexColor.whiteBlue;
				border = IxrabexColor.blueTrim;
			}
		}

		// The border height ignores the h passed in. It is 22, or 27 for the selected tab, plus 1
		// and shifted up 5 at the bottom. This matches fillTab for tabs up to 22 pixels high.
		int h = 22;
		if (isSelected)
			h = h + 5;
		if (tabPlacement == JTabbedPane.BOTTOM) {
			y = y - 5;
			h = h + 1;
		}

		IxrabexGraphicsUtils.drawButtonBorder(tabPane, g, background, border, x, y, width, h);
	}

	/**
	 * Left empty, so no focus rectangle is painted on tabs.
	 */
	protected void paintFocusIndicator(Graphics g, int tabPlacement, Rectangle[] rects, int tabIndex, Rectangle iconRect,
			Rectangle textRect, boolean isSelected) {
	}

	protected MouseListener createMouseListener() {
		// One handler serves as both the mouse and the motion listener. It is stored for
		// installListeners, then returned for the base class to add as the mouse listener.
		mouseMotionListener = new USTMouseHandler(this);
		return (MouseListener) mouseMotionListener;
	}

	/**
	 * A linear search over rects for the tab containing pos, returning -1 when none matches. When
	 * there are no tabs it also clears rolloverIndex.
	 */
	private int tabIndexOf(Point pos) {
		int i = 0;
		final int tabCount = tabPane.getTabCount();
		if (tabCount > 0) {
			while (i < tabCount) {
				if (rects[i].contains(pos))
					return i;

				i++;
			}
		} else
			rolloverIndex = -1;

		return -1;
	}

	/** Mouse handler that also tracks the tab under the mouse for rollover painting. */
	public static class USTMouseHandler extends MouseHandler implements MouseMotionListener { 
		private final IxrabexTabbedPaneUI tabbedPaneUI;
		
		public USTMouseHandler(final IxrabexTabbedPaneUI tabbedPaneUI) {
			// MouseHandler is an inner class of BasicTabbedPaneUI, so its constructor needs an
			// enclosing instance, which this qualified super call supplies.
			tabbedPaneUI.super();
			this.tabbedPaneUI = tabbedPaneUI;
		}

		public void mouseMoved(MouseEvent e) {
			Point pos = e.getPoint();
			// Returns early while the mouse stays inside the current rollover tab, which avoids
			// repainting on every move.
			if (tabbedPaneUI.isRollover && tabbedPaneUI.rolloverIndex != -1 && tabbedPaneUI.rects[tabbedPaneUI.rolloverIndex].contains(pos))
				return;
			
			int tabIndex = tabbedPaneUI.tabIndexOf(pos);
			if (tabIndex != -1) {
				// Repaints the new tab and, if there was one, the previous rollover tab, so both
				// borders switch colors.
				int oldRollover = tabbedPaneUI.rolloverIndex;
				tabbedPaneUI.rolloverIndex = tabIndex;
				tabbedPaneUI.isRollover = true;
				tabbedPaneUI.tabPane.repaint(tabbedPaneUI.rects[tabbedPaneUI.rolloverIndex]);
				if (oldRollover > -1) {
					tabbedPaneUI.tabPane.repaint(tabbedPaneUI.rects[oldRollover]);
				}
			} else {
				// Leaving all tabs clears the rollover and repaints the tab that had it.
				// rolloverIndex is reset only after the repaint because the rectangle lookup needs
				// it.
				if (tabbedPaneUI.rolloverIndex > -1) {
					tabbedPaneUI.isRollover = false;
					tabbedPaneUI.tabPane.repaint(tabbedPaneUI.rects[tabbedPaneUI.rolloverIndex]);
					tabbedPaneUI.rolloverIndex = -1;
				}
			}
		}

		/**
		 * Left empty, so dragging does not change the rollover.
		 */
		public void mouseDragged(MouseEvent e) {
		}
	}
}
