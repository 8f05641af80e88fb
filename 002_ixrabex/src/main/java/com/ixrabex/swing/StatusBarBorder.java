/*
 * Border with fixed 2-pixel insets that paints a one-pixel etched frame: grayBlue on the top and
 * left, softWhite on the bottom and right. It can also paint a grip of three groups of diagonal
 * lines in the bottom-right corner. With x=y=0 on a 100x20 component, the frame runs from (1,1) to
 * (98,18).
 */
package com.ixrabex.swing;

import com.ixrabex.swing.plaf.ixrabex.IxrabexColor;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

public final class StatusBarBorder extends AbstractBorder {

  /**
   * This single Insets object is returned to every caller of getBorderInsets(Component), so
   * callers must not change it.
   */
  private static final Insets insets = new Insets(2, 2, 2, 2);

  private boolean paintDragHandle;

  public StatusBarBorder() {
    this(false);
  }

  public StatusBarBorder(boolean dragHandle) {
    paintDragHandle = dragHandle;
  }

  public void paintBorder(Component c,
                          Graphics g,
                          int x,
                          int y,
                          int width,
                          int height) {

    x++;
    y++;
    width -= 2;
    height -= 2;

    g.setColor(IxrabexColor.grayBlue);
    g.drawLine(x, y, x, height);
    g.drawLine(x, y, width, y);

    g.setColor(IxrabexColor.softWhite);
    g.drawLine(width, y, width, height);
    g.drawLine(x, height, width, height);

    if(paintDragHandle) {

      //draw drag handle

      final int HANDLE_SIZE = 12;
      // The last 12 pixels of the bottom and right edges are first painted in the component's
      // background colour, which leaves the grip free of the frame.
      g.setColor(c.getBackground());
      g.drawLine(width - HANDLE_SIZE, height, width, height);
      g.drawLine(width, height - HANDLE_SIZE, width, height);

      width--;
      height--;

      int insetAmt = HANDLE_SIZE - 1;

      // The offset starts at 11, and each pass draws a white line and then two grayBlue lines one
      // pixel apart before skipping 2. The three passes draw at offsets 11, 10 and 9, then 7, 6
      // and 5, then 3, 2 and 1. Each line runs from (width-offset, height) to (width,
      // height-offset).
      for(int i = 0; i < 3; i++) {

        g.setColor(IxrabexColor.white);
        g.drawLine(width -  insetAmt, height, width, height - insetAmt);

        g.setColor(IxrabexColor.grayBlue);
        insetAmt--;
        g.drawLine(width - insetAmt, height, width, height - insetAmt);

        insetAmt--;
        g.drawLine(width - insetAmt, height, width, height - insetAmt);

        insetAmt -= 2;
      }

    }
  }

  public Insets getBorderInsets(Component c) {
    return insets;
  }

  /**
   * Fills the caller's Insets rather than allocating, and returns that same object.
   */
  public Insets getBorderInsets(Component c, Insets newInsets) {

    newInsets.top = StatusBarBorder.insets.top;
    newInsets.left = StatusBarBorder.insets.left;
    newInsets.bottom = StatusBarBorder.insets.bottom;
    newInsets.right = StatusBarBorder.insets.right;

    return newInsets;
  }


}
