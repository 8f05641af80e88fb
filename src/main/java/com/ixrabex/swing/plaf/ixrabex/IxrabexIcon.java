package com.ixrabex.swing.plaf.ixrabex;

import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Icons of the Ixrabex look and feel that need no image file.
 */
public final class IxrabexIcon {
	/** An empty icon that lines up a menu item without a picture with those that have one. */
	public static final Icon BLANK16X16 = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
}
