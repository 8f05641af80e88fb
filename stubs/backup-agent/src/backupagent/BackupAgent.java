package backupagent;

import com.ixrabex.Native;
import com.ixrabex.ebk.Brand;
import com.ixrabex.ebk.EBK;
import com.ixrabex.ebk.EBKEncryptionKey;
import com.ixrabex.ebk.EBKSession;
import com.ixrabex.ebk.EBKTransferFrame;
import com.ixrabex.ebk.schedule.Schedule;
import com.ixrabex.efs.AgentSessionAuth;
import com.ixrabex.efs.EFSAuthInfo;
import com.ixrabex.efs.EFSException;
import com.ixrabex.efs.EFSFile;
import com.ixrabex.efs.EFSFileBackup;
import com.ixrabex.efs.EFSFileTransferHandler;
import com.ixrabex.efs.EFSProtocol;
import com.ixrabex.efs.EFSSession;
import com.ixrabex.efs.EFSSessionAuthResponse;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * A stand-in for the maker's backup agent (Brand.AGENT_WINDOW_TITLE), written for this project;
 * it is NOT the maker's agent. Started by hand in the run folder, it looks into etc/ every few
 * seconds: each .ebs.now that Backup Now writes is run at once and deleted, each enabled .ebs is
 * run in the minute, hour and day of the week that its schedule= line names. A run backs up the
 * schedule's sources, less its excluded ones, into the user's Today folder in the folder layout
 * of the program's Backup, logged in as the schedule's user from a machine that the user allowed.
 * Pre- and post-backup commands, mirror, filters, synchronized files, e-mail notices, auto
 * remove and the destination path are the real agent's work and are left.
 */
public class BackupAgent implements EFSFileTransferHandler
{
	private static final long POLL_PERIOD = 5000;

	private final File etc = new File(EBK.appdir);
	/** the minute in which each .ebs last ran */
	private final Map ran = new HashMap();
	private EBKEncryptionKey key;
	private int files, skipped, failed;

	public static void main(String[] args) throws Exception
	{
		BackupAgent agent = new BackupAgent();
		System.out.println(Brand.AGENT_WINDOW_TITLE + " (stand-in): watching " + agent.etc.getAbsolutePath());

		for (;;)
		{
			agent.poll(Calendar.getInstance());
			Thread.sleep(POLL_PERIOD);
		}
	}

	/**
	 * Runs each .ebs.now, then deletes it, and each enabled .ebs that is due at the given time.
	 */
	public void poll(Calendar now)
	{
		File[] list = etc.listFiles();

		if (list == null)
			return;

		// the account key, which a schedule file written back by its reader holds
		key = EBKEncryptionKey.load(new File(etc, EBKEncryptionKey.FILENAME));
		EBK.setEncryptionKey(key);
		Arrays.sort(list);
		Long minute = new Long(now.getTimeInMillis() / 60000);

		for (int i = 0; i < list.length; i++)
		{
			String name = list[i].getName();
			boolean isNow = name.endsWith(Schedule.EXTENSION + ".now");

			if (isNow || name.endsWith(Schedule.EXTENSION))
			{
				Schedule s = load(list[i]);

				if (isNow)
				{
					list[i].delete();
				}

				if (s != null && (isNow || s.isEnabled() && isDue(s, now) && !minute.equals(ran.put(name, minute))))
				{
					run(s);
				}
			}
		}
	}

	private static boolean isDue(Schedule s, Calendar now)
	{
		return s.getMinute() == now.get(Calendar.MINUTE)
			&& s.containsEntry(Schedule.HOUR_ENTRY, now.get(Calendar.HOUR_OF_DAY))
			&& s.containsEntry(Schedule.WEEKDAY_ENTRY, now.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY);
	}

	private static Schedule load(File file)
	{
		try
		{
			Schedule s = new Schedule(file);
			return s.load() ? s : null;
		}
		catch (Exception e)
		{
			System.out.println(file + ": " + e);
			return null;
		}
	}

	/**
	 * Backs up the schedule's files as its user, printing a line a file and the counts.
	 */
	void run(Schedule s)
	{
		System.out.println("Schedule \"" + s.getName() + "\" of user " + s.getUserID() + ", account " + s.getAccountID());
		files = skipped = failed = 0;

		if (key == null)
		{
			System.out.println("  no account key in " + etc);
			return;
		}

		Session session = new Session(s.getUserID(), key.toToken());

		try
		{
			session.login();
			EFSFile today = new EFSFile("efs://" + session.getID() + "/" + s.getUserID() + "/" + EFSFile.TODAY_DIRNAME);
			EFSFileBackup backup = new EFSFileBackup(this, 16 * 1024);
			File[] sources = s.getSourceFiles();

			for (int i = 0; i < sources.length; i++)
			{
				backup(s, sources[i], EBKTransferFrame.mkdirs(today, sources[i]), backup);
			}
		}
		catch (IOException e)
		{
			failed++;
			System.out.println("  " + (e instanceof EFSException && ((EFSException)e).getErrorID() == EFSProtocol.ERR_ACCESS
				? "refused: this machine is not allowed to run user " + s.getUserID() + "'s backups (\"Allow Access?\" at login)"
				: "failed: " + e.getMessage()));
		}
		finally
		{
			session.close();
		}

		System.out.println("Schedule \"" + s.getName() + "\" done: " + files + " files, " + skipped + " up to date, " + failed + " failed");
	}

	private void backup(Schedule s, File f, EFSFile dir, EFSFileBackup backup) throws IOException
	{
		if (s.containsExcludeSourceFile(f) || s.isDescendentOfExcludeSourceFile(f))
			return;

		if (f.isDirectory())
		{
			EFSFile dest = new EFSFile(dir, f.getName());
			dest.mkdir();
			File[] list = f.listFiles(EBK.fileFilter);

			for (int i = 0; list != null && i < list.length; i++)
			{
				backup(s, list[i], dest, backup);
			}
		}
		else
		{
			try
			{
				backup.transfer(f, new EFSFile(dir, f.getName()));
			}
			catch (EFSException e)
			{
				failed++;
				System.out.println("  failed: " + f + ": " + e.getMessage());
			}
		}
	}

	public byte[] getKey()
	{
		return key.getKey();
	}

	public void began(File local, EFSFile remote)
	{
		files++;
		System.out.println("  " + local);
	}

	public void skipChunk()
	{
		skipped++;
	}

	public void skipEntry(long bytes)
	{
	}

	public void transferred(int transferSize, int compressedSize)
	{
	}

	public void transferMark()
	{
	}

	public void finish()
	{
	}

	public void aborted()
	{
	}

	/** The agent's session: the schedule's user, this machine's token and the account's key. */
	private static class Session extends EFSSession implements EFSAuthInfo
	{
		private final int userID;
		private final byte[] encryptionToken;

		Session(int userID, byte[] encryptionToken)
		{
			this.userID = userID;
			this.encryptionToken = encryptionToken;
		}

		void login() throws EFSException
		{
			sendRequest(new AgentSessionAuth(this, userID), new EFSSessionAuthResponse(this, getMode()));
		}

		public EFSAuthInfo getAuthInfo()
		{
			return this;
		}

		public File getHostsFile()
		{
			return new File(EBKSession.HOSTS_PATHNAME);
		}

		public void setUsername(String username)
		{
		}

		public void setPassword(String password)
		{
		}

		public String getUsername()
		{
			return null;
		}

		public String getPassword()
		{
			return null;
		}

		public byte[] getEncryptionToken()
		{
			return encryptionToken;
		}

		public byte[] getMachineToken()
		{
			return Native.ESILOgetMachineToken();
		}

		public byte[] getActivationPassword()
		{
			return null;
		}

		public int getMode()
		{
			return EFSProtocol.AUTH_MODE_AGENT;
		}
	}
}
