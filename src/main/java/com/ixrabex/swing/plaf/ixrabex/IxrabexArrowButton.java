package com.ixrabex.swing.plaf.ixrabex;

import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.ButtonModel;
import javax.swing.SwingConstants;
import javax.swing.plaf.ButtonUI;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * A simple utility class that creates the same type of button that
 * may used as a sub component for other components, e.g. JComboBox.
 *
 */
public class IxrabexArrowButton extends BasicArrowButton implements IxrabexColor  {

   private static final ButtonUI buttonUI = new BasicButtonUI();

   public IxrabexArrowButton(int direction) {
      super(direction);
      setRolloverEnabled(true);
   }

   public void updateUI() {
      setUI(buttonUI);
      setBorder(null);
   }

   /**
    * Paints the button
    */
   public void paint(Graphics g) {
      Dimension size = getSize();
      int x = size.width - 1;
      int y = size.height - 1;      
      ButtonModel model = getModel();
      boolean pressed = model.isPressed();
      Graphics2D g2d = (Graphics2D) g;

      g2d.clearRect(0, 0, x + 1, y + 1);
      g2d.setColor(blueTrim.darker());
      IxrabexGraphicsUtils.setAntiAlias(g, true);
      g2d.drawRoundRect(0, 0, x, y, 4, 4);
      IxrabexGraphicsUtils.setAntiAlias(g, false);
      g2d.setColor(white);
      g2d.drawRect(1, 1, x - 2, y - 2);
      if (pressed) {
         paintButtonPressed(g2d, x, y);
      } else {
         GradientPaint gp =
             new GradientPaint(x/2, 0, whiteBlue, x/2, y, lightBlue);
         g2d.setPaint(gp);
      }
      g2d.fillRect(2, 2, x - 3, y - 3);
      paintArrows(g2d, x, y);
   }

   protected void paintButtonPressed(Graphics2D g2d, int w, int h) {
      GradientPaint gp =
         new GradientPaint(w/2, 0, lightBlue,
                           w/2, h-2, white);
      g2d.setPaint(gp);
   }

   protected void paintArrows(Graphics2D g2d, int w, int h) {
      g2d.setColor(darkBlue);
      if (direction == SwingConstants.SOUTH) {
         // south edge
         g2d.drawLine(4, h/2, w/2, h - 4);
         g2d.drawLine(w - 4, h/2, w/2, h - 4);
         // add middle shading to arrow
         g2d.drawLine(5, h/2, w/2, h - 5);
         g2d.drawLine(w - 5, h/2, w/2, h - 5);
      } else if (direction == SwingConstants.NORTH) {
         // north edge
         g2d.translate(0, 2);
         g2d.drawLine(4, h/2, w/2, 3);
         g2d.drawLine(w/2, 3, w - 4, h/2);
         // add middle shading to arrow
         g2d.drawLine(5, h/2, w/2, 4);
         g2d.drawLine(w/2, 4, w - 5, h/2);
         g2d.translate(0,-2);
      } else if (direction == SwingConstants.EAST) {
         // east arrow
         g2d.drawLine(w/2,4, w - 4, h/2);
         g2d.drawLine(w - 4, h/2, w/2, h - 4);
         // add middle shading to arrow
         g2d.drawLine(w/2, 5, w - 5, h/2);
         g2d.drawLine(w - 5, h/2, w/2, h - 5);
      } else if (direction == SwingConstants.WEST) {
         // west arrow
         int dx = w/2 + 1;
         g2d.drawLine(4, h/2, dx, 4);
         g2d.drawLine(4, h/2, dx, h - 4);
         // add middle shading to arrow
         g2d.drawLine(5, h/2, dx, 5);
         g2d.drawLine(5, h/2, dx, h - 5);
      }      
   }
}
