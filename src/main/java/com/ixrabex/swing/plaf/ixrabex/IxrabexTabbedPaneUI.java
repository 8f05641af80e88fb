/*
 * Paints tabbed panes with rounded gradient tabs and highlights the tab under the mouse in orange.
 * A single USTMouseHandler serves both as the click listener the base class installs and as a
 * motion listener. It records the hovered tab in rolloverIndex and isRollover, repainting only the
 * tabs whose look changes. Tab backgrounds and borders are forced to at least 22 pixels high,
 * taller for the selected tab and shifted up for bottom placement, while text and icons on top
 * tabs move 2 pixels down. Arc size and selected colour come from UIManager at install time.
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

public class IxrabexTabbedPaneUI extends BasicTabbedPaneUI implements IxrabexColor {
	/**
	 * Index of the hovered tab, or -1; it can go stale when tabs are removed, which mouseMoved
	 * checks.
	 */
	private int rolloverIndex;
	private boolean isRollover;
	private int arcWidth;
	private int arcHeight;
	private Color selectedColor;
	private MouseMotionListener mouseMotionListener;

	public IxrabexTabbedPaneUI() {
		super();
	}

	public static ComponentUI createUI(JComponent x) {
		return new IxrabexTabbedPaneUI();
	}

	protected void installListeners() {
		super.installListeners();
		// super.installListeners obtains the handler through createMouseListener, which also fills
		// mouseMotionListener, so this line must come after it or the motion handler would not be
		// registered.
		tabPane.addMouseMotionListener(mouseMotionListener);
	}

	protected void installDefaults() {
		super.installDefaults();					
		arcWidth = UIManager.getInt("Button.arcWidth");
		arcHeight = UIManager.getInt("Button.arcWidth");
		rolloverIndex = -1;
		selectedColor = UIManager.getColor("TabbedPane.selected");
			
	}

	@Override
	protected void paintTabBackground(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h, boolean isSelected) {
		fillTab(g, x, y, w, h, isSelected);
	}

	protected void paintText(Graphics g, int tabPlacement, Font font, FontMetrics metrics, int tabIndex, String title, Rectangle textRect,
			boolean isSelected) {
		if (tabPlacement == JTabbedPane.TOP) textRect.y += 2;
		super.paintText(g, tabPlacement, font, metrics, tabIndex, title, textRect, isSelected);
	}

	protected void paintIcon(Graphics g, int tabPlacement, int tabIndex, Icon icon, Rectangle iconRect, boolean isSelected) {
		if (tabPlacement == JTabbedPane.TOP) iconRect.y += 2;
		super.paintIcon(g, tabPlacement, tabIndex, icon, iconRect, isSelected);
	}

	private void fillTab(Graphics g, int x, int y, int w, int h, boolean isSelected) {
		Graphics2D g2 = (Graphics2D) g;
		int minHeight = 22;
		// Example for a top tab reported 18 high: h becomes 22, or 27 when selected; a selected
		// bottom tab gets 22 + 3 + 1 = 26 and starts 5 pixels higher.
		h = Math.max(h, minHeight);
		if (isSelected) {
			if (tabPane.getTabPlacement() == JTabbedPane.BOTTOM)
				h += 3;
			else
				h += 5;
		} 
		if (tabPane.getTabPlacement() == JTabbedPane.BOTTOM) {
			h += 1;
			y -= 5;
		}
		// A square fill in the selected or pane colour goes first, then the anti-aliased rounded
		// gradient over it.
		g2.setColor(isSelected ? selectedColor : tabPane.getBackground());
		g2.fillRect(x, y, w, h);
		IxrabexGraphicsUtils.setAntiAlias(g, true);
		if (tabPane.getTabPlacement() == JTabbedPane.TOP) {
			g2.setPaint(new GradientPaint(w / 2, y, whiteBlue, w / 2, h + 3, lightBlue));
		} else {
			g2.setPaint(new GradientPaint(w / 2, y, whiteBlue, w / 2, y + 20, lightBlue));
		}

		g2.fillRoundRect(x, y, w, h, arcWidth, arcHeight);
		IxrabexGraphicsUtils.setAntiAlias(g, false);
	}

	protected void paintTabBorder(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h, boolean isSelected) {
		Color lightColor = null;
		Color darkColor = null;
		if (isSelected) {
			lightColor = lightBlue;
			darkColor = mediumBlue;
		} else {
			if (isRollover && tabIndex == rolloverIndex) {
				lightColor = lightOrange;
				darkColor = darkOrange;
			} else {
				lightColor = whiteBlue;
				darkColor = blueTrim;
			}
		}
		// The border height ignores h and uses the same 22-pixel base as fillTab, plus 5 when
		// selected, plus 1 and moved up 5 for bottom tabs.
		int minHeight = 22;
		int hh = minHeight;
		if (isSelected) hh += 5;
		if (tabPlacement == JTabbedPane.BOTTOM) {
			y -= 5;
			hh += 1;
		}
		IxrabexGraphicsUtils.drawButtonBorder(tabPane, g, lightColor, darkColor, x, y, w, hh);
	}

	protected void paintFocusIndicator(Graphics g, int tabPlacement, Rectangle[] rects, int tabIndex, Rectangle iconRect, Rectangle textRect,
			boolean isSelected) {
	}

	protected MouseListener createMouseListener() {
		this.mouseMotionListener = new USTMouseHandler();
		// The handler implements both listener interfaces, so the one object is returned here and
		// kept for installListeners.
		return (MouseListener) mouseMotionListener;
	}

	/**
	 * Finds the first tab whose layout rectangle contains the point, or returns -1; with no tabs
	 * it also clears rolloverIndex.
	 */
	private int tabIndexOf(Point point) {
		int ret = -1;
		int length = tabPane.getTabCount();
		if (length > 0) {
			for (int i = 0; i < length; i++) {
				if (rects[i].contains(point)) {
					ret = i;
					break;
				}
			}
		} else {
			rolloverIndex = -1;
		}
		return ret;
	}

	public class USTMouseHandler extends BasicTabbedPaneUI.MouseHandler implements MouseMotionListener {

		public USTMouseHandler() {
			super();
		}

		public void mouseDragged(MouseEvent e) {
		}

		public void mouseMoved(MouseEvent e) {
			Point point = e.getPoint();
			// Tabs may have been removed since the last move, so an out-of-range index is reset
			// before it is used to read rects.
			if (rolloverIndex >= tabPane.getTabCount()) {
				rolloverIndex = -1;
				isRollover = false;
			}
			// Still inside the same hovered tab: return without repainting.
			if (isRollover) {
				if (rolloverIndex != -1 && rects[rolloverIndex].contains(point)) {
					return;
				}
			}
			int tabIndex = tabIndexOf(point);
			// Entering a tab repaints it and the tab left behind; leaving all tabs repaints the
			// old one and clears the rollover.
			if (tabIndex != -1) {
				int oldRolloverIndex = rolloverIndex;
				rolloverIndex = tabIndex;
				isRollover = true;
				tabPane.repaint(rects[rolloverIndex]);
				if (oldRolloverIndex > -1) {
					tabPane.repaint(rects[oldRolloverIndex]);
				}
			} else {
				if (rolloverIndex > -1) {
					isRollover = false;
					tabPane.repaint(rects[rolloverIndex]);
					rolloverIndex = -1;
				}
			}
		}
	}
}
