package com.ixrabex.swing;

import com.ixrabex.Native;

import java.awt.Dialog;

/**
 * Static wrappers over the native Windows window functions, which find a
 * window by its title.
 */
public final class WinUtil {
	/**
	 * Only the title is passed on; the native side finds the window by it.
	 */
	public static void setAlwaysOnTop(Dialog dialog, boolean alwaysOnTop) {
		Native.WINUTILsetAlwaysOnTop(dialog.getTitle(), alwaysOnTop);
	}

	public static boolean windowExists(String title) {
		return Native.WINUTILwindowExists(title);
	}

	private WinUtil() {}
}
