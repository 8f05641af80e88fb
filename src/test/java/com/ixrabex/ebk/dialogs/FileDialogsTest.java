/*
 * Checks the figures that PropertiesDialog, EFSPropertiesDialog and StorageCalculatorDialog show
 * or save, for a fixed folder of one text file and one random binary file in a subfolder. Private
 * labels and the private save method are reached through reflection. Folder statistics arrive
 * after the dialog opens, so labels are polled until they no longer read "Loading".
 */
package com.ixrabex.ebk.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixrabex.efs.EFSFile;
import com.ixrabex.efs.EFSFileBackup;
import com.ixrabex.efs.EFSTestServer;
import com.ixrabex.util.Str;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Deflater;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The figures of the file dialogs: PropertiesDialog for a local folder, EFSPropertiesDialog for
 * a remote file and folder, StorageCalculatorDialog's results as Save writes them.
 */
public class FileDialogsTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** dir/a.txt (text) and dir/sub/b.bin (random bytes) */
	private File dir;
	private long size;

	@Before
	public void setUp() throws Exception
	{
		dir = tmp.newFolder("dir");
		new File(dir, "sub").mkdir();
		byte[] b = new byte[70000];
		// The fixed seed 3 makes the random bytes, and so their compressed size, the same on each
		// run.
		new Random(3).nextBytes(b);
		Files.write(new File(dir, "sub/b.bin").toPath(), b);
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < 5000; i++)
			text.append(i).append('\n');
		Files.write(new File(dir, "a.txt").toPath(), text.toString().getBytes());
		// The text is ASCII, so its char count is its byte count: 10*2 + 90*3 + 900*4 + 4000*5 =
		// 23890, making size 70000 + 23890 = 93890.
		size = b.length + text.length();
	}

	@Test
	public void localPropertiesFigures() throws Exception
	{
		PropertiesDialog d = new PropertiesDialog(dir, null);
		try
		{
			// Counts cover the whole tree: a.txt and sub/b.bin are 2 files, sub is 1 folder.
			assertEquals("2 Files, 1 Folders", loaded(d, "contains"));
			assertEquals(bytes(size), text(d, "size"));
		}
		finally
		{
			d.dispose();
		}
	}

	@Test
	public void remotePropertiesFigures() throws Throwable
	{
		EFSTestServer efs = new EFSTestServer();
		EFSTestServer.Session session = efs.open(EFSTestServer.ADMIN, EFSTestServer.PASSWORD);
		try
		{
			// Only a.txt is copied to the server, so the remote folder holds 1 file and the empty
			// sub folder.
			EFSFile remote = session.file("/" + session.getUser().getID() + "/Today/dir");
			remote.mkdir();
			new EFSFile(remote, "sub").mkdir();
			new EFSFileBackup().transfer(new File(dir, "a.txt"), new EFSFile(remote, "a.txt"));
			// The stored copy's length is what the disk size label must show, which may differ
			// from the original file's size.
			File stored = new File(efs.data, "files" + remote.getEFSPath() + "/a.txt");

			EFSPropertiesDialog d = new EFSPropertiesDialog(remote, null);
			assertEquals("1 Files, 1 Folders", loaded(d, "containsLabel"));
			assertEquals(bytes(new File(dir, "a.txt").length()), text(d, "fileSizeLabel"));
			// update switches the dialog from the folder to the file a.txt.
			d.update(new EFSFile(remote, "a.txt"), null);
			assertEquals(bytes(new File(dir, "a.txt").length()), text(d, "fileSizeLabel"));
			assertEquals(bytes(stored.length()), text(d, "diskSizeLabel"));
			d.dispose();
		}
		finally
		{
			session.close();
			efs.stop();
		}
	}

	@Test
	public void storageSizeFiguresAreSaved() throws Exception
	{
		StorageCalculatorDialog d = new StorageCalculatorDialog((JFrame) null, new File[] { dir });
		d.run();
		// The FileDialog is never shown; only its folder and file name are set before it is passed
		// to save.
		FileDialog fd = new FileDialog(new Frame());
		fd.setDirectory(tmp.getRoot().getPath());
		fd.setFile("results.txt");
		Method save = StorageCalculatorDialog.class.getDeclaredMethod("save", FileDialog.class);
		save.setAccessible(true);
		save.invoke(d, fd);
		d.dispose();

		// The expected compressed size is each file deflated on its own at best compression.
		long compressed = deflated(new File(dir, "a.txt")) + deflated(new File(dir, "sub/b.bin"));
		String results = new String(Files.readAllBytes(new File(tmp.getRoot(), "results.txt").toPath()));
		assertEquals("2", figure(results, "Files Requested"));
		assertEquals(Str.toBytes(size), figure(results, "Uncompressed Size"));
		assertEquals(Str.toBytes(compressed), figure(results, "Compressed Size"));
		// For example, had compressed been 75000 of 93890 bytes, 100 - 79.88 rounds to "20%".
		assertEquals(Math.round(100 - compressed * 100.0 / size) + "%", figure(results, "Compression Ratio"));
		assertEquals(Str.toBytes(size - compressed), figure(results, "Saved Space Due to Compression"));
	}

	private static String bytes(long n)
	{
		return Str.toBytes(n) + " (" + Str.toCommaFormat(n) + " bytes)";
	}

	private static String text(JDialog d, String label) throws Exception
	{
		Field f = d.getClass().getDeclaredField(label);
		f.setAccessible(true);
		return ((JLabel) f.get(d)).getText();
	}

	/** @return the label's text once the dialog's folder statistics are in */
	private static String loaded(JDialog d, String label) throws Exception
	{
		// Polls up to 100 times, 50 ms apart, about 5 seconds, and then returns whatever the label
		// shows.
		for (int i = 0; i < 100 && text(d, label).contains("Loading"); i++)
			Thread.sleep(50);
		return text(d, label);
	}

	private static long deflated(File f) throws Exception
	{
		Deflater def = new Deflater(Deflater.BEST_COMPRESSION);
		def.setInput(Files.readAllBytes(f.toPath()));
		def.finish();
		byte[] buf = new byte[65536];
		// Output is deflated into a scratch buffer and thrown away; only the count of bytes
		// written is used.
		while (!def.finished())
			def.deflate(buf);
		return def.getBytesWritten();
	}

	private static String figure(String results, String name)
	{
		// The first line of the form "name:" followed by white space and a value; since . stops at
		// a line end, the group is the rest of that line.
		Matcher m = Pattern.compile(name + ":\\s+(.*)").matcher(results);
		assertTrue(name, m.find());
		return m.group(1).trim();
	}
}
