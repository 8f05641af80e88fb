/*
 * Draws popup menu separators as a single-pixel line in three colour segments that continue the
 * menus' west trim, using one delegate instance shared by all separators.
 */
package com.ixrabex.swing.plaf.ixrabex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSeparatorUI;

public class IxrabexPopupMenuSeparatorUI extends BasicSeparatorUI implements IxrabexColor {
    /**
     * Sharing works because the instance holds only values read from the defaults table, with no
     * per-component state. The constructor reads those values when the class is initialised.
     */
    private final static ComponentUI componentUI = new IxrabexPopupMenuSeparatorUI();
    private static final Dimension SIZE = new Dimension(0, 1);

    private int westTrimWidth;
    private Color background;
    private Color westBackground;

    public IxrabexPopupMenuSeparatorUI() {
        installDefaults();
    }

    public static ComponentUI createUI(JComponent c) {
        return componentUI;
    }

    /**
     * UIManager.getInt returns 0 when the key is absent, which would make the light-blue segment
     * zero-length.
     */
    public void installDefaults() {

        westTrimWidth = UIManager.getInt("MenuItem.westTrimWidth");
        background = whiteBlue;
        westBackground = lightBlue;
    }

    /**
     * With a trim of 25, the line is light blue from 0 to 25, whiteBlue from 25 to 30, and darker
     * light blue from 30 to the component width.
     */
    public void paint(Graphics g, JComponent c) {

        g.setColor(westBackground);
        g.drawLine(0, 0, westTrimWidth, 0);
        g.setColor(background);
        g.drawLine(westTrimWidth, 0, westTrimWidth + 5, 0);
        g.setColor(westBackground.darker());
        g.drawLine(westTrimWidth + 5, 0, c.getWidth(), 0);
    }

    /**
     * Height is one pixel, and width 0 leaves the width to the popup's layout.
     */
    public Dimension getPreferredSize(JComponent c) {
        return SIZE;
    }

}
