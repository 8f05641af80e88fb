/*
 * A tree label with no border and no opaque background. Its preferred width is 3 pixels more than
 * JLabel's, and it forwards only text property changes.
 */
package com.ixrabex.swing.tree;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.plaf.ColorUIResource;

public class IxrabexTreeLabel extends JLabel {

  public IxrabexTreeLabel()	{
    super();
    // With no border, the insets add nothing to the preferred size.
    setBorder(null);
    setOpaque(false);
  }

  /**
   * Look-and-feel colors arrive as ColorUIResource and are replaced by null, while colors set by
   * code are kept.
   */
  public void setBackground(Color color) {
    if(color instanceof ColorUIResource)
      color = null;
    
    super.setBackground(color);
  }

  public Dimension getPreferredSize() {
    Dimension retDimension = super.getPreferredSize();

    // For example, a computed size of 40 by 16 becomes 43 by 16.
    retDimension.width += 3;
    return retDimension;
  }

  /**
   * Only "text" property changes are fired.
   */
  protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
    // propertyName must not be null here, since equals is called on it.
    if(propertyName.equals("text")) {
      super.firePropertyChange(propertyName, oldValue, newValue);
    }
  }


  /**
   * Other property change notifications, revalidation and repaint
   * requests are ignored by this component.
   */

  public void revalidate() {}
  public void repaint(long tm, int x, int y, int width, int height) {}
  public void repaint(Rectangle r) {}
  public void firePropertyChange(String propertyName, byte oldValue, byte newValue) {}
  public void firePropertyChange(String propertyName, char oldValue, char newValue) {}
  public void firePropertyChange(String propertyName, short oldValue, short newValue) {}
  public void firePropertyChange(String propertyName, int oldValue, int newValue) {}
  public void firePropertyChange(String propertyName, long oldValue, long newValue) {}
  public void firePropertyChange(String propertyName, float oldValue, float newValue) {}
  public void firePropertyChange(String propertyName, double oldValue, double newValue) {}
  public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {}
}
