package com.ixrabex.swing.plaf.ixrabex;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * Loads the look and feel's images from the class path folder
 * com/ixrabex/swing/plaf/ixrabex/images/ and keeps them once loaded.
 */
public final class IxrabexImageResource {
	private static final Map<String, ImageIcon> icons = new HashMap<String, ImageIcon>();

	/**
	 * @return the image with this file name, or null if there is none
	 */
	public static synchronized ImageIcon get(String name) {
		ImageIcon icon = icons.get(name);
		if (icon == null) {
			URL url = IxrabexImageResource.class.getResource("images/" + name);
			if (url == null) return null;
			icon = new ImageIcon(url);
			icons.put(name, icon);
		}
		return icon;
	}
}
