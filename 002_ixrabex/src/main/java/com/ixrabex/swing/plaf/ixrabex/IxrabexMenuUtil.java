/*
 * Holds the shared painting and sizing rules for menu items and submenus: a 25-pixel light blue
 * column on the left, text starting at x 30, rows 22 pixels high and 30 pixels wider than Basic's
 * size, and a selection oval over armed items.
 */
package com.ixrabex.swing.plaf.ixrabex;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;

public class IxrabexMenuUtil implements IxrabexColor
{
	static final int WEST_TRIM_WIDTH = 25;


    /**
     * A JMenu whose parent is a popup is a submenu, and its row uses the MenuItem background
     * instead of the menu's own.
     */
    static boolean isSubMenu(Component c)
    {
		return (c instanceof JMenu && (c.getParent() instanceof JPopupMenu));
	}

	static void paintMenuBackground(Graphics g, JMenuItem menuItem)
	{
        if (menuItem.isOpaque())
        {
        	Color saveColor = g.getColor();
		    int menuHeight = menuItem.getHeight();
            g.setColor(isSubMenu(menuItem) ? UIManager.getColor("MenuItem.background") : menuItem.getBackground());
        	g.fillRect(0,0,menuItem.getWidth(),menuHeight);

            g.setColor(lightBlue);
            g.fillRect(0,0, WEST_TRIM_WIDTH, menuHeight);
			g.setColor(saveColor);
		}
	}


	static Dimension getPreferredMenuItemSize(Dimension d)
	{
		// Changes and returns the same Dimension; e.g. Basic's 80 by 18 becomes 110 by 22.
		d.width += 30;
		d.height = 22;
        return d;
	}

	public static void paintMenuSelected(Graphics g, JComponent menuItem)
	{
		paintMenuSelected(g, menuItem, transparentOrange, darkBlue);
	}

 	static void paintMenuSelected(Graphics g, JComponent menuItem, Color background, Color border)
	{
		IxrabexGraphicsUtils.paintSelectionOval(g, menuItem, 1, 1, menuItem.getWidth()-3, menuItem.getHeight()-3);
	}


	/**
	 * Wider icons get smaller gaps: width 20 gives 0, 14 gives 2, 10 gives 3, and 8 or less gives
	 * 4. With no icon, the caller's gap is kept.
	 */
	static int getMenuTextIconGap(JMenuItem menuItem, int defaultGap)
	{
		Icon icon = menuItem.getIcon();
		if(icon != null)
        {
            int iconWidth = icon.getIconWidth();
            if(iconWidth > 16)
				defaultGap = 0;
            else if(iconWidth > 12 && iconWidth <= 16)
                defaultGap = 2;
            else if(iconWidth > 8 && iconWidth <= 12)
                defaultGap = 3;
            else
                defaultGap = 4;
        }

        return defaultGap;
	}

	static void adjustTextPosition(JMenuItem menuItem, Rectangle textRect)
	{
		// Sets x only, placing text 5 pixels to the right of the 25-pixel column whatever icon was
		// laid out.
		textRect.x = 30;

	}

	/**
	 * True for opaque items that are armed, and for opaque JMenu headers that are selected, which
	 * is the case while their popup is open.
	 */
	static boolean shouldPaintMenuSelected(JMenuItem menuItem)
	{
		ButtonModel model = menuItem.getModel();
		return (menuItem.isOpaque() &&
				(model.isArmed() || (menuItem instanceof JMenu && model.isSelected())));
	}


}
