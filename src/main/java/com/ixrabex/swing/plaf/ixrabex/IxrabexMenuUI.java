/*
 * Paints JMenu in two modes, chosen at paint time by the parent. A menu directly on a JMenuBar
 * draws its own background, with a vertical blue gradient on rollover and a fixed height of 20.
 * Any other menu is painted like an item through IxrabexMenuUtil. installListeners adds a mouse
 * listener that sets the model's rollover flag for every menu. paintMenuItem removes that listener
 * the first time it paints a menu that is not on a menu bar.
 */
package com.ixrabex.swing.plaf.ixrabex;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicMenuUI;

public class IxrabexMenuUI extends BasicMenuUI {

    private boolean isSubMenu;
    
    private int westTrimWidth;
    private Color rolloverBackground;
    private Color selectionBorder;
    private MouseListener topLevelRolloverListener;
    private static final Color gradientWhite = new Color(255, 255, 255, 25);

    public static ComponentUI createUI(JComponent x) {
        return new IxrabexMenuUI();
    }

    /**
     * Super runs first so menuItem is set and Basic's colours are installed. selectionBackground
     * is Basic's protected field, replaced here with the menu item colour so menus and items share
     * one highlight colour.
     */
    protected void installDefaults() {
        super.installDefaults();
        menuItem.setRolloverEnabled(true);
        westTrimWidth = UIManager.getInt("MenuItem.westTrimWidth");
        rolloverBackground = UIManager.getColor("Menu.rolloverBackground");
        selectionBorder = UIManager.getColor("MenuItem.selectionBorder");
        selectionBackground = UIManager.getColor("MenuItem.selectionBackground");
    }

    /**
     * Only a parent that is a JMenuBar counts. A menu inside a JPopupMenu, or anywhere else, is
     * treated as not top-level.
     */
    private static boolean isTopLevel(Component c) {
        return (c.getParent() instanceof JMenuBar);
    }

    protected void paintMenuItem(Graphics g, JComponent c, Icon checkIcon, Icon arrowIcon, Color background,
                                 Color foreground, int defaultTextIconGap) {

        // Checked while painting because the parent is only known once the menu is in a hierarchy.
        // Clearing the field makes the removal happen once.
        if (!isTopLevel(c) && topLevelRolloverListener != null) {
            menuItem.removeMouseListener(topLevelRolloverListener);
            topLevelRolloverListener = null;
        }

        // Top-level menus skip the selection oval, because paintBackground already draws their
        // selected look.
        super.paintMenuItem(g, c, checkIcon, arrowIcon, background, foreground, IxrabexMenuUtil
            .getMenuTextIconGap((JMenuItem) c, defaultTextIconGap));
        if (!isTopLevel(c) && IxrabexMenuUtil.shouldPaintMenuSelected(menuItem))
            IxrabexMenuUtil.paintMenuSelected(g, menuItem, selectionBackground, selectionBorder);
    }

    /**
     * Width always comes from Basic. A top-level menu keeps it with height forced to 20, and any
     * other menu gets IxrabexMenuUtil's +30 width and height 22.
     */
    protected Dimension getPreferredMenuItemSize(JComponent c, Icon checkIcon, Icon arrowIcon, int defaultTextIconGap) {
        Dimension d = super.getPreferredMenuItemSize(c, checkIcon, arrowIcon, defaultTextIconGap);
        if (!isTopLevel(c)) {
            return IxrabexMenuUtil.getPreferredMenuItemSize(d);
        } else {
            d.height = 20;
            return d;
        }
    }

    protected void paintText(Graphics g, JMenuItem menuItem, Rectangle textRect, String text) {
        if (!isTopLevel(menuItem))
            IxrabexMenuUtil.adjustTextPosition(menuItem, textRect);
        super.paintText(g, menuItem, textRect, text);
    }

    /**
     * A non-opaque menu paints no background in either mode.
     */
    protected void paintBackground(Graphics g, JMenuItem menuItem, Color bgColor) {

        if (!menuItem.isOpaque()) {
            return;
        }
        if (!isTopLevel(menuItem)) {
            IxrabexMenuUtil.paintMenuBackground(g, menuItem);
        } else {
            // Top-level path: fill with the menu's own background, then overlay the selected or
            // rollover look.
            int menuWidth = menuItem.getWidth();
            int menuHeight = menuItem.getHeight();
            Color oldColor = g.getColor();
            ButtonModel model = menuItem.getModel();
            Color newColor = menuItem.getBackground();
            g.setColor(newColor);
            g.fillRect(0, 0, menuWidth, menuHeight);

            // With westTrimWidth 25 and width 60, the MenuItem.background fill starts at x 26 and
            // is 35 wide, from the border's top inset down. This path needs the menu to have a
            // border. Menus no wider than the trim are filled entirely with the icon background.
            if (model.isSelected() || model.isArmed()) {
                if (menuWidth > westTrimWidth) {
                    Insets i = menuItem.getBorder().getBorderInsets(menuItem);
                    g.setColor(UIManager.getColor("MenuItem.background"));
                    g.fillRect(westTrimWidth + 1, i.top, menuWidth - westTrimWidth, menuHeight - 1);
                } else {
                    g.setColor(UIManager.getColor("MenuItem.iconBackground"));
                    g.fillRect(0, 0, menuWidth, menuHeight);
                }
            } else if (model.isRollover()) {
                ((Graphics2D)g).setPaint(new GradientPaint(menuWidth/2, 0, IxrabexColor.transparent, menuWidth/2, menuHeight,
                        IxrabexColor.transparentBlue));
                g.fillRect(1, 1, menuWidth - 3, menuHeight - 3);
            }

            // Setting a colour on a Graphics2D also replaces the gradient paint, so this restores
            // both.
            g.setColor(oldColor);
        }
    }


    /**
     * Keeps a reference to the listener so paintMenuItem can detach it from menus found outside a
     * menu bar.
     */
    public void installListeners() {
        super.installListeners();

        menuItem.addMouseListener(topLevelRolloverListener = new TopLevelRolloverListener());
    }

    /**
     * Sets the model's rollover flag directly on enter and exit, which drives the gradient branch
     * in paintBackground.
     */
    protected class TopLevelRolloverListener extends MouseAdapter {
        public void mouseEntered(MouseEvent e) {
            menuItem.getModel().setRollover(true);
        }

        public void mouseExited(MouseEvent e) {
            menuItem.getModel().setRollover(false);
        }
    }

}
