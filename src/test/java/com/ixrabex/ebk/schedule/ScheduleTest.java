/*
 * Round-trips schedules through .ebs files under EBK.appdir. A class-wide EFSTestServer login is
 * placed in EBK's static session field, and the source tree is built once for every test. create
 * builds a schedule the way the wizard fills one, saves it, registers it with ScheduleManager and
 * records its file in saved. deleteFiles removes each recorded file and its ".now" companion after
 * every test, so no test reloads another's schedules. The Backup Now test answers its modal
 * dialogs from a helper thread that clicks their OK buttons.
 */
package com.ixrabex.ebk.schedule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixrabex.ebk.EBK;
import com.ixrabex.ebk.EBKEncryptionKey;
import com.ixrabex.efs.EFSTestServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The schedule jobs as the wizard, the manager and the Schedule menu run them: the .ebs file
 * under etc/ that Finish writes and the next login reads back, edit, delete, Backup Now's file,
 * another user's schedule, and the schedule line the backup agent reads.
 */
public class ScheduleTest
{
	/**
	 * Static so the server, the session and the source tree are shared by all tests; login and
	 * logout open and close them once.
	 */
	private static EFSTestServer efs;
	private static EFSTestServer.Session session;
	private static File src;
	/**
	 * Per test, because JUnit builds a new instance for each test method; deleteFiles deletes
	 * exactly the files listed here.
	 */
	private final List<File> saved = new ArrayList<File>();

	@BeforeClass
	public static void login() throws Throwable
	{
		efs = new EFSTestServer();
		session = efs.open(EFSTestServer.ADMIN, EFSTestServer.PASSWORD);
		// EBK's session field is reached by reflection; set with a null target only works because
		// the field is static, so code reading EBK's session during these tests gets the test
		// server's login.
		Field f = EBK.class.getDeclaredField("session");
		f.setAccessible(true);
		f.set(null, session);
		EBK.setEncryptionKey(EBKEncryptionKey.getInstance());
		new File(EBK.appdir).mkdirs();
		src = Files.createTempDirectory("src").toFile();
		// Each file's content is its own relative name; skip/ is later excluded and sub/ filtered.
		for (String name : new String[] { "skip/d.txt", "sub/c.txt", "a.txt", "b.doc" })
		{
			File file = new File(src, name);
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), name.getBytes());
		}
	}

	@AfterClass
	public static void logout() throws Exception
	{
		session.close();
		efs.stop();
		// File.delete removes only empty directories, so files go before their folders, and ""
		// (src itself) goes last.
		for (String name : new String[] { "skip/d.txt", "sub/c.txt", "a.txt", "b.doc", "skip", "sub", "" })
			new File(src, name).delete();
	}

	@After
	public void deleteFiles()
	{
		for (File file : saved)
		{
			file.delete();
			// Backup Now writes a copy next to the schedule file with ".now" appended, so that
			// copy is removed too.
			new File(file.getPath() + ".now").delete();
		}
	}

	/** A schedule as the wizard's pages fill it, saved as its Finish button does. */
	private Schedule create(String name, int userID) throws Exception
	{
		Schedule s = new Schedule();
		ScheduleManager.setScheduleAuthValues(s);
		s.setUserID(userID);
		// All twelve months, 0 to 11, which the schedule line shows as "*" in its month field.
		s.addEntries(Schedule.MONTH_ENTRY, new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 });
		s.setName(name);
		s.addSourceFile(src);
		s.addExcludeSourceFile(new File(src, "skip"));
		s.addSyncFile(src);
		s.addFilteredFile(new File(src, "sub"), "*.txt;*.doc", ScheduleFilter.FILTER_FLAG_INHERIT);
		s.addEntries(Schedule.WEEKDAY_ENTRY, new int[] { Schedule.MONDAY, Schedule.FRIDAY });
		s.addEntry(Schedule.MONTH_DAY_ENTRY, 15);
		s.addEntries(Schedule.HOUR_ENTRY, new int[] { 2, 18 });
		s.setMinute(30);
		s.addEmail(session.getUser().getEmail());
		s.addEmail("bob@acme.test").setErrorsOnly(true);
		s.save(new File(EBK.appdir, EBK.createFilename(EBK.appdir, Schedule.EXTENSION, 4)));
		// Registered so ScheduleManager.getSchedule and deleteSchedule can find it; the file is
		// recorded for cleanup.
		ScheduleManager.addSchedule(s);
		saved.add(s.getScheduleFile());
		return s;
	}

	/** The schedules as the next login reads them. */
	private static Schedule reload(String name)
	{
		// loadSchedules reads the files again, so getSchedule returns fresh objects rather than
		// the ones create registered.
		ScheduleManager.loadSchedules();
		return ScheduleManager.getSchedule(name);
	}

	@Test
	public void createdScheduleReadsBackAtNextLogin() throws Exception
	{
		Schedule s = create("Daily Docs", session.getUser().getID());
		String text = s.toFileFormat();
		// Worked line: minute 30, hours 2 and 18, then month day 15 and Monday and Friday sharing
		// the third field, and "*" for all twelve months.
		assertTrue(text, text.startsWith("# ixraBex Backup Schedule\nschedule=30 2,18 15,mon,fri * *\nname=Daily Docs\n"));
		// The number before each address differs between the plain entry (1) and the errors-only
		// one (3).
		assertTrue(text, text.contains("\nschedule_email=1,ann@example.com\nschedule_email=3,bob@acme.test\n"));

		Schedule r = reload("Daily Docs");
		assertNotSame(s, r);
		assertEquals(s, r);
		assertEquals(text, r.toFileFormat());
		assertArrayEquals(new Object[] { new File(src, "skip") }, r.getExcludeFiles());
		assertEquals("*.txt;*.doc", r.getFileFilters(new File(src, "sub")).getFilters());
		assertTrue(r.getEmail("bob@acme.test").isErrorsOnly() && !r.getEmail("ann@example.com").isErrorsOnly());
	}

	@Test
	public void editRewritesTheSameFile() throws Exception
	{
		Schedule old = create("Daily Docs", session.getUser().getID());
		// EditScheduleDialog: changes on a copy, Save Changes
		Schedule s = old.copy();
		s.setName("Weekdays");
		s.setEnabled(false);
		s.setMirror(false);
		s.setPreCommand("/bin/echo pre");
		s.setPreCmdFatal(true);
		s.setPostCommand("/bin/echo post");
		s.removeEntry(Schedule.MONTH_DAY_ENTRY, 15);
		s.addFilteredFile(new File(src, "sub"), "*.doc", ScheduleFilter.FILTER_FLAG_INHERIT);
		// the schedule that Cancel would go back to keeps its filters
		assertEquals("*.txt;*.doc", old.getFileFilters(new File(src, "sub")).getFilters());
		s.save();
		// The old entry is removed before the edited one is added; the two share one schedule
		// file.
		ScheduleManager.removeSchedule(old);
		ScheduleManager.addSchedule(s);

		Schedule r = reload("Weekdays");
		// save() without an argument writes to the file create chose, so the rename keeps the
		// file.
		assertEquals(old.getScheduleFile(), r.getScheduleFile());
		assertNull(ScheduleManager.getSchedule("Daily Docs"));
		assertEquals(s, r);
		assertEquals("Weekdays (disabled)", r.getDisplayName());
		// With month day 15 removed, the third field holds only the weekdays.
		assertTrue(r.toFileFormat(), r.toFileFormat().contains("schedule=30 2,18 mon,fri * *\nname=Weekdays\nprecmd=/bin/echo pre\n"
			+ "fatalprecmd=1\npostcmd=/bin/echo post\nenabled=0\n"));
	}

	@Test
	public void deleteRemovesTheFile() throws Exception
	{
		Schedule s = create("Daily Docs", session.getUser().getID());
		File file = s.getScheduleFile();
		assertTrue(ScheduleManager.deleteSchedule(s));
		assertFalse(file.exists());
		assertNull(ScheduleManager.getSchedule("Daily Docs"));
		assertNull(reload("Daily Docs"));
	}

	@Test
	public void backupNowWritesTheAgentsFile() throws Exception
	{
		Schedule s = create("Daily Docs", session.getUser().getID());
		// answers OK to "Backup Schedule ... Now?" and to the notice that it starts
		final List<String> titles = new Vector<String>();
		// backupSchedule blocks on modal dialogs, so this thread polls every 300 ms for a showing
		// window that holds an OK button, records its title and clicks it.
		Thread clicker = new Thread()
		{
			public void run()
			{
				while (!isInterrupted())
				{
					for (final Window w : Window.getWindows())
					{
						final AbstractButton ok = w.isShowing() ? button(w) : null;
						if (ok != null)
						{
							titles.add(((Dialog) w).getTitle());
							SwingUtilities.invokeLater(new Runnable()
							{
								public void run()
								{
									// The click is queued on the event thread, where Swing
									// components are meant to be touched.
									ok.doClick();
								}
							});
						}
					}
					try
					{
						Thread.sleep(300);
					}
					catch (InterruptedException e)
					{
						// An interrupt during the sleep ends the thread; one at any other moment
						// ends it at the next loop check.
						return;
					}
				}
			}
		};
		clicker.start();
		try
		{
			// Returns only after both dialogs have been answered by the clicker.
			assertTrue(ScheduleManager.backupSchedule(new JFrame(), s));
		}
		finally
		{
			// In finally, so the clicker stops even when backupSchedule throws or the assertion
			// fails.
			clicker.interrupt();
		}
		assertTrue(titles.toString(), titles.contains("Information"));

		// The .now copy must hold exactly the same file text as the schedule.
		File now = new File(s.getScheduleFile().getPath() + ".now");
		Schedule r = new Schedule();
		assertTrue(r.load(now));
		assertEquals(s.toFileFormat(), r.toFileFormat());
		// Backup Now leaves the registered schedule on its original file.
		assertEquals(s.getScheduleFile(), ScheduleManager.getSchedule("Daily Docs").getScheduleFile());
	}

	private static AbstractButton button(Container c)
	{
		for (Component child : c.getComponents())
		{
			// Depth-first: returns the first button labelled "OK", searching nested containers in
			// component order.
			AbstractButton b = child instanceof AbstractButton && "OK".equals(((AbstractButton) child).getText())
				? (AbstractButton) child : child instanceof Container ? button((Container) child) : null;
			if (b != null)
				return b;
		}
		return null;
	}

	@Test
	public void otherUsersScheduleIsNotLoaded() throws Exception
	{
		// large files of another user, read only up to their user id, then own ones
		for (int i = 0; i < 2; i++)
		{
			// Another user's id (own plus one); 300 extra source entries make these files large.
			Schedule other = create("Bob's " + i, session.getUser().getID() + 1);
			for (int j = 0; j < 300; j++)
				other.addSourceFile(new File(src, "missing" + j));
			other.save();
		}
		for (int i = 0; i < 3; i++)
			create("Mine " + i, session.getUser().getID());

		ScheduleManager.loadSchedules();
		for (int i = 0; i < 3; i++)
			assertNotNull("Mine " + i, ScheduleManager.getSchedule("Mine " + i));
		for (int i = 0; i < 2; i++)
			assertNull(ScheduleManager.getSchedule("Bob's " + i));
		// The first recorded file belongs to the other user; loadSchedules skips it but leaves it
		// on disk.
		assertTrue(saved.get(0).exists());
	}

	@Test
	public void scheduleLine() throws Exception
	{
		Schedule s = create("Lines", session.getUser().getID());
		assertLine(s, "schedule=30 2,18 15,mon,fri * *");

		s.addAllEntries(Schedule.WEEKDAY_ENTRY);
		s.removeAllEntries(Schedule.MONTH_DAY_ENTRY);
		s.removeAllEntries(Schedule.HOUR_ENTRY);
		s.addEntry(Schedule.HOUR_ENTRY, 0);
		s.setMinute(0);
		// Every weekday is now set; the expected line names all seven, the two set by create
		// first, instead of "*".
		assertLine(s, "schedule=0 0 mon,fri,sun,tue,wed,thu,sat * *");

		s.addAllEntries(Schedule.MONTH_DAY_ENTRY);
		s.addAllEntries(Schedule.HOUR_ENTRY);
		s.setMinute(55);
		// With every month day and hour added as well, and every weekday still set, the third
		// field and the hour field both become "*".
		assertLine(s, "schedule=55 * * * *");

		s.removeAllEntries(Schedule.WEEKDAY_ENTRY);
		s.removeAllEntries(Schedule.MONTH_DAY_ENTRY);
		s.addEntries(Schedule.MONTH_DAY_ENTRY, new int[] { 1, 31 });
		s.removeAllEntries(Schedule.HOUR_ENTRY);
		s.addEntries(Schedule.HOUR_ENTRY, new int[] { 12, 23 });
		s.removeEntry(Schedule.MONTH_ENTRY, 11);
		// Month 11 is removed, so the month field lists 0 to 10 instead of "*".
		assertLine(s, "schedule=55 12,23 1,31 0,1,2,3,4,5,6,7,8,9,10 *");
	}

	/** The line as written, and the entries read back from the file. */
	private static void assertLine(Schedule s, String line) throws Exception
	{
		// Index 1 is the schedule line; index 0 is the header comment.
		assertEquals(line, s.toFileFormat().split("\n")[1]);
		s.save();
		Schedule r = new Schedule(s.getScheduleFile());
		assertTrue(r.load());
		// The loop relies on the entry-type constants being consecutive from HOUR_ENTRY to
		// MONTH_ENTRY.
		for (int type = Schedule.HOUR_ENTRY; type <= Schedule.MONTH_ENTRY; type++)
			assertArrayEquals(s.getEntries(type), r.getEntries(type));
		assertEquals(s.getMinute(), r.getMinute());
	}
}
