package com.ixrabex.ebk.schedule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import backupagent.BackupAgent;

import com.ixrabex.Native;
import com.ixrabex.ebk.EBK;
import com.ixrabex.ebk.EBKEncryptionKey;
import com.ixrabex.ebk.EBKSession;
import com.ixrabex.efs.EFSSession;
import com.ixrabex.efs.EFSTestServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Backup Now through the backup agent stand-in: the .ebs.now file that
 * ScheduleManager.backupSchedule writes is run as its user and deleted; a machine that the user
 * never allowed is refused.
 */
public class BackupAgentTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private EFSTestServer efs;
	private EFSTestServer.Session session;
	/**
	 * The key and hosts files belong to the run folder; setUp saves their contents and tearDown
	 * puts them back.
	 */
	private File src, now, key = new File(EBK.appdir, EBKEncryptionKey.FILENAME), hosts = new File(EBKSession.HOSTS_PATHNAME);
	private byte[] savedKey, savedHosts;

	@Before
	public void setUp() throws Throwable
	{
		efs = new EFSTestServer();
		session = efs.open(EFSTestServer.ADMIN, EFSTestServer.PASSWORD);
		new File(EBK.appdir).mkdirs();
		savedKey = key.exists() ? Files.readAllBytes(key.toPath()) : null;
		savedHosts = hosts.exists() ? Files.readAllBytes(hosts.toPath()) : null;
		// Points the client at the test server's port.
		EFSSession.setHosts(hosts, "127.0.0.1", efs.server.getPort());
		// The key is saved to disk so the agent finds it there as well as in memory.
		efs.encryptionKey.save();
		EBK.setEncryptionKey(efs.encryptionKey);

		src = tmp.newFolder("src");
		// skip/ is excluded below, so two files are expected to be backed up.
		for (String name : new String[] { "a.txt", "sub/b.txt", "skip/c.txt" })
		{
			File file = new File(src, name);
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), name.getBytes());
		}
		// the schedule, handed over as Backup Now does: a copy saved as <file>.ebs.now
		Schedule s = new Schedule();
		s.setAccountID(session.getAccountID());
		s.setUserID(session.getUser().getID());
		s.setDestinationPath("/" + s.getUserID() + "/Today");
		s.setName("Docs");
		s.addSourceFile(src);
		s.addExcludeSourceFile(new File(src, "skip"));
		// The agent polls etc/ for names ending in .ebs.now.
		now = new File(EBK.appdir, "agenttest" + Schedule.EXTENSION + ".now");
		s.save(now);
	}

	@After
	public void tearDown() throws Exception
	{
		session.close();
		efs.stop();
		now.delete();
		restore(key, savedKey);
		restore(hosts, savedHosts);
	}

	private static void restore(File file, byte[] data) throws Exception
	{
		if (data == null)
			file.delete();
		else
			Files.write(file.toPath(), data);
	}

	/** The agent's printout of one look into etc/. */
	private static String poll()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		// Captures the agent's printout; autoflush so nothing stays buffered when the stream is
		// swapped back.
		System.setOut(new PrintStream(out, true));
		try
		{
			new BackupAgent().poll(Calendar.getInstance());
		}
		finally
		{
			System.setOut(old);
		}
		return out.toString();
	}

	/** The folder of the schedule's source on the server, in the layout of the program's Backup. */
	private File stored()
	{
		// src is an absolute temporary path, so its whole path is kept under " Drive".
		return new File(efs.data, "files/" + session.getUser().getID() + "/Today/ Drive" + src.getPath());
	}

	@Test
	public void backupNowRunsOnAnAllowedMachine() throws Exception
	{
		// "Allow Access?" answered Yes at login
		assertTrue(session.getUser().addMachineToken(Native.ESILOgetMachineToken()));
		String out = poll();
		// a.txt and sub/b.txt are sent; skip/c.txt is not counted.
		assertTrue(out, out.contains("done: 2 files, 0 up to date, 0 failed"));
		assertFalse(now.exists());
		// the last file's close is sent without a reply: the server takes it in a moment
		for (int i = 0; i < 50 && !(new File(stored(), "a.txt").exists() && new File(stored(), "sub/b.txt").exists()); i++)
			Thread.sleep(100);
		String[] names = stored().list();
		Arrays.sort(names);
		// Only a.txt and sub may be stored; a "skip" entry would mean the exclusion was ignored.
		assertArrayEquals(out, new String[] { "a.txt", "sub" }, names);
		assertTrue(new File(stored(), "sub/b.txt").isFile());
	}

	@Test
	public void machineNeverAllowedIsRefused() throws Exception
	{
		String out = poll();
		// No machine token was added, so the run is refused, yet the .now file is still removed.
		assertTrue(out, out.contains("refused: this machine is not allowed"));
		assertFalse(now.exists());
		assertFalse(stored().exists());
	}
}
