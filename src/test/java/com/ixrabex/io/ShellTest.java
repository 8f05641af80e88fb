/*
 * Runs Shell's native calls on a temporary folder: folder statistics with and without an excluded
 * folder and with a stop from the callback, glob search with and without case folding and
 * recursion, saving and restoring a file's attributes, and the volume list. The write helper makes
 * files of known size and returns their size on disk, which the statistics checks compare against.
 */
package com.ixrabex.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixrabex.Native;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Shell on the native library: folder statistics, file search, file attributes, volumes.
 */
public class ShellTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void loadNative() throws Throwable
	{
		// Shell works through the native library, so it is loaded once for the class.
		Native.init();
	}

	@Test
	public void dirStatCountsWhatIsUnderTheFolder() throws IOException
	{
		// The layout is root/a (10 bytes), root/sub/b (5000), root/sub/empty (0), an empty
		// root/sub/deeper, and root/skip/c (7).
		File root = tmp.newFolder("root"), sub = new File(root, "sub"), skip = new File(root, "skip");
		new File(sub, "deeper").mkdirs();
		skip.mkdir();
		long disk = write(new File(root, "a"), 10) + write(new File(sub, "b"), 5000) + write(new File(sub, "empty"), 0);
		long skipped = write(new File(skip, "c"), 7);

		DirStatCallback all = new DirStatCallback();
		assertTrue(Shell.performDirStat(root, all));
		// There are 4 files (a, b, empty, c) and 3 folders (sub, deeper, skip), since root itself
		// is not counted. The sizes give 10+5000+0+7 = 5017 bytes, and the disk size is the sum of
		// what write returned.
		assertEquals("[files=4,dirs=3,filesize=5017,disksize=" + (disk + skipped) + "]",
				all.getDirStat().toString());

		DirStatCallback some = new DirStatCallback();
		assertTrue(Shell.performDirStat(root, some, new File[] {skip}));
		// Excluding skip drops one folder and c: 3 files, 2 folders, and 5017-7 = 5010 bytes.
		assertEquals("[files=3,dirs=2,filesize=5010,disksize=" + disk + "]", some.getDirStat().toString());

		DirStatCallback stop = new DirStatCallback()
		{
			public boolean callback(boolean isfile, long filesize, long disksize)
			{
				// terminate() is called in the first callback, and that entry is still counted
				// through super. The walk then stops, so exactly one entry is tallied and
				// performDirStat returns false.
				terminate();
				return super.callback(isfile, filesize, disksize);
			}
		};
		assertFalse(Shell.performDirStat(root, stop));
		assertEquals(1, stop.getDirStat().files + stop.getDirStat().dirs);
	}

	@Test
	public void fileSearchMatchesNamesAndRecursesOnRequest() throws IOException
	{
		File root = tmp.newFolder("find");
		new File(root, "d").mkdir();
		String[] names = {"A.TXT", "b.txt", "d/c.txt", "d/e.bin"};
		for (int i = 0; i < names.length; i++)
			write(new File(root, names[i]), 1);
		final List found = new ArrayList();
		FileSearch search = new FileSearch()
		{
			public boolean match(File file)
			{
				found.add(file.getPath());
				return true;
			}
		};

		// CASEFOLD lets "*.txt" match A.TXT, and RECURSIVE reaches d/c.txt; e.bin never matches.
		// The results are sorted so the check does not depend on the order of the search.
		Shell.fileSearch(root.getPath(), "*.txt", search, FileSearch.CASEFOLD | FileSearch.RECURSIVE);
		Collections.sort(found);
		assertEquals("[" + root + "/A.TXT, " + root + "/b.txt, " + root + "/d/c.txt]", found.toString());
		found.clear();
		// With no flags, only b.txt at the top level matches.
		Shell.fileSearch(root.getPath(), "*.txt", search, 0);
		assertEquals("[" + root + "/b.txt]", found.toString());
	}

	@Test
	public void fsaRestoresTheModeAndRefusesForeignBytes() throws IOException
	{
		Path p = tmp.newFile().toPath();
		Files.setPosixFilePermissions(p, PosixFilePermissions.fromString("rw-r-----"));
		// The attributes are taken while the mode is rw-r-----, then the mode is widened, so a
		// successful restore shows up as the old mode.
		byte[] fsa = Shell.getFSA(p.toString());
		Files.setPosixFilePermissions(p, PosixFilePermissions.fromString("rwxrwxrwx"));
		assertTrue(Shell.setFSA(p.toString(), fsa));
		assertEquals("rw-r-----", PosixFilePermissions.toString(Files.getPosixFilePermissions(p)));

		// Changing the first byte, or passing 3 zero bytes, must make setFSA refuse. A missing
		// file gives no attributes.
		fsa[0]++;
		assertFalse(Shell.setFSA(p.toString(), fsa));
		assertFalse(Shell.setFSA(p.toString(), new byte[3]));
		assertNull(Shell.getFSA(p + ".missing"));
	}

	@Test
	public void volumesComeFromTheMountTableLessTheIgnoredPaths()
	{
		// The volume list is refreshed before the lookups: / must be present and /proc absent.
		Shell.updateVolumes();
		assertNotNull(Shell.getVolume("/"));
		assertNull(Shell.getVolume("/proc"));
	}

	/** Writes a file of size bytes and returns its size on disk. */
	private static long write(File f, int size) throws IOException
	{
		FileOutputStream os = new FileOutputStream(f);
		// Writes size zero bytes; the size on disk is read back through Shell, not from the
		// length.
		os.write(new byte[size]);
		os.close();
		return Shell.getDiskSize(f);
	}
}
