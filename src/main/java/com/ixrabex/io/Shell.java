/*
 * Static facade over platform file-shell features. It reaches the JDK's internal ShellFolder
 * classes by reflection and calls Native for volumes, icons, timestamps, attributes, directory
 * statistics and searches. init must run first: it sets the root, network and computer folders and
 * the reflected PIDL method that getIcon uses on Windows. The volume table is built lazily by
 * updateVolumes and grouped by media type, and every getVolume/isDrive-style query is an exact
 * path lookup in it.
 */
package com.ixrabex.io;

import com.ixrabex.Native;
import com.ixrabex.util.Utility;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import sun.awt.shell.ShellFolder;

public final class Shell {
	
	/**
	 * Any os.name without "Windows" counts as LINUX, so every other OS takes the Linux branches.
	 */
	private static final boolean WIN32 = System.getProperty("os.name").indexOf("Windows") != -1;
	private static final boolean LINUX = !WIN32;

	public static boolean isWin32() {
		return WIN32;
	}
	
	public static boolean isLinux() {
		return LINUX;
	}

	/**
	 * One slot per media type, 0 through MAX_MEDIATYPE_VALUE. Each slot holds the volumes of that
	 * type, or null when there are none.
	 */
	private static Volume[][] volumeLookup = null;

	private static Method getRelativePIDL;

	private static String[] ignorePaths;

	private static ShellFolder NETWORK;
	private static ShellFolder MYCOMPUTER;
	private static ShellFolder FSROOT;

	public static ShellFolder getMyComputer() {
		return MYCOMPUTER;
	}

	public static ShellFolder getNetwork() {
		return NETWORK;
	}

	public static ShellFolder getRoot() {
		return FSROOT;
	}

	/**
	 * On Windows, three internal static methods are invoked reflectively in order. An exception
	 * leaves the failing folder and any later ones null, because the catch is silent. Elsewhere
	 * the root is the shell folder for "/" and there is no network or computer node.
	 */
	public static void init() {
		if (WIN32) {
			ShellFolder desktop = null, network = null, drives = null;
			try {
				Class cl = Class.forName("sun.awt.shell.Win32ShellFolderManager2");

				Method shellGetNetwork = cl.getDeclaredMethod("getNetwork", (Class[]) null);
				shellGetNetwork.setAccessible(true);
				network = (ShellFolder) shellGetNetwork.invoke(null, (Object[]) null);
				shellGetNetwork.setAccessible(false);

				Method shellGetDesktop = cl.getDeclaredMethod("getDesktop", (Class[]) null);
				shellGetDesktop.setAccessible(true);
				desktop = (ShellFolder) shellGetDesktop.invoke(null, (Object[]) null);
				shellGetDesktop.setAccessible(false);

				Method shellGetDrives = cl.getDeclaredMethod("getDrives", (Class[]) null);
				shellGetDrives.setAccessible(true);
				drives = (ShellFolder) shellGetDrives.invoke(null, (Object[]) null);
				shellGetDrives.setAccessible(false);

			} catch (Exception ex) {
			}

			FSROOT = desktop;
			NETWORK = network;
			MYCOMPUTER = drives;
			getRelativePIDL = getWin32ShellFolderMethod("getRelativePIDL");
		} else {
			FSROOT = getShellFolder(new File("/"));
			NETWORK = MYCOMPUTER = null;
		}
	}

	public static boolean isNetwork(File f) {
		return NETWORK != null && f.equals(NETWORK);
	}

	public static void loadIgnorePaths() {
		Runnable r = new Runnable() {
			public void run() {
				// Set to an empty array before the native call so isIgnorePath never iterates null
				// while loading runs on the background thread.
				ignorePaths = new String[0];
				ignorePaths = Native.SHELLgetIgnorePaths();
				if (ignorePaths == null)
					ignorePaths = new String[0];
				haveIgnorePaths = true;
			}
		};
		(new Thread(r)).start();
	}

	private static boolean haveIgnorePaths = false;

	/**
	 * Until the loader thread sets haveIgnorePaths, every path reports false. After that, the
	 * absolute path is compared case-insensitively against each entry.
	 */
	public static boolean isIgnorePath(File f) {
		if (!haveIgnorePaths)
			return false;

		for (int i = 0; i < ignorePaths.length; i++)
			if (ignorePaths[i].equalsIgnoreCase(f.getAbsolutePath()))
				return true;
		return false;
	}

	public static boolean isMyComputer(File file) {
		return MYCOMPUTER != null && file.equals(MYCOMPUTER);
	}

	public static boolean isFSRoot(File file) {
		return file.equals(FSROOT);
	}

	public static boolean isRootPath(String p) {
		if (p == null)
			return false;

		int l = p.length();
		if (l == 0)
			return false;

		// On Windows the second-to-last character must be ':', so "C:\" (length 3, charAt(1)==':')
		// is a root but "C:" is not. On Linux only the separator itself qualifies.
		return (WIN32 && l >= 2 && p.charAt(l - 2) == ':') || (LINUX && (p.equals(File.separator)));
	}

	public static byte[] getFSA(String path) {
		return Native.SHELLgetFSA(path);
	}

	public static boolean setFSA(String path, byte[] fsa) {
		return Native.SHELLsetFSA(path, fsa);
	}

	/**
	 * Parent must be a strict prefix of child, case-insensitive on Windows, followed by a
	 * separator. For example, "C:\a" against "C:\ab" fails because charAt(4) is 'b', while
	 * "C:\a\b" passes. A root parent such as "C:\" already ends in a separator, so any longer
	 * child matches.
	 */
	public static boolean isDescendent(String parentName, String childName) {
		int parentLength = parentName.length();
		boolean childStartsWithParentName = childName.regionMatches(WIN32, 0, parentName, 0, parentLength);

		boolean isDescendent = false;

		if (childStartsWithParentName) {
			if (parentLength == childName.length()) {
				isDescendent = false;
			} else if (WIN32 && childName.charAt(0) == '/'/*
															 * non native
															 * paths with
															 * forward slashes
															 */) {
				isDescendent = childName.charAt(parentLength) == '/';
			} else if (Shell.isRootPath(parentName)) {
				isDescendent = true;
			} else {
				isDescendent = childName.charAt(parentLength) == File.separatorChar;
			}
		}
		return isDescendent;
	}

	public static boolean isDescendentOrEqual(String parentName, String childName) {
		// With equal lengths the test is a case-sensitive equals, even on Windows.
		if (parentName.length() == childName.length()) {
			return parentName.equals(childName);
		}

		return isDescendent(parentName, childName);
	}

	public static long getDiskSize(File file) {
		if (file == null)
			return 0;

		// The file length and the native block size for its path are passed to Utility.toMultOf.
		return Utility.toMultOf(file.length(), Native.SHELLgetBlockSize(file.getPath()));
	}

	/**
	 * A plain file is counted directly through the callback. A directory is walked natively. The
	 * result is true only when the native walk returns true and the callback was not terminated.
	 * Exceptions are printed and yield false.
	 */
	public static final boolean performDirStat(File root, DirStatCallback callback) {
		if (root == null || callback == null) {
			return false;
		}

		if (root.isFile()) {
			return callback.callback(true, root.length(), Shell.getDiskSize(root));
		} else {
			try {
				return Native.SHELLperformDirStat(root.getAbsolutePath(), callback, null) && !callback.isTerminated();
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
		}
	}

	public static final boolean performDirStat(File root, DirStatCallback callback, File[] ignore) {
		// A null or empty ignore list falls back to the two-argument form. Otherwise the entries
		// are handed to the native walk as absolute path strings.
		if (ignore == null || ignore.length == 0)
			return performDirStat(root, callback);

		if (root == null || callback == null) {
			return false;
		}

		if (root.isFile()) {
			return callback.callback(true, root.length(), Shell.getDiskSize(root));
		} else {
			try {
				String[] pathsToIgnore = new String[ignore.length];
				for (int i = 0; i < ignore.length; i++) {
					pathsToIgnore[i] = ignore[i].getAbsolutePath();
				}
				return Native.SHELLperformDirStat(root.getAbsolutePath(), callback, pathsToIgnore) && !callback.isTerminated();
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
		}
	}

	public static void fileSearch(String rootDir, String pattern, FileSearch searchable, int flags) {
		Native.SHELLfileSearch(rootDir, pattern, searchable, flags);
	}

	public static boolean isDrive(File file) {
		if (file == null)
			return false;

		return isDrive(file.getAbsolutePath());
	}

	public static boolean isDrive(String path) {
		return getVolume(path, Volume.FIXED) != null;
	}

	public static boolean isFloppyDrive(File file) {
		if (file == null)
			return false;

		return isFloppyDrive(file.getAbsolutePath());
	}

	public static boolean isFloppyDrive(String path) {
		return getVolume(path, Volume.FLOPPY) != null;
	}

	public static boolean isCDROM(File file) {
		if (file == null)
			return false;

		return isCDROM(file.getAbsolutePath());
	}

	public static boolean isCDROM(String path) {
		return getVolume(path, Volume.CDROM) != null;
	}

	public static boolean isRemovable(File file) {
		if (file == null)
			return false;

		return isRemovable(file.getAbsolutePath());
	}

	public static boolean isRemovable(String path) {
		return getVolume(path, Volume.REMOVABLE) != null;
	}

	public static boolean isRAMDisk(File file) {
		if (file == null)
			return false;

		return isRAMDisk(file.getAbsolutePath());
	}

	public static boolean isRAMDisk(String path) {
		return getVolume(path, Volume.RAMDISK) != null;
	}

	public static boolean isRemote(File file) {
		if (file == null)
			return false;

		return isRemote(file.getAbsolutePath());
	}

	public static boolean isRemote(String path) {
		return getVolume(path, Volume.REMOTE) != null;
	}

	public final static Volume[] getVolumes(int mediaType) {
		if (volumeLookup == null) {
			updateVolumes();
		}
		// An out-of-range media type returns null. A valid type with no volumes also returns null.
		return isValidMediaType(mediaType) ? volumeLookup[mediaType] : null;
	}

	public final static Volume getVolume(File file) {
		if (file == null)
			return null;

		return getVolume(file.getAbsolutePath());
	}

	/**
	 * Media types are tried from 0 upward and the first match wins, so a path listed under several
	 * types resolves to the lowest type.
	 */
	public final static Volume getVolume(String path) {
		Volume result = null;
		for (int mediaType = 0; mediaType <= Volume.MAX_MEDIATYPE_VALUE; ++mediaType) {
			result = getVolume(path, mediaType);
			if (result != null) {
				break;
			}
		}

		return result;
	}

	public final static Volume getVolume(File file, int mediaType) {
		if (file == null)
			return null;

		return getVolume(file.getAbsolutePath(), mediaType);
	}

	/**
	 * The path must equal a volume path exactly under pathEquals, so "C:\dir" does not match the
	 * volume "C:\".
	 */
	public final static Volume getVolume(String path, int mediaType) {
		Volume result = null;

		if (path != null) {
			final Volume[] volumes = getVolumes(mediaType);
			if (volumes != null) {
				for (int i = 0; i < volumes.length; ++i) {
					if (pathEquals(volumes[i].getPath(), path)) {
						result = volumes[i];
						break;
					}
				}
			}
		}

		return result;
	}

	public static boolean pathEquals(String path1, String path2) {
		return WIN32 ? path1.equalsIgnoreCase(path2) : path1.equals(path2);
	}

	public static int pathCompareTo(String path1, String path2) {
		return WIN32 ? path1.compareToIgnoreCase(path2) : path1.compareTo(path2);
	}

	public static long lastAccessed(String path) {
		return Native.SHELLlastAccessed(path);
	}

	public static long getCTime(String path) {
		return Native.SHELLgetCTime(path);
	}

	public static Volume[][] getSystemVolumes() {
		if (volumeLookup == null) {
			updateVolumes();
		}

		return volumeLookup;
	}

	public static void updateVolumes() {
		Volume[] volumes_ = Native.SHELLgetVolumes();
		// The existing array is cleared in place rather than replaced, so a reference obtained
		// earlier from getSystemVolumes sees the refreshed slots.
		if (volumeLookup != null) {
			for (int i = 0; i < volumeLookup.length; ++i) {
				volumeLookup[i] = null;
			}
		} else {
			volumeLookup = new Volume[Volume.MAX_MEDIATYPE_VALUE + 1][];
		}

		if (volumes_ != null && volumes_.length > 0) {
			int mediaType = -1;
			ArrayList vols = new ArrayList();
			// sorted by media type, so each type forms one contiguous run
			Arrays.sort(volumes_);
			// A run is flushed into its slot when the media type changes. Sorted types [2,2,3] put
			// two volumes into slot 2 at the change, and the final flush after the loop puts one
			// into slot 3.
			for (int i = 0; i < volumes_.length; ++i) {
				if (mediaType != volumes_[i].getMediaType()) {
					if (vols.size() > 0) {
						volumeLookup[mediaType] = (Volume[]) vols.toArray(new Volume[0]);
					}

					mediaType = volumes_[i].getMediaType();
					vols.clear();
				}
				vols.add(volumes_[i]);
			}
			if (vols.size() > 0) {
				volumeLookup[mediaType] = (Volume[]) vols.toArray(new Volume[0]);
			}
		}
	}

	public static boolean isLink(File f) {
		if (f == null)
			return false;

		ShellFolder s = getShellFolder(f);
		return s == null ? false : s.isLink();
	}

	public static boolean isComputerNode(File f) {
		if (f == null)
			return false;

		return ShellFolder.isComputerNode(f);
	}

	/**
	 * A folder counts as virtual when its shell folder is not part of the file system. A path with
	 * no shell folder is not virtual.
	 */
	public static boolean isVirtual(File f) {
		if (f == null)
			return false;

		ShellFolder s = getShellFolder(f);
		return s == null ? false : !s.isFileSystem();
	}

	/**
	 * Regular files report true, volume roots and virtual folders report false, and any remaining
	 * directory reports true.
	 */
	public static boolean isSystemFile(File f) {
		if (f.isFile())
			return true;

		if (Shell.getVolume(f) != null)
			return false;

		if (Shell.isVirtual(f))
			return false;

		return true;
	}

	public static String getDisplayName(File file) {
		ShellFolder f = getShellFolder(file);
		if (f == null)
			return "";

		String s = f.getDisplayName();
		if (s == null)
			s = "";
		else if (LINUX && s.length() == 0)
			s = "/";
		return s;
	}

	/**
	 * Any exception from the shell lookup becomes null, which callers treat as "no shell folder".
	 */
	public static ShellFolder getShellFolder(File file) {
		if (file == null)
			return null;

		try {
			return ShellFolder.getShellFolder(file);
		} catch (Exception x) {
			return null;
		}
	}

	public static final Icon getIcon(File f) {
		return getIcon(f, false);
	}

	public static Icon getIcon(File f, boolean large) {
		return getIcon(f, large, false);
	}

	public static Icon getIcon(File f, boolean large, boolean forceSystemIcon) {
		ImageIcon icon = null;
		ShellFolder shellFolderDir = getShellFolder(f);
		if (shellFolderDir != null) {
			long hicon;

			// Drives and remote volumes are looked up by path. Other items try their PIDL first
			// and fall back to the path when the handle is 0.
			if (isDrive(shellFolderDir) || isRemote(shellFolderDir)) {
				hicon = Native.SHELLgetIconFromPath(f.getAbsolutePath(), large, forceSystemIcon);
			} else {
				long pidl = getPIDL(shellFolderDir);
				hicon = Native.SHELLgetIconFromPIDL(pidl, large, forceSystemIcon);
				if (hicon == 0) {
					hicon = Native.SHELLgetIconFromPath(f.getAbsolutePath(), large, forceSystemIcon);
				}
			}

			if (hicon > 0) {
				// A positive handle yields sz*sz ARGB pixels, 32x32 for large icons and 16x16
				// otherwise, copied row by row with scan width sz.
				int sz = large ? 32 : 16;
				int[] rgb = Native.SHELLgetIconBits(hicon, sz);
				BufferedImage bi = new BufferedImage(sz, sz, BufferedImage.TYPE_INT_ARGB);
				bi.setRGB(0, 0, sz, sz, rgb, 0, sz);
				icon = new ImageIcon(bi);
			}
		}

		return icon;
	}

	/**
	 * On any reflection failure the stack trace is printed and 0 is returned.
	 */
	private static long getPIDL(ShellFolder file) {
		long pidl = 0;
		try {
			pidl = (Long) getRelativePIDL.invoke(file, (Object[]) null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return pidl;
	}

	/**
	 * Looks up a public no-argument method on Win32ShellFolder2. Null is returned if the class or
	 * method cannot be found.
	 */
	private static Method getWin32ShellFolderMethod(String method) {
		Method m = null;
		try {
			Class c = Class.forName("sun.awt.shell.Win32ShellFolder2");
			m = c.getMethod(method, (Class[]) null);
			m.setAccessible(true);
		} catch (Exception x) {
			x.printStackTrace();
		}

		return m;
	}

	/**
	 * Only a dot after the last '/' or native separator counts, and the dot is kept.
	 * "Dir/File.TXT" gives ".txt", and "/a.b/c" gives "" because the dot at index 3 precedes the
	 * separator at 4.
	 */
	public static String getFileExtension(String path) {
		String ret = "";
		if (path != null) {
			int i = path.lastIndexOf('.');
			int sep = Math.max(path.lastIndexOf('/'), path.lastIndexOf(File.separatorChar));
			if (i != -1 && i > sep) {
				ret = new String(path.substring(i)).toLowerCase();
			}
		}

		return ret;
	}

	private static final boolean isValidMediaType(int mediaType) {
		return mediaType >= 0 && mediaType <= Volume.MAX_MEDIATYPE_VALUE;
	}
}
