/*
 * Groups the static helpers shared by IxrabexMenuItemUI and IxrabexMenuUI so plain items and
 * nested menus get the same look. The look is a light-blue west trim strip behind the icons, a row
 * 22 pixels high, text starting at x 30, an icon-text gap chosen from the icon width, and a
 * selection oval. The helpers keep no state and read only the component, its model and the
 * defaults table.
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

public class IxrabexMenuUtil implements IxrabexColor {

    /**
     * Must equal the "MenuItem.westTrimWidth" default, which the menu and separator delegates use
     * for the same strip.
     */
    static final int WEST_TRIM_WIDTH = 25;

    /**
     * A menu counts as a submenu only when it sits inside a popup menu.
     */
    static boolean isSubMenu(Component c) {
        return (c instanceof JMenu && c.getParent() instanceof JPopupMenu);
    }

    /**
     * Submenus are filled with MenuItem.background so they match neighbouring items. Anything else
     * uses its own background. The first 25 pixels are then painted light blue for the trim.
     */
    static void paintMenuBackground(Graphics g, JMenuItem menuItem) {
        if (!menuItem.isOpaque()) {
            return;
        }
        Color oldColor = g.getColor();
        int menuHeight = menuItem.getHeight();

        if (isSubMenu(menuItem)) {
            g.setColor(UIManager.getColor("MenuItem.background"));
            g.fillRect(0, 0, menuItem.getWidth(), menuHeight);
        } else {
            g.setColor(menuItem.getBackground());
            g.fillRect(0, 0, menuItem.getWidth(), menuHeight);
        }
        g.setColor(lightBlue);
        g.fillRect(0, 0, WEST_TRIM_WIDTH, menuHeight);
        g.setColor(oldColor);
    }

    /**
     * Changes the passed Dimension in place and returns it. Width grows by 30 (the 25 trim plus
     * 5), and height is fixed at 22 whatever the font.
     */
    static Dimension getPreferredMenuItemSize(Dimension d) {

        d.width += (WEST_TRIM_WIDTH + 5);

        d.height = 22;
        return d;
    }

    public static void paintMenuSelected(Graphics g, JComponent component) {
        paintMenuSelected(g, component, transparentOrange, IxrabexColor.darkBlue);
    }

    /**
     * The highlight is an oval inset by 1 pixel, with width and height 3 less than the
     * component's.
     */
    static void paintMenuSelected(Graphics g, JComponent c, Color selectionBackground, Color selectionBorder) {
        IxrabexGraphicsUtils.paintSelectionOval(g, c, 1, 1, c.getWidth() - 3, c.getHeight() - 3);
    }
    
    /**
     * With an icon, the gap depends only on its width: over 16 gives 0, 13 to 16 gives 2, 9 to 12
     * gives 3, and 8 or less gives 4. A 16-pixel icon thus gets 2. With no icon the default is
     * returned.
     */
    static int getMenuTextIconGap(JMenuItem m, int defaultIconTextGap) {

        Icon ic = m.getIcon();
        int retIcTxtGap = defaultIconTextGap;
        if (ic != null) {
            int icWt = ic.getIconWidth();
            if (icWt > 16)
                retIcTxtGap = 0;
            else if (icWt > 12 && icWt <= 16)
                retIcTxtGap = 2;
            else if (icWt > 8 && icWt <= 12)
                retIcTxtGap = 3;
            else
                retIcTxtGap = 4;
        }
        return retIcTxtGap;
    }

    /**
     * x 30 equals the 25-pixel trim plus 5, so every row's text starts in the same column.
     */
    static void adjustTextPosition(JMenuItem m, Rectangle r) {
        r.x = 30;
    }

    /**
     * Non-opaque components never get the highlight. Otherwise an armed item qualifies, or a JMenu
     * whose model is selected, meaning its popup is open.
     */
    static boolean shouldPaintMenuSelected(JMenuItem m) {
        ButtonModel model = m.getModel();
        return m.isOpaque() && (model.isArmed() || (m instanceof JMenu && model.isSelected()));
    }
}
