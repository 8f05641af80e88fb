/*
 * Paints scroll bars with a gradient track, a rounded gradient thumb with grip lines, and theme
 * arrow buttons. BasicScrollBarUI handles layout and calls the factory and paint hooks here.
 * paintThumb translates the graphics to the thumb's origin and restores both the translation and
 * the color before it returns.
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

/**
 * <p>
 * Ixrabex themed scrollbar.
 * </p>
 * 
 */
public class IxrabexScrollBarUI extends BasicScrollBarUI implements IxrabexColor
{
	/***************************************************************************
	 * STATIC FIELDS
	 **************************************************************************/

	/** Length of the grip lines drawn on the scrollbar thumb. */
	private static final int THUMBLINE_SIZE = 8;

	/***************************************************************************
	 * STATIC METHODS
	 **************************************************************************/

	public static ComponentUI createUI(final JComponent x)
	{
		// A new delegate is made for each scroll bar because the base class keeps per-bar state,
		// such as the scrollbar field and the thumb rectangle.
		return new IxrabexScrollBarUI();
	}

	/***************************************************************************
	 * METHODS
	 **************************************************************************/

	protected JButton createDecreaseButton(int orientation)
	{
		// Both arrow buttons use the same class and differ only by the orientation the base class
		// passes in.
		return new IxrabexArrowButton(orientation);
	}

	protected JButton createIncreaseButton(int orientation)
	{
		return new IxrabexArrowButton(orientation);
	}

	/**
	 * Both highlight hooks are left empty, so nothing is painted over the track while it is
	 * pressed between the thumb and an arrow.
	 */
	protected void paintDecreaseHighlight(Graphics g)
	{
	}

	protected void paintIncreaseHighlight(Graphics g)
	{
	}

	protected void installDefaults()
	{
		super.installDefaults();
		// A 16 by 16 minimum thumb; grip lines appear only once the thumb is longer than 16
		// pixels.
		minimumThumbSize = new DimensionUIResource(16, 16);
	}

	protected void paintTrack(Graphics g, JComponent c, Rectangle bounds)
	{
		int w = bounds.width;
		int h = bounds.height;

		Graphics2D g2 = (Graphics2D) g;
		// Vertical bars shade across their width and horizontal bars across their height, from
		// light blue to white blue. The gradient points start at 2 rather than at bounds.x or
		// bounds.y.
		if (scrollbar.getOrientation() == JScrollBar.VERTICAL)
			g2.setPaint(new GradientPaint(2, (h / 2), IxrabexColor.lightBlue, w, (h / 2), IxrabexColor.whiteBlue));
		else
			g2.setPaint(new GradientPaint((w / 2), 2, IxrabexColor.lightBlue, (w / 2), h, IxrabexColor.whiteBlue));

		g.fillRect(bounds.x, bounds.y, w, h);
	}

	protected void paintThumb(Graphics g, JComponent c, Rectangle thumbBounds)
	{
		// Nothing is drawn for an empty thumb or a disabled bar, which leaves only the track
		// visible.
		if (thumbBounds.isEmpty() || !scrollbar.isEnabled())
			return;

		Color oldColor = g.getColor();
		int orientation = scrollbar.getOrientation();
		int w = thumbBounds.width;
		int h = thumbBounds.height;
		Graphics2D g2 = (Graphics2D) g;
		// From here on, coordinates are relative to the thumb's top-left corner; the translate
		// back at the end must stay paired with this one.
		g2.translate(thumbBounds.x, thumbBounds.y);

		IxrabexGraphicsUtils.setAntiAlias(g, true);
		g2.setColor(IxrabexColor.blueTrim.darker());
		// The outline is w-1 by h-1 so its right and bottom edges fall inside the thumb.
		g2.drawRoundRect(0, 0, w - 1, h - 1, 4, 4);
		IxrabexGraphicsUtils.setAntiAlias(g, false);

		if (orientation == JScrollBar.VERTICAL)
			g2.setPaint(new GradientPaint(0, (h / 2), IxrabexColor.whiteBlue, (w - 6), (h / 2), IxrabexColor.lightBlue));
		else
			g2.setPaint(new GradientPaint((w / 2), 0, IxrabexColor.whiteBlue, (w / 2), h - 6, IxrabexColor.lightBlue));

		// The fill starts at 1 so the outline pixels stay visible.
		g2.fillRect(1, 1, w - 2, h - 2);

		g.setColor(IxrabexColor.white);

		// grip lines are only drawn when the thumb is large enough
		if (orientation == JScrollBar.VERTICAL)
		{
			// Example, a vertical thumb 15 wide and 40 high: y = 20 - 4 = 16. White lines run at y
			// 16, 18, 20 and 22 from x 4 to 11, and darker lines sit one pixel down and right at
			// 17, 19, 21 and 23.
			if (h > 16)
			{
				int x = 4;
				int y = (h / 2) - (THUMBLINE_SIZE / 2);
				int x2 = 4 + THUMBLINE_SIZE - 1;
				g.drawLine(x, y, x2, y);
				g.drawLine(x, y + 2, x2, y + 2);
				g.drawLine(x, y + 4, x2, y + 4);
				g.drawLine(x, y + 6, x2, y + 6);
				g.setColor(IxrabexColor.blueTrim.darker());
				g.drawLine(x + 1, y + 1, x2 + 1, y + 1);
				g.drawLine(x + 1, y + 3, x2 + 1, y + 3);
				g.drawLine(x + 1, y + 5, x2 + 1, y + 5);
				g.drawLine(x + 1, y + 7, x2 + 1, y + 7);
			}
		}
		else
		{
			if (w > 16)
			{
				// Example, a horizontal thumb 40 wide and 15 high: x = 20 - 4 = 16 and y = 7 - 4 -
				// 1 = 2. Vertical white lines at x 16, 18, 20 and 22 run down to y 11, with darker
				// lines offset by one pixel.
				int x = (w / 2) - (THUMBLINE_SIZE / 2);
				int y = (h / 2) - (THUMBLINE_SIZE / 2) - 1;
				int y2 = 4 + THUMBLINE_SIZE - 1;
				g.drawLine(x, y, x, y2);
				g.drawLine(x + 2, y, x + 2, y2);
				g.drawLine(x + 4, y, x + 4, y2);
				g.drawLine(x + 6, y, x + 6, y2);
				g.setColor(IxrabexColor.blueTrim.darker());
				g.drawLine(x + 1, y + 1, x + 1, y2 + 1);
				g.drawLine(x + 3, y + 1, x + 3, y2 + 1);
				g.drawLine(x + 5, y + 1, x + 5, y2 + 1);
				g.drawLine(x + 7, y + 1, x + 7, y2 + 1);
			}
		}
		// Undoes the earlier translation and restores the caller's color.
		g2.translate(-thumbBounds.x, -thumbBounds.y);
		g.setColor(oldColor);
	}
}
