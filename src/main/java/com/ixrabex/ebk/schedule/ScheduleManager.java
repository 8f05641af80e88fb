/*
 * Keeps a process-wide registry of the current user's schedules, keyed by name, in scheduleMap.
 * ScheduleMenuListener locks the same map. Loading clears the map, then reads each encrypted .ebs
 * file in the application directory and keeps only the files whose first userid line matches the
 * session user. Creation, deletion and immediate backup run through dialogs built here, and a null
 * owner skips the confirmation prompt when deleting.
 */
package com.ixrabex.ebk.schedule;

import com.ixrabex.crypto.IxrabexCipher;
import com.ixrabex.crypto.IxrabexCipherInputStream;
import com.ixrabex.ebk.Brand;
import com.ixrabex.ebk.EBK;
import com.ixrabex.ebk.EBKIcons;
import com.ixrabex.ebk.dialogs.EBKDialog;
import com.ixrabex.efs.EFSSession;
import com.ixrabex.swing.ComponentFactory;
import com.ixrabex.swing.Page;
import com.ixrabex.swing.SwingUtility;
import com.ixrabex.swing.WinUtil;
import com.ixrabex.swing.Wizard;

import java.awt.BorderLayout;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JDialog;

public final class ScheduleManager
{
	/**
	 * Keyed by schedule name, so a second schedule with the same name replaces the first. Other
	 * code in the package synchronises on this map.
	 */
	static final HashMap scheduleMap = new HashMap();

	private ScheduleManager()
	{
	}

	public static boolean noSchedules()
	{
		return scheduleMap.isEmpty();
	}

	public static Schedule getSchedule(String name)
	{
		synchronized (scheduleMap)
		{
			return (Schedule)scheduleMap.get(name);
		}
	}

	public static void removeSchedule(Schedule s)
	{
		synchronized (scheduleMap)
		{
			scheduleMap.remove(s.getName());
		}
	}

	public static boolean deleteSchedule(Schedule schedule)
	{
		// A null owner means no confirmation question, so the schedule is deleted at once.
		return (schedule == null ? false : deleteSchedule(null, schedule));
	}

	public static void addSchedule(Schedule s)
	{
		synchronized (scheduleMap)
		{
			put(s);
		}
	}

	public static Schedule[] getSchedules()
	{
		synchronized (scheduleMap)
		{
			// Drops schedules whose exists() is false before returning, so the array lists only
			// schedules that still exist.
			Iterator it = scheduleMap.values().iterator();

			while (it.hasNext())
			{
				Schedule s = (Schedule)it.next();

				if (!s.exists())
				{
					it.remove();
				}
			}

			return (Schedule[])scheduleMap.values().toArray(new Schedule[]{});
		}
	}

	public static Page[] createSchedulePages(Schedule schedule, boolean showSummary)
	{
		// The first six pages are fixed. The last slot is a summary page for the creation wizard
		// and an advanced options page otherwise.
		Page[] pages = new Page[7];

		int x = 0;
		pages[x++] = new NamePage(schedule);
		pages[x++] = new FilePage(schedule);
		pages[x++] = new DayPage(schedule);
		pages[x++] = new HourPage(schedule);
		pages[x++] = new MinutePage(schedule);
		pages[x++] = new NotificationPage(schedule);

		if (showSummary)
		{
			pages[x] = new SummaryPage(schedule);
		}
		else
		{
			pages[x] = new AdvancedOptionsPage(schedule);
		}

		return (pages);
	}

	public static Schedule createSchedule(Window owner)
	{
		Schedule s = new Schedule();
		setScheduleAuthValues(s);

		for (int i = 0; i < 12; i++)
		{
			s.addEntry(3, i);
		}

		// The schedule is returned even when the machine check fails and no wizard is shown.
		if (EBK.isMachineAllowed(owner))
		{
			Wizard wizard = new Wizard(createSchedulePages(s, true));
			wizard.setFinishActionListener(new ScheduleWizardFinishListener(s));

			JDialog d = ComponentFactory.createDialog(owner, "Create a New Backup Schedule", true);
			d.setResizable(false);
			d.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			d.getContentPane().add(wizard, BorderLayout.NORTH);
			d.pack();
			SwingUtility.centerComponent(owner, d);
			d.setVisible(true);
		}

		return s;
	}

	public static boolean deleteSchedule(Window owner, Schedule schedule)
	{
		boolean delete = true;

		if (owner != null)
		{
			// Option index 0 is "OK", so any other choice, or closing the dialog, cancels.
			delete = (EBKDialog.showQuestion(owner, "Delete Schedule \"" + schedule.getName() + "\"?", "Delete Schedule", EBKIcons.get("schedule_delete_32.png"), new String[]{"OK", "Cancel"}) == 0);
		}

		// The schedule is deleted, then dropped from the registry, then disposed, in that order.
		if (delete)
		{
			schedule.delete();
			removeSchedule(schedule);
			schedule.dispose();
		}

		return delete;
	}

	public static boolean backupSchedule(Window owner, Schedule schedule)
	{
		boolean confirm = false;

		// A visible agent window counts as a running backup. No question is asked in that case,
		// and the method returns false.
		if (WinUtil.windowExists(Brand.AGENT_WINDOW_TITLE))
		{
			EBKDialog.showInfo(owner, "A backup is already running, aborting.", "Backup running");
		}
		else
		{
			// With a null owner, confirm stays false, so nothing is started.
			if (owner != null)
			{
				confirm = (EBKDialog.showQuestion(owner, "Backup Schedule \"" + schedule.getName() + "\" Now?", "Backup Schedule", EBKIcons.get("schedule_manager_32.png"), new String[]{"OK", "Cancel"}) == 0);
			}

			if (confirm)
			{
				// Saves a copy next to the original file with ".now" appended, so "daily.ebs"
				// becomes "daily.ebs.now" and the original is left untouched. The method still
				// returns true if saving fails.
				Schedule s = schedule.copy();

				try
				{
					String name = s.getName();
					s.setScheduleFile(new File(s.getScheduleFile().getAbsolutePath() + ".now"));
					s.save();
					EBKDialog.showInfo(owner, "The \"" + name + "\" schedule will start momentarily.", "Backup Starting");
				}
				catch (Exception e)
				{
					e.printStackTrace();
					EBKDialog.showError(owner, "Could not start Schedule\n\n" + e.getMessage(), "Error starting Schedule");
				}
			}
		}

		return confirm;
	}

	public static void setScheduleAuthValues(Schedule s)
	{
		s.setAccountID(EBK.getSession().getAccountID());
		s.setUserID(EBK.getSession().getUser().getID());

		// For user ID 42 the destination is "/42/Today".
		s.setDestinationPath("/" + s.getUserID() + "/Today");
	}

	public static void loadSchedules()
	{
		runnableLoad();
	}

	public static void loadSchedules(boolean background)
	{
		Runnable runnable = new Runnable()
		{
			public void run()
			{
				runnableLoad();
			}
		};

		// Either way, runnableLoad takes the map lock, so readers on other threads see either the
		// old contents or the finished load.
		if (background)
		{
			new Thread(runnable).start();
		}
		else
		{
			runnable.run();
		}
	}

	private static void runnableLoad()
	{
		EFSSession session = EBK.getSession();

		// Without a session and a user the map is left as it was.
		if (session != null && session.getUser() != null)
		{
			synchronized (scheduleMap)
			{
				try
				{
					load();
				}
				catch (Exception e)
				{
					// load clears the map first, so an exception here can leave it partly filled.
					e.printStackTrace();
				}
			}
		}
	}

	private static void put(Schedule schedule)
	{
		if (schedule != null)
		{
			scheduleMap.put(schedule.getName(), schedule);
		}
	}

	private static void load() throws IOException
	{
		scheduleMap.clear();

		File appDir = new File(EBK.appdir);

		if (!appDir.exists())
		{
			// A missing directory is created, and the registry stays empty.
			appDir.mkdir();
		}
		else
		{
			File[] scheduleFiles = appDir.listFiles(new FileFilter()
			{
				public boolean accept(File file)
				{
					return (file.getName().endsWith(".ebs"));
				}
			});

			if (scheduleFiles != null)
			{
				int user_id = EBK.getSession().getUser().getID();
				FileInputStream in;
				IxrabexCipherInputStream ein;
				BufferedReader reader;

				for (int i = 0; i < scheduleFiles.length; i++)
				{
					in = new FileInputStream(scheduleFiles[i]);
					ein = new IxrabexCipherInputStream(in, EBK.createCipher(IxrabexCipher.DECRYPT_MODE));
					reader = new BufferedReader(new InputStreamReader(ein));

					// Only the first line beginning with "userid" decides; the loop breaks after
					// it. An unparsable value is printed, and that file is skipped.
					if (ScheduleParser.hasValidHeader(reader))
					{
						// check if userid present
						String line;

						while ((line = reader.readLine()) != null)
						{
							if (line.startsWith("userid"))
							{
								try
								{
									if (Integer.parseInt(ScheduleParser.getTokenValue("userid", line)) == user_id)
									{
										Schedule schedule = new Schedule(scheduleFiles[i]);

										// The whole file is read again by Schedule.load, and the
										// schedule is registered only when that returns true.
										if (schedule.load())
										{
											put(schedule);
										}
									}
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}

								break;
							}
						}

						try
						{
							reader.close();
						}
						catch (IOException e)
						{
						}
					}
				}
			}
		}
	}
}
