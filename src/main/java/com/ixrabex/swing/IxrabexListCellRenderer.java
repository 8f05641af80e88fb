package com.ixrabex.swing;

import com.ixrabex.swing.plaf.ixrabex.IxrabexGraphicsUtils;
import com.ixrabex.swing.plaf.ixrabex.IxrabexLabelUI;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.plaf.LabelUI;

/**
 * One instance renders every cell. Each call overwrites the label's state and returns this, and
 * the no-op repaint, revalidate and property-change overrides stop that reconfiguration from
 * triggering work.
 */
public class IxrabexListCellRenderer extends JLabel
  implements ListCellRenderer {

  public static final int LEFT_MARGIN = 2;

  public IxrabexListCellRenderer() {
    super();
    // Not opaque, so no cell background is filled; selection shows only as the oval drawn in
    // paint.
    setOpaque(false);
  }

  protected boolean isSelected;
  protected JList currentList;
  protected int currentIndex;

  /**
   * Return a <code>JLabel</code> for rendering a list cell.
   *
   * @param  list         The <code>JList</code>.
   * @param  value        The current cell value.
   * @param  index        The current cell index.
   * @param  isSelected   The <code>isSelected</code> cell flag.
   * @param  cellHasFocus The <code>cellHasFocus</code> cell flag.
   * @return A <code>JLabel</code> instance for rendering a list cell.
   */
  public Component getListCellRendererComponent(
    JList list,
    Object value,
    int index,
    boolean isSelected,
    boolean cellHasFocus) {

    // Kept for paint, which runs after this method has returned.
    this.isSelected = isSelected;
    currentList = list;
    currentIndex = index;
    setComponentOrientation(list.getComponentOrientation());
    // A null value renders as empty text rather than failing.
    String text = (value == null) ? "" : value.toString();
    setText(text);
    setEnabled(currentList.isEnabled());
    setFont(currentList.getFont());
    setForeground(currentList.getForeground());
    return this;
  }

  /** The preferred size for the <code>JLabel</code>. */
  public Dimension getPreferredSize() {
    Dimension size = super.getPreferredSize();
    // Three extra pixels per row, so a 16-pixel label gives a 19-pixel cell.
    size.height += 3;
    return size;
  }

  /**
   * Paint the <code>JLabel</code>. If this label is the selected
   * cell, a selection oval is painted after the label's content
   * has been painted.
   *
   * @param g The <code>Graphics</code> to paint with.
   */
  public void paint(Graphics g) {
    // The oval is drawn after the label content, so it lies over the text.
    super.paint(g);
    if (isSelected) {
      IxrabexGraphicsUtils.paintSelectionOval(g, this);
    }
  }

  /**
   * Always installs an <code>IxrabexListLabelUI</code>, ignoring the
   * supplied delegate.
   *
   * @param ui The requested <code>LabelUI</code> delegate.
   */
  public void setUI (LabelUI ui) {
    // The argument is ignored, so a look-and-feel update still ends with the list UI and its left
    // margin.
    super.setUI(new IxrabexListLabelUI());
  }

  /**
   * This class renders a <code>JLabel</code> with additional gutter
   * space around each cell.
   */
  protected class IxrabexListLabelUI extends IxrabexLabelUI {

    /**
     * Layout the <code>JLabel</code> with a left margin, then return the text.
     *
     * @param c           The <code>JLabel</code> to paint.
     * @param fontMetrics The font metrics of the label's font.
     * @param text        The text in the <code>JLabel</code>.
     * @param icon        The icon in the <code>JLabel</code>.
     * @param viewRect    The available area.
     * @param iconRect    Receives the icon bounds.
     * @param textRect    Receives the text bounds.
     * @return The text in the <code>JLabel</code>.
     */
    protected String layoutCL(
      JLabel c,
      FontMetrics fontMetrics,
      String text,
      Icon icon,
      Rectangle viewRect,
      Rectangle iconRect,
      Rectangle textRect) {

      String clippedString =
         SwingUtilities.layoutCompoundLabel(
          c,
          fontMetrics,
          text,
          icon,
          c.getVerticalAlignment(),
          c.getHorizontalAlignment(),
          c.getVerticalTextPosition(),
          c.getHorizontalTextPosition(),
          viewRect,
          iconRect,
          textRect,
          c.getIconTextGap());

      // The margin is added after the standard layout, so alignment is computed without it; text
      // laid out at x = 0 is drawn at x = 2.
      textRect.x += LEFT_MARGIN;
      if (icon != null) {
        iconRect.x += LEFT_MARGIN;
      }
      // Widening comes after clipping, so it does not change which text is clipped. With the shift
      // of 2, the right edge ends 7 pixels past the standard layout.
      textRect.width += 5;
      return clippedString;
    }
  }

  /**
   * Only text changes are forwarded and all other Object property changes are dropped. A null
   * property name throws here.
   */
  protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
    if (propertyName.equals("text")) {
      super.firePropertyChange(propertyName, oldValue, newValue);
    }
  }

  /** Overridden to do nothing. */
  public void revalidate() {}

  /** Overridden to do nothing. */
  public void repaint(long time, int x, int y, int width, int height) {}

  /** Overridden to do nothing. */
  public void repaint(Rectangle r) {}

  /** Overridden to do nothing. */
  public void firePropertyChange(String pname, byte oldValue, byte newValue) {}

    /** Overridden to do nothing. */
  public void firePropertyChange(String pname, char oldValue, char newValue) {}

    /** Overridden to do nothing. */
  public void firePropertyChange(String pname, short oldValue, short newValue) {}

    /** Overridden to do nothing. */
  public void firePropertyChange(String pname, int oldValue, int newValue) {}

    /** Overridden to do nothing. */
  public void firePropertyChange(String pname, long oldValue, long newValue) {}

  /** Overridden to do nothing. */
  public void firePropertyChange(String pname, float oldValue, float newValue) {}
  /** Overridden to do nothing. */
  public void firePropertyChange(String pname, double oldValue, double newValue) {}

    /** Overridden to do nothing. */
  public void firePropertyChange(String pname, boolean oldValue, boolean newValue) {}
}
