package com.ixrabex.swing.plaf.ixrabex;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicBorders;

/**
 * Each getter makes its border on first call and returns that same instance afterwards.
 */
public final class IxrabexBorders implements IxrabexColor {

   // single instances of common borders
   private static Border scrollPaneBorder;
   private static Border menuBorder;
   private static Border menuBarBorder;
   // buttons
   private static Border buttonBorder;
   private static Border popupMenuBorder;
   private static Border simpleButtonBorder;

   public static Border getScrollPaneBorder() {
      if (scrollPaneBorder == null) {
         scrollPaneBorder = new IxrabexRoundedBorder();
      }
      return scrollPaneBorder;
   }

   public static Border getSimpleButtonBorder() {
      if (simpleButtonBorder == null) {
         // Raised bevel with a light gray highlight and dark gray shadow, around the button's
         // margin.
         Border raisedBorder =
            new BevelBorder(BevelBorder.RAISED, lightGray, darkGray);
         simpleButtonBorder = BorderFactory.createCompoundBorder(raisedBorder,
                                       new BasicBorders.MarginBorder());
      }
      return simpleButtonBorder;
   }

   public static Border getButtonBorder() {
      if (buttonBorder == null) {
         // A UIResource, so a look and feel change may replace it; the MarginBorder adds the
         // button's margin inside the drawn edge.
         buttonBorder =
            new BorderUIResource.CompoundBorderUIResource(new ButtonBorder(),
                                         new BasicBorders.MarginBorder());
      }
      return buttonBorder;
   }

   public static Border getPopupMenuBorder() {
      if (popupMenuBorder == null) {
         popupMenuBorder = new PopupMenuBorder();
      }
      return popupMenuBorder;
   }

   public static Border getMenuBorder() {
      if (menuBorder == null) {
         menuBorder = new MenuBorder();
      }
      return menuBorder;
   }

   public static Border getMenuBarBorder() {
      if (menuBarBorder == null) {
         menuBarBorder = new MenuBarBorder();
      }
      return menuBarBorder;
   }

   /**
    * Button Border
    */
   public static class ButtonBorder extends AbstractBorder implements UIResource {

      /**
       * Fixed 3 pixel insets on every side, one object shared by all instances.
       */
      protected static Insets borderInsets = new Insets(3, 3, 3, 3);

      public void paintBorder(Component c, Graphics g, int x, int y, int w,
                              int h) {
         AbstractButton b = (AbstractButton) c;
         ButtonModel model = b.getModel();

         if (model.isEnabled()) {
            boolean isPressed = model.isPressed() && model.isArmed();
            boolean isDefault = (b instanceof JButton &&
                                 ((JButton)b).isDefaultButton());
            Color trimColor = null;
            Color fillColor = null;

            // First state that holds picks the colours: pressed, then default button, then
            // rollover, then focus, else normal.
            if ((isPressed && isDefault) || isPressed) {
               trimColor = IxrabexColor.blueTrim;
               fillColor = IxrabexColor.whiteBlue;
            } else if (isDefault) {
               trimColor = IxrabexColor.lightGray;
               fillColor = IxrabexColor.darkGray.darker();
            } else if (model.isRollover()) {
               trimColor = IxrabexColor.lightOrange;
               fillColor = IxrabexColor.darkOrange;
            } else if (b.hasFocus() && b.isFocusPainted()) {
               trimColor = IxrabexColor.lightBlue;
               fillColor = IxrabexColor.mediumBlue;
            } else {
               trimColor = IxrabexColor.whiteBlue;
               fillColor = IxrabexColor.blueTrim;
            }
            IxrabexGraphicsUtils.drawButtonBorder(c, g, trimColor, fillColor);

         } else { // disabled state

            // Disabled buttons get a single dark gray outline instead of the two-colour border.
            int arc_width = UIManager.getInt("Button.arcWidth");
            int arc_height = UIManager.getInt("Button.arcWidth");

            IxrabexGraphicsUtils.setAntiAlias(g, true);
            g.setColor(IxrabexColor.darkGray);
            g.drawRoundRect(1, 1, w-2, h-2, arc_width, arc_height);
            IxrabexGraphicsUtils.setAntiAlias(g, false);
         }
      }

      /**
       * Returns the shared Insets itself, so callers must not change it; the two-argument form
       * copies the values instead.
       */
      public Insets getBorderInsets(Component c)       {
         return borderInsets;
      }

      public Insets getBorderInsets(Component c, Insets insets) {
         insets.top = borderInsets.top;
         insets.left = borderInsets.left;
         insets.bottom = borderInsets.bottom;
         insets.right = borderInsets.right;
         return insets;
      }
   }

   /**
    * One pixel dark blue frame. For the popup of a top-level menu, the top edge along the menu's
    * width is drawn in a pale colour so popup and menu look joined.
    */
   public static class PopupMenuBorder extends AbstractBorder implements UIResource {

      int westTrimWidth;

      public PopupMenuBorder() {
         // Read once when the border is made; later changes to the default are not seen.
         westTrimWidth = UIManager.getInt("MenuItem.westTrimWidth");
      }

      public void paintBorder(Component c, Graphics g, int x, int y, int w,
                              int h) {

         int adjust = x;
         JPopupMenu popupMenu = (JPopupMenu)c;
         Component invoker = popupMenu.getInvoker();

         // do not draw top edge if menu is invoked from a submenu
         if (invoker != null && !(invoker.getParent() instanceof JPopupMenu)) {
            // The dark north line then starts at the menu's right edge; from just past the west
            // trim up to there it is drawn pale.
            if ( (invoker instanceof JMenu) ) {
               adjust = invoker.getWidth() - 1;
               g.setColor(IxrabexColor.whiteBlue);
               g.drawLine(x + westTrimWidth + 1, y, adjust, y);
            }
         }
         // w and h now serve as the right and bottom coordinates, which match the frame's edges
         // when x and y are 0.
         w--;
         h--;
         g.setColor(IxrabexColor.darkBlue);
         g.drawLine(adjust, y, w, y);  // north
         g.drawLine(x, h, w, h); // south
         g.drawLine(w, y, w, h); // east
         g.drawLine(x, y, x, h); // west
      }

      public Insets getBorderInsets(Component c) {
         return getBorderInsets(c, new Insets(0,0,0,0));
      }

      public Insets getBorderInsets(Component c, Insets newInsets) {
         newInsets.top = 1;
         newInsets.left = 1;
         newInsets.bottom = 1;
         newInsets.right = 1;
         return newInsets;
      }
   } // end PopupMenuBorder


   /**
    * Top-level Menu Border
    */
   public static class MenuBorder extends AbstractBorder implements UIResource {

      /**
       * Selected: left, top and right edges only, open at the bottom towards the popup. Rollover:
       * a closed box one pixel shorter.
       */
      public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {

         // Don't draw top-level menu borders over submenus
         if (c.getParent() instanceof JPopupMenu) {
            return;
         }
         AbstractButton b = (AbstractButton) c;
         ButtonModel model = b.getModel();
         boolean isSelected = (model.isArmed() || model.isSelected());

         // The top pixel row stays blank; w and h become the last column and row.
         y++;
         w--;
         h--;
         g.setColor(IxrabexColor.darkBlue);
         if (isSelected) {
            g.drawLine(x, y, x, h);  // west edge
            g.drawLine(x, y, w, y); // north edge
            g.drawLine(w, y, w, h); // east edge
         } else if (model.isRollover()) {
            g.drawLine(x, y, x, h - 1); // west edge
            g.drawLine(x, y, w, y); // north edge
            g.drawLine(w, y, w, h - 1); // east edge
            g.drawLine(x, h - 1, w, h - 1); // south edge
         }
      }

      public Insets getBorderInsets(Component c) {
         return getBorderInsets(c, new Insets(0,0,0,0));
      }

      public Insets getBorderInsets(Component c, Insets newInsets) {
         newInsets.top = 1;
         newInsets.left = 1;
         newInsets.bottom = 1;
         newInsets.right = 1;
         return newInsets;
      }

   } // end MenuBorder

   /**
    * An etched line along the bottom, in two rows of 1 pixel; the insets keep 2 pixels free at the
    * bottom and left.
    */
   public static class MenuBarBorder extends AbstractBorder implements UIResource {

      public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
         g.setColor(UIManager.getColor("Separator.foreground"));
         g.drawLine(x, h-2, w, h-2);
         g.setColor(UIManager.getColor("Separator.background"));
         g.drawLine(x, h-1, w, h-1);
      }

      public Insets getBorderInsets(Component c) {
         return getBorderInsets(c, new Insets(0,0,0,0));
      }

      public Insets getBorderInsets(Component c, Insets insets) {
         insets.top = 0;
         insets.left = 2;
         insets.bottom = 2;
         insets.right = 0;
         return insets;
      }

   } // end MenuBarBorder



   // Raised and lowered single-line bevel borders.
   public static final int RAISED = 1;
   public static final int LOWERED = 2;

   /**
    * Any type other than LOWERED paints as raised.
    */
   public static Border createBevelBorder(int type) {
      return new IxrabexBevelBorder(type);
   }

   private static final class IxrabexBevelBorder extends AbstractBorder {
      private int type;

      private IxrabexBevelBorder(int type) {
         this.type = type;
      }

      public void paintBorder(Component c, Graphics g, int x, int y,
                              int width, int height) {

         // Translated so drawing starts at (0, 0); undone at the end because the Graphics goes on
         // being used by the caller.
         g.translate(x,y);
         // Raised and lowered differ only in which of the two separator colours goes on the bottom
         // and right edges and which on the top and left.
         g.setColor(UIManager.getColor(type ==
                                       LOWERED? "Separator.background" : "Separator.foreground"));
         g.drawLine(0, height - 1, width - 1, height - 1);
         g.drawLine(width - 1, 0, width - 1, height - 1);

         g.setColor(UIManager.getColor(type ==
                                       LOWERED? "Separator.foreground" : "Separator.background"));
         g.drawLine(0, 0, 0, height - 1);
         g.drawLine(0, 0, width - 1, 0);
         g.translate(-x,-y);
      }

      public Insets getBorderInsets(Component c) {
         return getBorderInsets(c, new Insets(0,0,0,0));
      }

      public Insets getBorderInsets(Component c, Insets newInsets) {
         newInsets.bottom = 1;
         newInsets.right = 1;
         newInsets.top = 1;
         newInsets.left = 1;
         return newInsets;
      }
   }

}
