package com.ixrabex.swing;

import com.ixrabex.swing.plaf.ixrabex.IxrabexColor;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * A sunken status bar border, with an optional drag handle
 * in its bottom right corner.
 *
 */
public final class StatusBarBorder extends AbstractBorder {

    /**
     * Shared by all instances. getBorderInsets(Component) returns this object itself, so any
     * change to it affects every status bar.
     */
    private static final Insets insets = new Insets(2, 2, 2, 2);

    /** Flag that indicates if the drag handle should be shown. */
    private boolean paintDragHandle;


    public StatusBarBorder() { this(false); }


    public StatusBarBorder(boolean paintDragHandle) {
        this.paintDragHandle = paintDragHandle;
    }


    /**
     * Paints the border for the specified component with the
     * specified position and size.
     * @param c the component for which this border is being painted
     * @param g the paint graphics
     * @param x the x position of the painted border
     * @param y the y position of the painted border
     * @param width the width of the painted border
     * @param height the height of the painted border
     */
    public void paintBorder(
            Component c, Graphics g, int x, int y, int width, int height) {

        // Width and height become far-edge coordinates; for x = 0 and width = 100 the lines span 1
        // to 98, leaving one pixel free on each side. The right and bottom lines assume x and y
        // are 0.
        x+=1; y+=1; width-=2; height-=2;

        g.setColor(IxrabexColor.grayBlue);
        g.drawLine(x, y,   x, height);      // left
        g.drawLine(x, y,   width, y);       // top

        g.setColor(IxrabexColor.softWhite);
        g.drawLine(width, y,   width, height);  // right
        g.drawLine(x, height,  width, height);  // bottom

        // Add the draghandle thing.
        if (paintDragHandle) {
            int d = 12;

            // fill
            g.setColor(c.getBackground());
            g.drawLine(width-d, height, width, height);
            g.drawLine(width, height-d, width, height);

            // Moves one pixel inward so the ridges sit inside the border lines.
            width-=1; height-=1; d-=1;

            // Three ridges, each a white diagonal followed by two gray-blue ones; the lengths run
            // 11, 10, 9, then 7, 6, 5, then 3, 2, 1.
            for (int i = 0; i < 3; ++i) {
                g.setColor(IxrabexColor.white);
                g.drawLine(width-d, height, width, height-d);
                g.setColor(IxrabexColor.grayBlue);
                // The predecrement runs before height - d is evaluated, so both ends of the line
                // use the new d.
                g.drawLine(width-(--d), height, width, height-d);
                g.drawLine(width-(--d), height, width, height-d);
                d -= 2;
            }
        }
    }


    /**
     * Returns the shared insets of this border.
     *
     * @param c the component for which this border insets value applies
     */
    public Insets getBorderInsets(Component c) {
        return insets;
    }


    /**
     * Reinitialize the insets parameter with this Border's current Insets.
     * Return the reinitialized Insets parameter.  Does not create a
     * new Insets.
     *
     * @param c the component for which this border insets value applies
     * @param insets the Insets object to be reinitialized
     */
    public Insets getBorderInsets(Component c, Insets insets) {
        insets.top    = StatusBarBorder.insets.top;
        insets.left   = StatusBarBorder.insets.left;
        insets.bottom = StatusBarBorder.insets.bottom;
        insets.right  = StatusBarBorder.insets.right;
        return(insets);
    }
}
