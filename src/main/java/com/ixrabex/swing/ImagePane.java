/*
 * Panel that draws an ImageIcon at the origin at the icon's own size. getWidth and getHeight
 * report the icon's dimensions instead of the panel's, so both the preferred size and the painted
 * area follow the icon.
 */
package com.ixrabex.swing;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class ImagePane extends JPanel {
  protected ImageIcon image;

  public ImagePane(String filename) {
  }

  public ImagePane(ImageIcon icon) {
    image = icon;
  }

  public Dimension getPreferredSize() {
    return(new Dimension(getWidth(), getHeight()));
  }

  /**
   * Overriding getWidth and getHeight changes what every caller sees, including layout code and
   * paintComponent.
   */
  public int getWidth() {
    return(image.getIconWidth());
  }

  public int getHeight() {
    return(image.getIconHeight());
  }

  public Image getImage() {
    return(image.getImage());
  }

  public void paintComponent(Graphics g) {
    super.paintComponent(g);

    g.drawImage(image.getImage(), 0, 0, getWidth(), getHeight(), null);
  }

}
