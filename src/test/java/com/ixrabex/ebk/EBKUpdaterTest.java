/*
 * Serves a temporary folder with Python's http.server on a free local port and runs EBKUpdater
 * against it through the ebk.update.url system property. The site holds a jar list, an action
 * list, one shell action and a jar with one empty entry. Three runs in order check a first fetch,
 * an unchanged second fetch, and a run with skipUpdates; the finally block stops the server,
 * restores the property and removes every file the runs made.
 */
package com.ixrabex.ebk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixrabex.util.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The updater against a static site served by Python's http.server, as
 * stubs/update-site is: a pack is fetched once, then not modified, and
 * --skip-updates reads no jar list; the listed action runs once.
 */
public class EBKUpdaterTest {
	@Rule
	public TemporaryFolder site = new TemporaryFolder();

	@Test
	public void fetchesAChangedPackOnceAndSkipsTheJarListOnRequest() throws Exception {
		write("jarlist.txt", "# test site\n1&updatertest.jar&Test Pack\n");
		write("actionlist.txt", "2.0.updatertest.sh\n");
		site.newFolder("actions");
		write("actions/2.0.updatertest.sh", "#!/bin/sh\nexit 0\n");
		JarOutputStream jar = new JarOutputStream(new FileOutputStream(site.newFile("updatertest.jar")));
		jar.putNextEntry(new JarEntry("updatertest.txt"));
		jar.close();

		// Port 0 lets the system choose a free port; -u keeps stdout unbuffered, so the "Serving"
		// line can be read at once.
		Process python = new ProcessBuilder("python3", "-u", "-m", "http.server", "0", "--bind", "127.0.0.1",
			"--directory", site.getRoot().getPath()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		new File(EBK.appdir).mkdirs(); // the run folder has etc/
		String url = System.getProperty("ebk.update.url");
		File stamp = new File(EBK.appdir, "updatertest.ts");
		File action = new File(EBK.appdir, "actions/2.0.updatertest.sh");
		File unpacked = new File("updates/updatertest.txt");
		try {
			// "Serving HTTP on 127.0.0.1 port N (http://127.0.0.1:N/) ..."
			String serving = new BufferedReader(new InputStreamReader(python.getInputStream())).readLine();
			System.setProperty("ebk.update.url", "http://127.0.0.1:" + serving.split(" ")[5] + "/");

			// The first run reports one pack, unpacks it into updates/, copies the listed action
			// and writes the stamp.
			assertEquals(1, update(false));
			assertTrue(unpacked.isFile());
			assertTrue(action.isFile());
			assertTrue(stamp.isFile());

			Utility.deltree(new File("updates"));
			// With updates/ deleted, the stamp makes the second request conditional, so nothing is
			// fetched and nothing is unpacked again.
			assertEquals(0, update(false)); // If-Modified-Since: 304
			assertFalse(unpacked.exists());

			assertTrue(stamp.delete());
			// With the stamp deleted and skipUpdates set, the stamp must stay absent, showing the
			// jar list was not read.
			assertEquals(0, update(true));
			assertFalse(stamp.exists());
		} finally {
			python.destroy();
			if(url == null) System.clearProperty("ebk.update.url");
			else System.setProperty("ebk.update.url", url);
			stamp.delete();
			action.delete();
			Utility.deltree(new File("updates"));
		}
	}

	private void write(String name, String text) throws Exception {
		Files.write(new File(site.getRoot(), name).toPath(), text.getBytes());
	}

	private static int update(boolean skipUpdates) {
		EBKUpdater updater = new EBKUpdater(skipUpdates);
		try {
			return updater.update();
		} finally {
			// finish runs even when update throws.
			updater.finish();
		}
	}
}
