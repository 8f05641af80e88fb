package com.ixrabex.swing.plaf.ixrabex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSeparatorUI;

/**
 * <p>
 * Ixrabex themed popup menu separator.
 * </p>
 * 
 */
public class IxrabexPopupMenuSeparatorUI extends BasicSeparatorUI implements IxrabexColor
{
	/***************************************************************************
	 * STATIC FIELDS
	 **************************************************************************/

	private static final ComponentUI componentUI = new IxrabexPopupMenuSeparatorUI();
	/**
	 * Used by getPreferredSize() to obtain the size of the separator.
	 */
	private final static Dimension SIZE = new Dimension(0, 1);

	/***************************************************************************
	 * FIELDS
	 **************************************************************************/

	private int westTrimWidth;
	/** Color of the main body of the separator. */
	private Color background;
	/** Color of the west part that usually overlays the icon area. */
	private Color westBackground;

	/***************************************************************************
	 * CONSTRUCTORS
	 **************************************************************************/

	/**
	 * Constructs an <CODE>IxrabexPopupMenuSeparatorUI</CODE> instance.
	 */
	public IxrabexPopupMenuSeparatorUI()
	{
		installDefaults();
	}

	/***************************************************************************
	 * STATIC METHODS
	 **************************************************************************/

	public static ComponentUI createUI(JComponent x)
	{
		// Every separator shares this one instance, so the colours and trim width are read once,
		// when the class loads, and later UIManager changes do not reach it.
		return componentUI;
	}

	/***************************************************************************
	 * METHODS
	 **************************************************************************/

	/**
	 * Installs defaults for this UI delegate.
	 */
	public void installDefaults()
	{
		// UIManager.getInt returns 0 when the key is missing or not an Integer. In that case the
		// west segment has zero length and the line starts at the body colour.
		westTrimWidth = UIManager.getInt("MenuItem.westTrimWidth");
		background = IxrabexColor.whiteBlue;
		westBackground = IxrabexColor.lightBlue;
	}

	/**
	 * Draws the separator.
	 */
	public void paint(Graphics g, JComponent c)
	{
		// Three segments on row 0: the west trim, a 5 px body gap, then a darker run to the full
		// width. Example: trim 24, width 200 gives 0-24 west, 24-29 body, 29-200 darker.
		g.setColor(westBackground);
		g.drawLine(0, 0, westTrimWidth, 0);
		g.setColor(background);
		g.drawLine(westTrimWidth, 0, westTrimWidth + 5, 0);
		g.setColor(westBackground.darker());
		g.drawLine(westTrimWidth + 5, 0, c.getWidth(), 0);
	}

	/**
	 * Returns size of the separator.
	 */
	public Dimension getPreferredSize(JComponent c)
	{
		// One pixel high. A width of 0 leaves the horizontal size to the menu layout.
		return SIZE;
	}
}
