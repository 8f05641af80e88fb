package com.ixrabex.swing.plaf.ixrabex;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * Loads the look and feel's images from the class path folder
 * com/ixrabex/swing/plaf/ixrabex/images/ (or the images/ folder beside
 * another class) and keeps them once loaded.
 */
public final class IxrabexImageResource {
	private static final Map<String, ImageIcon> icons = new HashMap<String, ImageIcon>();

	/**
	 * @return the image with this file name, or null if there is none
	 */
	public static ImageIcon get(String name) {
		return get(IxrabexImageResource.class, name);
	}

	/**
	 * @return the image with this file name in the images/ folder beside the
	 * class, or null if there is none
	 */
	public static synchronized ImageIcon get(Class base, String name) {
		// The key holds the class name, so the same file name beside different classes is kept
		// apart.
		String key = base.getName() + '/' + name;
		ImageIcon icon = icons.get(key);
		if (icon == null) {
			URL url = base.getResource("images/" + name);
			// A missing image is not remembered, so each later call looks it up again.
			if (url == null) return null;
			icon = new ImageIcon(url);
			icons.put(key, icon);
		}
		return icon;
	}
}
