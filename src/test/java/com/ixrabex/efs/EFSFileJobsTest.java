package com.ixrabex.efs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The file jobs against the replacement EFS server, the way EBKTransferFrame, DeleteFileDialog
 * and RenameFileDialog run them: backup and restore of a folder, the skipping of what is up to
 * date, an aborted backup, delete and rename.
 */
public class EFSFileJobsTest
{
	private static final String TEXT = "hello text\nline 2\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private EFSTestServer efs;
	private EFSTestServer.Session session;
	private EFSFile today;
	private File data;

	@Before
	public void setUp() throws Throwable
	{
		efs = new EFSTestServer();
		session = efs.open(EFSTestServer.ADMIN, EFSTestServer.PASSWORD);
		today = session.file("/" + session.getUser().getID() + "/Today");
		// data/a.txt and data/sub/b.bin, two entries of the server's 1 MB
		data = tmp.newFolder("data");
		Files.write(new File(data, "a.txt").toPath(), TEXT.getBytes());
		// Seeded random bytes, so every run has the same content. 1500000 bytes span a full 1 MB
		// entry and a second one of 451424.
		byte[] b = new byte[1500000];
		new Random(7).nextBytes(b);
		new File(data, "sub").mkdir();
		Files.write(new File(data, "sub/b.bin").toPath(), b);
	}

	@After
	public void tearDown() throws Exception
	{
		session.close();
		efs.stop();
	}

	@Test
	public void backupThenRestoreTree() throws Exception
	{
		Handler h = new Handler();
		backup(new EFSFileBackup(h, 16 * 1024), data, today);
		// One finish for each of the two files.
		assertEquals(2, h.finished);
		assertArrayEquals(new String[] { "a.txt", "sub" }, new EFSFile(today, "data").list());
		// The stored file is read raw; the text must not appear in it as plain text.
		String stored = new String(Files.readAllBytes(new File(efs.data, "files" + today.getEFSPath() + "/data/a.txt").toPath()), "ISO-8859-1");
		assertFalse(stored.contains("hello"));

		File out = tmp.newFolder("out");
		// a longer a.txt already there is replaced, not written over in place
		new File(out, "data").mkdir();
		Files.write(new File(out, "data/a.txt").toPath(), (TEXT + TEXT).getBytes());
		restore(new EFSFileRestore(h, 65495), new EFSFile(today, "data"), out);
		assertSame("a.txt", new File(out, "data"));
		assertSame("sub/b.bin", new File(out, "data"));
	}

	@Test
	public void secondBackupSkipsUnchangedFile() throws Exception
	{
		backup(new EFSFileBackup(new Handler(), 16 * 1024), data, today);
		Handler h = new Handler();
		EFSFileBackup backup = new EFSFileBackup(h, 16 * 1024);
		backup(backup, data, today);
		// The second pass over unchanged files reports two skips and finishes no file.
		assertEquals(2, h.skipped);
		assertEquals(0, h.finished);

		// a change in the second entry: the first one is up to date
		File bin = new File(data, "sub/b.bin");
		RandomAccessFile raf = new RandomAccessFile(bin, "rw");
		// Changing only the last byte leaves the first 1 MB entry as it was. The 5 s later time
		// keeps the change clear of second rounding.
		raf.seek(bin.length() - 1);
		raf.write(1 + raf.read());
		raf.close();
		bin.setLastModified(bin.lastModified() + 5000);
		backup.transfer(bin, new EFSFile(today, "data/sub/b.bin"));
		// The unchanged first entry is skipped and the file finishes once, taking finished from 0
		// to 1.
		assertEquals(1, h.skippedEntries);
		assertEquals(1, h.finished);
		File out = tmp.newFolder("out");
		restore(new EFSFileRestore(h, 65495), new EFSFile(today, "data"), out);
		assertSame("sub/b.bin", new File(out, "data"));
	}

	@Test
	public void abortedBackupLeavesBrokenFile() throws Exception
	{
		Handler h = new Handler();
		// Set before the transfer, so Handler.transferred aborts it at its first sent block.
		h.abort = new EFSFileBackup(h, 16 * 1024);
		EFSFile bin = new EFSFile(today, "b.bin");
		try
		{
			h.abort.transfer(new File(data, "sub/b.bin"), bin);
		}
		catch (EFSException e)
		{
			// a block still on its way after the abort is refused; EBKTransferFrame ignores it too
		}
		assertEquals(0, h.finished);
		// The aborted file stays on the server, marked broken, not removed.
		assertTrue(bin.isBroken());
	}

	@Test
	public void deleteRemovesFileAndFolder() throws Exception
	{
		backup(new EFSFileBackup(new Handler(), 16 * 1024), data, today);
		EFSFile dir = new EFSFile(today, "data"), file = new EFSFile(dir, "a.txt");
		file.delete(file.isDirectory());
		assertArrayEquals(new String[] { "sub" }, dir.list());
		dir.delete(dir.isDirectory());
		// An empty folder lists as null, not as an empty array.
		assertNull(today.list());
	}

	@Test
	public void renameMovesFileButNotOntoTakenName() throws Exception
	{
		backup(new EFSFileBackup(new Handler(), 16 * 1024), data, today);
		EFSFile dir = new EFSFile(today, "data"), file = new EFSFile(dir, "a.txt");
		assertTrue(file.renameTo(file.getEFSParent() + "/b.txt"));
		assertArrayEquals(new String[] { "b.txt", "sub" }, dir.list());
		assertEquals(TEXT.length(), new EFSFile(dir, "b.txt").length());
		try
		{
			// Renaming onto a taken name must fail with ERR_EXISTS rather than replace the folder.
			new EFSFile(dir, "b.txt").renameTo(dir.getEFSPath() + "/sub");
			fail();
		}
		catch (EFSException e)
		{
			assertEquals(EFSProtocol.ERR_EXISTS, e.getErrorID());
		}
	}

	/** Backs up a file or folder into dir, as EBKTransferFrame does a checked folder. */
	private static void backup(EFSFileBackup b, File f, EFSFile dir) throws IOException
	{
		EFSFile to = new EFSFile(dir, f.getName());
		if (f.isDirectory())
		{
			to.mkdir();
			for (File c : f.listFiles())
				backup(b, c, to);
		}
		else
			b.transfer(f, to);
	}

	/** Restores a remote file or folder into dir, as EBKTransferFrame does. */
	private static void restore(EFSFileRestore r, EFSFile e, File dir) throws IOException
	{
		File to = new File(dir, e.getName());
		if (e.isDirectory())
		{
			to.mkdir();
			for (EFSFile c : e.listFiles())
				restore(r, c, to);
		}
		else
			r.transfer(to, e);
	}

	/** The restored file has the bytes and (to the second) the time of the original. */
	private void assertSame(String path, File restored) throws IOException
	{
		File f = new File(data, path), r = new File(restored, path);
		assertArrayEquals(Files.readAllBytes(f.toPath()), Files.readAllBytes(r.toPath()));
		// Compared in whole seconds because the protocol carries times as a count of seconds.
		assertEquals(f.lastModified() / 1000, r.lastModified() / 1000);
	}

	/** Counts what a transfer reports; aborts the transfer at its first sent block when asked. */
	private class Handler implements EFSFileTransferHandler
	{
		int skipped, skippedEntries, finished;
		EFSFileTransfer abort;

		public byte[] getKey()
		{
			// The transfer encrypts with the test account's key.
			return efs.key;
		}

		public void began(File local, EFSFile remote)
		{
		}

		public void skipEntry(long bytes)
		{
			skippedEntries++;
		}

		public void skipChunk()
		{
			skipped++;
		}

		public void transferred(int size, int compressedSize)
		{
			// Called for every block, so abort may be called more than once.
			if (abort != null)
				abort.abort();
		}

		public void transferMark()
		{
		}

		public void finish()
		{
			finished++;
		}

		public void aborted()
		{
		}
	}
}
