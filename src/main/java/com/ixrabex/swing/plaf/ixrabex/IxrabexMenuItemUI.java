/*
 * Paints JMenuItem rows with Basic's layout and text drawing, while IxrabexMenuUtil supplies the
 * background with its west trim strip, the preferred size, the text x position, the icon-text gap
 * and the selection highlight. As a result, plain items line up with submenus painted by
 * IxrabexMenuUI.
 */
package com.ixrabex.swing.plaf.ixrabex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicMenuItemUI;

public class IxrabexMenuItemUI extends BasicMenuItemUI implements IxrabexColor {

    private Color selectionBorder;

    /**
     * Returns a new instance per component because Basic keeps the installed item in the menuItem
     * field.
     */
    public static ComponentUI createUI(JComponent c) {
        return new IxrabexMenuItemUI();
    }

    /**
     * Clears the border after super installs it, so the only frame around an item comes from the
     * selection highlight.
     */
    public void installDefaults() {
        super.installDefaults();
        menuItem.setBorder(null);
        menuItem.setBorderPainted(false);

        selectionBorder = UIManager.getColor("MenuItem.selectionBorder");
    }

    protected void paintMenuItem(Graphics g, JComponent c, Icon checkIcon, Icon arrowIcon, Color background,
                                 Color foreground, int defaultTextIconGap) {

        // The gap passed to Basic depends on the icon width, so wide icons sit closer to the fixed
        // text column.
        super.paintMenuItem(g, c, checkIcon, arrowIcon, background, foreground, IxrabexMenuUtil
                .getMenuTextIconGap((JMenuItem) c, defaultTextIconGap));

        // Painted after super so the highlight lies over the already drawn row, and only when the
        // item is opaque and armed.
        if (IxrabexMenuUtil.shouldPaintMenuSelected(menuItem))
            IxrabexMenuUtil.paintMenuSelected(g, menuItem, selectionBackground, selectionBorder);
    }

    /**
     * bgColor is ignored, and the colours come from IxrabexMenuUtil and the defaults table.
     */
    protected void paintBackground(Graphics g, JMenuItem menuItem, Color bgColor) {
        IxrabexMenuUtil.paintMenuBackground(g, menuItem);
    }

    protected Dimension getPreferredMenuItemSize(JComponent c, Icon checkIcon, Icon arrowIcon, int defaultTextIconGap) {

        return IxrabexMenuUtil.getPreferredMenuItemSize(super.getPreferredMenuItemSize(c, checkIcon, arrowIcon,
                defaultTextIconGap));
    }

    /**
     * The text rectangle's x is moved to 30 before Basic draws the text, whatever layout Basic
     * computed.
     */
    protected void paintText(Graphics g, JMenuItem menuItem, Rectangle textRect, String text) {
        IxrabexMenuUtil.adjustTextPosition(menuItem, textRect);
        super.paintText(g, menuItem, textRect, text);
    }
}
