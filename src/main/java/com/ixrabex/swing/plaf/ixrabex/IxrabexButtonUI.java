package com.ixrabex.swing.plaf.ixrabex;

import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.RoundRectangle2D;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalButtonUI;

public class IxrabexButtonUI extends MetalButtonUI implements IxrabexColor {
   private static final IxrabexButtonUI buttonUI = new IxrabexButtonUI();
   private RoundRectangle2D.Float shape;
   private int arcWidth;
   private int arcHeight;

   public static ComponentUI createUI(JComponent c) {
      return buttonUI;
   }

   public void installDefaults(AbstractButton b) {
      super.installDefaults(b);
      b.setRolloverEnabled(true);

      arcWidth = UIManager.getInt("Button.arcWidth");
      arcHeight = UIManager.getInt("Button.arcHeight");
      shape = new RoundRectangle2D.Float();
}

   public boolean contains(JComponent c, int x, int y) {
      shape.setRoundRect(0, 0, c.getWidth() - 1, c.getHeight() - 1,
                         arcWidth, arcHeight);
      return shape.contains(x,y);
   }

   public Dimension getPreferredSize(JComponent c) {
      Dimension dim = super.getPreferredSize(c);

      Icon buttonIcon = ((AbstractButton) c).getIcon();

      // buttons with 16 px icons are made 2 px lower
      if(buttonIcon != null) {
         if(buttonIcon.getIconHeight() == 16) {
            dim.height -= 2;
         }
      }

      return dim;
   }

   /**
    * Paints a solid background
    */
   protected void paintButtonPressed(Graphics g, AbstractButton b) {
      if (b.isContentAreaFilled()) {
         IxrabexGraphicsUtils.setAntiAlias(g, true);
         g.setColor(lightBlue);
         g.fillRoundRect(0, 0, b.getWidth()-1, b.getHeight()-1, arcWidth, arcHeight);
         IxrabexGraphicsUtils.setAntiAlias(g, false);
      }
   }

   public void update(Graphics g, JComponent c) {

      if (c.isOpaque()) {
         fillOval(g, c);
      }
      paint(g, c);
   }

   // fills the parent background and the rounded button background
   private void fillOval(Graphics g, JComponent c) {
      int x = 0;
      int y = 0;
      int w = c.getWidth() - 1;
      int h = c.getHeight() - 1;
      Graphics2D g2 = (Graphics2D) g;

      if (c.getParent() != null) {
         g2.setColor(c.getParent().getBackground());
         g2.fillRect(x, y, w + 1, h + 1);
      } else {
         g2.clearRect(x, y, w + 1, h + 1);
      }

      IxrabexGraphicsUtils.setAntiAlias(g, true);
      if (c.isEnabled()) {
         GradientPaint gp = new GradientPaint(w/2, y, whiteBlue,
                                              w/2, h, lightBlue);
         g2.setPaint(gp);
         g2.fillRoundRect(x, y, w, h, arcWidth, arcHeight);
      } else {
         g2.setColor(whiteBlue);
         g2.fillRoundRect(x + 2, y + 2, w - 2, h - 2, arcWidth, arcHeight);
      }
      IxrabexGraphicsUtils.setAntiAlias(g, false);
   }

   /**
    * Focus is not painted.
    */
   protected void paintFocus(Graphics g, AbstractButton b, Rectangle viewRect,
                             Rectangle iconRect, Rectangle textRect) {
   }
}
