package com.ixrabex.ebk.schedule;

import com.ixrabex.io.Shell;
import com.ixrabex.util.Str;
import com.ixrabex.util.Utility;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Vector;

/**
 * This holds one backup schedule: timing entries per type plus a minute, the source, exclude, sync
 * and filtered files, the paths, the commands and the e-mails. Adding files marks the schedule
 * dirty. cleanSourceFiles tidies the lists and marks it clean, and save cleans before writing
 * through ScheduleParser.
 */
public class Schedule implements Cloneable, Comparable, Serializable {
	
	/** The version id */
	static final int VERSION = 1;
	
	/** The Hour Schedule Entry. [0-23]. */
	public final static int HOUR_ENTRY = 0;
	
	/** The Month Day Schedule Entry. [1-31]. */
	public final static int MONTH_DAY_ENTRY = 1;
	
	/** The Weekday Schedule Entry. [0(sun)-6(sat)]. */
	public final static int WEEKDAY_ENTRY = 2;
	
	/** The Month Schedule Entry. [0(jan)-11(dec)]. */
	public final static int MONTH_ENTRY = 3;
	
	/** The day of the week, sunday */
	public final static int SUNDAY      = 0;
	
	/** The day of the week, monday */
	public final static int MONDAY      = 1;
	
	/** The day of the week, tuesday */
	public final static int TUESDAY     = 2;
	
	/** The day of the week, wednesday */
	public final static int WEDNESDAY   = 3;
	
	/** The day of the week, thursday */
	public final static int THURSDAY    = 4;
	
	/** The day of the week, friday */
	public final static int FRIDAY      = 5;
	
	/** The day of the week, saturday */
	public final static int SATURDAY    = 6;
	
	/** The standard header of each schedule file */
	public final static String HEADER   = "# ixraBex Backup Schedule\n";
	
	/** The encoding line of each schedule file */
	public final static String ENCODING = "# UTF8 encoding\n";
	
	/** storage tokens */
	/** Schedule version token */
	public final static String VERSION_TOKEN  = "version";
	
	/** The autoremove token */
	public final static String AUTOREMOVE_TOKEN = "autoremove";
	
	/** Schedule enabled token */
	public final static String ENABLED_TOKEN  = "enabled";
	
	/** Schedule 'name' storage token */
	public final static String NAME_TOKEN     = "name";
	
	/** Schedule 'pre-command' storage token */
	public final static String PRECMD_TOKEN   = "precmd";
	
	/** Schedule 'pre-command is fatal' storage token */
	public final static String PRECMDFATAL_TOKEN   = "fatalprecmd";
	
	/** Schedule 'post-command' storage token */
	public final static String POSTCMD_TOKEN  = "postcmd";
	
	/** Schedule ID storage token */
	public final static String SCHEDULE_TOKEN = "schedule";
	
	/** Schedule User ID storage token */
	public final static String USERID_TOKEN   = "userid";
	
	/** Schedule account id token */
	public final static String ACCID_TOKEN    = "accountid";
	
	/** The account key token */
	public final static String ACCKEY_TOKEN	  = "acckey";
	
	/** The e-mail token */
	public final static String SCHEDULE_EMAIL_TOKEN = "schedule_email";
	
	/** Schedule 'source' storage token */
	public final static String SRC_TOKEN      = "src";
	
	/** Schedule 'exclude source' storage token */
	public final static String XSRC_TOKEN     = "xsrc";
	
	/** Schedule 'destination' storage token */
	public final static String DEST_TOKEN     = "dest";
	
	/** Schedule 'mirrored' storage token */
	public final static String MIRROR_TOKEN   = "mirror";
	
	/** Schedule 'synced' file token */
	public final static String SYNC_TOKEN    = "sync";
	
	/** Schedule 'filtered' file token */
	public final static String FILTER_TOKEN  = "filter";
	
	/** AM/PM localized strings */
	public final static String[] AMPM;
	
	/** The twelve months of the year, e.g. jan */
	public final static String[] MONTHS   = new String[12];
	
	/** The days of the week, e.g. sun */
	public final static String[] WEEKDAYS = new String[7];
	
	/** Every Year */
	public final static String EVERY_YEAR = "Every Year";
	
	/** Midnight */
	public final static String MIDNIGHT   = "Midnight";
	
	/** Noon */
	public final static String NOON       = "Noon";
	
	/** Defines which numbers perform what ordinal functions */
	public final static String[] MONTHDAYS = new String[] {
		null, "1st", "2nd", "3rd", "4th", "5th",
		"6th", "7th", "8th", "9th", "10th", "11th",
		"12th", "13th", "14th", "15th", "16th", "17th",
		"18th", "19th", "20th", "21st", "22nd", "23rd",
		"24th", "25th", "26th", "27th", "28th", "29th",
		"30th", "31st"
	};
	
	/** The localized date format symbols for weekdays, months and AM/PM */
	private final static DateFormatSymbols DFS = new DateFormatSymbols();
	
	/** The schedule filename extension */
	public final static String EXTENSION  = ".ebs";
	
	static {
		// getShortWeekdays is indexed by Calendar day constants, which start at 1 for Sunday, and
		// slot 0 is unused. Copying from 1 makes WEEKDAYS[0] Sunday, matching SUNDAY..SATURDAY.
		System.arraycopy(DFS.getShortWeekdays(), 1, WEEKDAYS, 0, 7);
		// getMonths has a thirteenth slot, so only January through December are copied.
		System.arraycopy(DFS.getMonths(), 0, MONTHS, 0, MONTHS.length);
		// AMPM[0] is the morning marker and AMPM[1] the afternoon one; getEntryStrings relies on
		// that order.
		AMPM = DFS.getAmPmStrings();
	}
	
	/** minute of the hour this schedule executes */
	private int minute;
	
	/** the schedule file associated with this schedule, null if none */
	private File scheduleFile;
	
	/** user id of the owner of this schedule */
	private int userID;
	
	/** The *actual* account number this schedule belongs to. */
	private int accountID;
	
	/** The destination path */
	private String dstPath;
	
	/** The source files */
	private Vector sourceFiles;
	
	/** The exclude source files */
	private Vector excludeSourceFiles;
	
	/** The missing source files */
	private Vector missingFiles;
	
	/** Source files to be synced */
	private Vector syncFiles;
	
	/** Files that undergo filtering */
	private Vector filteredFiles;
	
	/** my friendly name */
	private String name;
	
	/** a command to be run before this schedule executes */
	private String preCmd;
	
	/** a command to be run after this schedule executes */
	private String postCmd;
	
	/** The list keeping track of all schedule entries, order of scheduled is important */
	Vector[] entryList;
	
	/** The e-mails associated with this list. */
	Vector emails;
	
	/** if this defines a clean state of the source files */
	private boolean isClean;
	
	/** whether the schedule is currently enabled */
	private boolean isEnabled;
	
	/** Whether the pre-command is fatal */
	private boolean isPreCmdFatal = false;
	
	/** if html logs are enabled */
	private boolean isHTMLEnabled;
	
	/** if missing files should be automatically removed from the schedule **/
	private boolean isAutoRemove = false;
	
	/** if the given destination should be a mirror of the source files */
	private boolean isMirror;
	
	/**
	 * Defines that a schedule file does not currently exist for this
	 * schedule, default minute of the hour is 0, userid is 0, 
	 * html reports are enabled and the schedule is enabled
	 */
	public Schedule () {
		// The cast picks the File constructor. A bare null would be ambiguous between the String
		// and File overloads.
		this((File)null);
	}
	
	/**
	 * Create a schedule constructed from the given paths
	 * @param filePath - the file associated with this schedule
	 */
	public Schedule (String filePath) {
		this(new File(filePath));
	}
	
	/**
	 * Create a schedule constructed from the given paths
	 * @param scheduleFile - the file associated with this schedule
	 */
	public Schedule (File scheduleFile) {
		initializeDefaults();
		
		sourceFiles       = new Vector();
		excludeSourceFiles= new Vector();
		missingFiles      = new Vector();
		syncFiles         = new Vector();
		filteredFiles     = new Vector();
		
		emails			  = new Vector();
		
		// This must follow initializeDefaults, which resets scheduleFile to null.
		this.scheduleFile = scheduleFile;
		
		// create the entry list
		entryList = new Vector[] {
			/*HOUR_ENTRY*/       new Vector(24),
			/*MONTH_DAY_ENTRY*/  new Vector(31),
			/*WEEKDAY_ENTRY*/    new Vector(7),
			/*MONTH_ENTRY*/      new Vector(12)
		};
	}
	
	private void initializeDefaults () {
		accountID    = 0;
		userID       = 0;
		minute       = 0;
		isHTMLEnabled= true;	// Always true.
		isClean      = true;
		isEnabled    = true;
		isPreCmdFatal= false;
		isAutoRemove = false;
		
		name         = null;
		preCmd       = null;
		postCmd      = null;
		scheduleFile = null;
		
		isMirror     = true;
		dstPath      = null;
	}
	
	protected Object clone () throws CloneNotSupportedException {
		return copy();
	}
	
	public Schedule copy () {
		// The new schedule starts with the same entry-list capacities, which keeps its valid entry
		// ranges identical. List elements are shared with this schedule, not duplicated.
		Schedule schedule = new Schedule();
		
		for (int i = 0; i < entryList.length; i++) {
			schedule.entryList[i].addAll(this.entryList[i]);
		}
		
		schedule.sourceFiles.addAll(sourceFiles);
		schedule.excludeSourceFiles.addAll(excludeSourceFiles);
		schedule.missingFiles.addAll(missingFiles);
		schedule.syncFiles.addAll(syncFiles);
		schedule.filteredFiles.addAll(filteredFiles);
		schedule.emails.addAll(emails);
		
		// do deep copies
		schedule.scheduleFile  = scheduleFile == null ? null : new File(scheduleFile.getPath());
		
		schedule.dstPath       = dstPath;
		schedule.name          = name;
		schedule.preCmd        = preCmd;
		schedule.postCmd       = postCmd;
		schedule.userID        = userID;
		schedule.accountID     = accountID;
		schedule.isEnabled     = isEnabled;
		schedule.isPreCmdFatal = isPreCmdFatal;
		schedule.isHTMLEnabled = isHTMLEnabled;
		schedule.isAutoRemove  = isAutoRemove;
		schedule.isMirror      = isMirror;
		schedule.minute        = minute;
		// The clean flag is copied so the copy does not need to be cleaned again.
		schedule.setClean(isClean());
		
		return schedule;
	}
	
	/**
	 * Clears all the data associated with this schedule.
	 */
	public void dispose () {
		for (int i = 0; i < entryList.length; i++) {
			entryList[i].clear();
		}
		
		emails.clear();
		
		sourceFiles.clear();
		excludeSourceFiles.clear();
		missingFiles.clear();
		syncFiles.clear();
		filteredFiles.clear();
		
		// This also resets scheduleFile to null, so exists() returns false afterwards.
		initializeDefaults();
	}
	
	public boolean equals (Object obj) {
		if (obj == null || !(obj instanceof Schedule)) {
			return false;
		}
		
		if (this == obj) {
			return true;
		}
		
		Schedule schedule = (Schedule)obj;
		
		// isClean and isAutoRemove take no part in equality.
		for (int i = 0; i < entryList.length; i++) {
			if (!Utility.collectionEquals(entryList[i], schedule.entryList[i])) {
				return false;
			}
		}
		
		if (	Str.equals(this.dstPath, schedule.dstPath)    &&
				Str.equals(this.name, schedule.name) &&
				Str.equals(this.preCmd, schedule.preCmd) &&
				Str.equals(this.postCmd, schedule.postCmd) &&
				
				Utility.equals(this.scheduleFile, schedule.scheduleFile) &&
		
				
				Utility.collectionEquals(schedule.sourceFiles, this.sourceFiles) &&
				Utility.collectionEquals(schedule.excludeSourceFiles, this.excludeSourceFiles) &&
				Utility.collectionEquals(schedule.missingFiles, this.missingFiles) &&
				Utility.collectionEquals(schedule.syncFiles, this.syncFiles) &&
				Utility.collectionEquals(schedule.filteredFiles, this.filteredFiles) &&
				Utility.collectionEquals(schedule.emails, this.emails) &&
				
				(schedule.userID     == this.userID) &&
				(schedule.accountID == this.accountID) &&
				(schedule.isEnabled  == this.isEnabled) &&
				(schedule.isPreCmdFatal  == this.isPreCmdFatal) &&
				(schedule.isHTMLEnabled  == this.isHTMLEnabled) &&
				(schedule.isMirror   == this.isMirror) &&
				
				(schedule.minute     == this.minute)) {
					return true;
				}
		return false;
	}
	
	public int hashCode () {
		// Hashing only the name stays consistent with equals, because equal schedules always have
		// equal names. Keep name in equals if either method changes.
		return name == null ? 0 : name.hashCode();
	}
	
	/**
	 * Sets whether the schedule is enabled or not, that is, whether
	 * the schedule will run or not. By default this value is true.
	 * @param enabled - true to have this schedule run, false otherwise
	 */
	public void setEnabled (boolean enabled) {
		this.isEnabled = enabled;
	}
	
	/**
	 * Checks whether the current schedule is enabled, that is, whether
	 * the schedule will run or not.
	 * @return True if the current schedule will run, false otherwise. By
	 * default this value is true.
	 */
	public boolean isEnabled () {
		return this.isEnabled;
	}
	
	/**
	 * Sets whether the pre-command is fatal.
	 */
	public void setPreCmdFatal(boolean isFatal) {
		this.isPreCmdFatal = isFatal;
	}
	
	/**
	 * Checks whether the pre-command is fatal.
	 */
	public boolean isPreCmdFatal() {
		return this.isPreCmdFatal;
	}
	
	/**
	 * @return Whether the schedule is gonna 'autoremove' missing files; always false.
	 */
	public boolean isAutoRemove() { 
		return false; 
	}
	
	/**
	 * @param b - ignored; the autoremove state is always reset to false.
	 */
	public void setAutoRemove(boolean b) { this.isAutoRemove = false; }
	
	/**
	 * Sets whether the schedule should mirror it's source files <i>(if possible)</i>.
	 * 
	 * <strong>Example:</strong>
	 * <pre>
	 * Schedule files 1 and 2 to /backups/folder.
	 * The schedule will have destination files:
	 * 		/backups/folder/1
	 * 		/backups/folder/2
	 * 
	 * However... If files 1 and 2 have a common /a/b/c ancestor directory,
	 *    the files will have destination:
	 *  	if MIRROR is enabled, /backups/folder/a/b/c/1 and /backups/folder/a/b/c/2
	 * 		if MIRROR is disabled, /backups/folder/1 and /backups/folder/2
	 * </pre>
	 * 
	 * @return True if this schedule should retain it's parent directory structure.
	 */
	public boolean isMirror () {
		return this.isMirror;
	}
	
	/**
	 * Sets whether the schedule is set to mirror.
	 * @param isMirror - true to mirror the source directory structure.
	 */
	public void setMirror (boolean isMirror) {
		this.isMirror = isMirror;
	}
	
	/**
	 * Checks whether this schedule exists, that is, that it's schedule
	 * is a valid file on the system.
	 * @return True if this schedule exists.
	 */
	public boolean exists () {
		return scheduleFile != null && scheduleFile.exists();
	}
	
	/**
	 * Attempts to delete the schedule file from the underlying
	 * filesystem.
	 * @return True if this schedule's underlying file object
	 * was deleted, false otherwise.
	 */
	public boolean delete () {
		// This needs a schedule file; with none set the call throws NullPointerException.
		return scheduleFile.delete();
	}
	
	/**
	 * Sets the minute of the hour that this schedule will be run.
	 * Minute must be in the range <code>[0, 60)</code> or it
	 * will be ignored.
	 * @param minute - has to be in the range [0, 60)
	 */
	public void setMinute (int minute) {
		// Out-of-range values are ignored silently and the previous minute stays.
		if (minute >= 0 && minute < 60) {
			this.minute = minute;
		}
	}
	
	/**
	 * Accesses the minute of the hour this schedule is run.
	 * Default value is 0.
	 * @return The minute of the hour this schedule will run.
	 */
	public int getMinute () {
		return minute;
	}
	
	/**
	 * Determines if the current schedule has the specified entry type.
	 * @param type - must be one of the 4 entry versions.
	 * @return True if this schedule contains the specified entry type,
	 * false if it does not or the type is not valid.
	 */
	public boolean hasEntry (int type) {
		if (isValidEntryType(type)) {
			return (entryList[type].size() > 0);
		}
		
		return false;
	}
	
	/**
	 * Checks whether this schedule is using a destination path.
	 * @return True if this schedule has a destination path.
	 */
	public boolean hasDestinationPath () {
		return dstPath != null && dstPath.length() > 0;
	}
	
	/**
	 * Determines if this schedule contains any e-mails.
	 * @return True if this schedule contains any e-mails.
	 */
	public boolean hasEmails () {
		return getEmailCount() > 0;
	}
	
	/**
	 * Adds a single e-mail to the schedule.
	 * @param email
	 * @return Either the newly created e-mail object, or an exist object with the given e-mail if it has already been added.
	 */
	public ScheduleEmail addEmail (String email) {
		// An invalid address returns null. A duplicate, matched ignoring case, returns the stored
		// object and adds nothing.
		if (!Str.isEmail(email)) return null;
		
		int ix = getEmailIndex(email);
		if(ix != -1) return getEmail(ix);
		
		return addScheduleEmail(new ScheduleEmail(email));
	}
	
	/**
	 * @return Returns an array of all the e-mails this schedule is using.
	 */
	public ScheduleEmail[] getEmails() {
		return (ScheduleEmail[])emails.toArray(new ScheduleEmail[0]);
	}
	
	/**
	 * @param index - to read-from the schedule email array.
	 * @return Null if no matching email is indexed.
	 */
	public ScheduleEmail getEmail(int index) {
		ScheduleEmail email = null;
		try {
			// An out-of-range index yields null instead of an exception.
			email = (ScheduleEmail)emails.get(index);
		} catch(Exception e) { /*ignore*/ }
		
		return email;
	}
	
	/**
	 * @param strEmail - the string corresponding to the email object.
	 * @return - Null if not found.
	 */
	public ScheduleEmail getEmail(String strEmail) {
		int ix = getEmailIndex(strEmail);
		return (ix == -1)? null : getEmail(ix);
	}
	
	/**
	 * Removes a ***single*** e-mail from the schedule.
	 * @param email - the email to be removed from the schedule.
	 */
	public void removeEmail(ScheduleEmail email) {
		// removeElement matches by equals and removes only the first occurrence.
		if(email != null)
			this.emails.removeElement((Object)email);
	}		

	/**
	 * @return Returns how many emails are associated with this schedule.
	 */
	public int getEmailCount () {
		return emails.size();
	}

	/**
	 * @param strEmail - the e-mail for which you wish to find it's index.
	 * @return Returns the index into the emails array, or -1 if not found.
	 */
	public int getEmailIndex(String strEmail) {
		// locate the email... (ignoring case)
		int count = getEmailCount();
		for (int i = 0; i < count; i++) {
			// A null argument never matches, so the result is -1.
			if (getEmail(i).getEmail().equalsIgnoreCase(strEmail)) {
				return i;	// FOUND!
			}
		}
		return -1;
	}

	/**
	 * @param email - the email (and it's associated email type) to be added to the schedule. */
	ScheduleEmail addScheduleEmail(ScheduleEmail email) {
		if(email != null)
			this.emails.addElement(email);
		return email;
	}

	
	/**
	 * Accesses the file used by this schedule. This file may or may
	 * not exist. This allows a user to store a new schedule at any location
	 * on the system. To test if this schedule exists, simply call <b>exists</b>.
	 * @return The file this schedule uses, null if not specified (which will
	 * happen if this schedule does not have a corresponding "schedule"
	 * file).
	 */
	public File getScheduleFile () {
		return scheduleFile;
	}
	
	/**
	 * Sets the schedule file to be used by this schedule. The
	 * <b>load</b> method will search this file for the schedule's
	 * contents. This allows a user to store a new schedule at any location
	 * on the system.
	 * @param scheduleFile - sets the current schedule file that this
	 * schedule can use. There is no guarantee that this file exists on
	 * the systems' file system.
	 */
	public void setScheduleFile (File scheduleFile) {
		this.scheduleFile = scheduleFile;
	}
	
	/**
	 * Accesses this schedule's name.
	 * @return The name of this schedule.
	 */
	public String getName () { 
		return name; 
	}
	
	/**
	 * Sets this schedules name.
	 * @param name - the name to be assigned to this schedule.
	 */
	public void setName (String name) {
		this.name = name;
	}
	
	/**
	 * Accesses the command string to be run BEFORE running this schedule.
	 * The default value is null.
	 * @return A command string to be run, or null if none was specified.
	 */
	public String getPreCommand () {
		return preCmd;
	}
	
	/**
	 * Sets the command to be run before running this schedule.
	 * @param preCmd - a command to be executed before this schedule is run.
	 */
	public void setPreCommand (String preCmd) {
		this.preCmd = preCmd;
	}
	
	/**
	 * Accesses the command string to be run AFTER running this schedule.
	 * The default value is null.
	 * @return A command string to be run, or null if none was specified.
	 */
	public String getPostCommand () {
		return postCmd;
	}
	
	/**
	 * Sets the command to be run after running this schedule.
	 * @param postCmd - the command to be run after this schedule is run.
	 */
	public void setPostCommand (String postCmd) {
		this.postCmd = postCmd;
	}
	
	/**
	 * Adds a single source file to the schedule.
	 * @param sourceFile - the file path that will be backed up
	 */
	public void addSourceFile (String sourceFile) {
		if (sourceFile != null) {
			addSourceFiles(new File[] {new File(sourceFile)});
		}
	}
	
	/**
	 * Adds a single source file to the schedule.
	 * @param sourceFile - the file object that will be backed up.
	 */
	public void addSourceFile (File sourceFile) {
		if (sourceFile != null) {
			addSourceFiles(new File[] {sourceFile});
		}
	}
	
	/**
	 * Adds a file exclude that is not synced.
	 * @param excludeSourceFile - the file to exclude when backing up this schedule's source files.
	 */
	public void addExcludeSourceFile (String excludeSourceFile) {
		if (excludeSourceFile != null) {
			addExcludeSourceFiles(new File[] {new File(excludeSourceFile)});
		}
	}
	
	/**
	 * Adds a file exclude that is not synced.
	 * @param excludeSourceFile - the file to exclude when backing up this schedule's source files.
	 */
	public void addExcludeSourceFile (File excludeSourceFile) {
		if (excludeSourceFile != null) {
			addExcludeSourceFiles(new File[] {excludeSourceFile});
		}
	}
	
	/**
	 * Adds a file to be synced.
	 * @param syncFile - the file to be synced when backing up this schedule's source files.
	 */
	public void addSyncFile (String syncFile) {
		if (syncFile != null) {
			addSyncFiles(new File[] {new File(syncFile)});
		}
	}
	
	/**
	 * Adds a file to be synced.
	 * @param syncFile - the file to be synced when backing up this schedule's source files.
	 */
	public void addSyncFile (File syncFile) {
		if (syncFile != null) {
			addSyncFiles(new File[] {syncFile});
		}
	}
	
	/**
	 * Adds a file to be evaluated with filters.
	 * @param baseDir - the base directory associated with the given filter.
	 * @param allowedFilter - dictates which files matching the filter will be included in the backup.
	 * @param rule - the filter rule flags
	 */
	public void addFilteredFile (String baseDir, String allowedFilter, int rule) {
		if (baseDir != null) {
			addFilteredFiles(new ScheduleFilter[] {new ScheduleFilter(baseDir, allowedFilter, rule)});
		}
	}
	
	/**
	 * Adds a file to be evaluated with filters.
	 * @param baseDir - the base directory associated with the given filter.
	 * @param allowedFilter - dictates which files matching the filter will be included in the backup.
	 * @param rule - the filter rule flags
	 */
	public void addFilteredFile (File baseDir, String allowedFilter, int rule) {
		if (baseDir != null) {
			addFilteredFiles(new ScheduleFilter[] {new ScheduleFilter(baseDir, allowedFilter, rule)});
		}
	}
	
	public File[] getAllFiles() {
		cleanSourceFiles();
		// Missing files come first, then source files. Cleaning runs first and may move vanished
		// sources into the missing list.
		ArrayList files = new ArrayList(missingFiles.size()+sourceFiles.size());
		
		files.addAll(missingFiles);
		files.addAll(sourceFiles);
		return (File[])files.toArray(new File[0]);
	}
	
	/**
	 * Determines if this schedule contains the specified source file,
	 * either as a source file or as a filtered directory.
	 * @param source - the file to test membership with this schedule
	 * @return true if this file is part of the schedules sources.
	 */
	public boolean containsSourceFile (File source) {
		// This also matches a filtered directory, so addSourceFiles will not add a path that is
		// already scheduled as a filter.
		return source != null && (sourceFiles.contains(source) || containsFilteredFile(source));
	}
	
	/**
	 * Determines if this schedule contains the specified exclude source
	 * file.
	 * @param excludeSourceFile - the exclude file to test membership
	 * with this schedule.
	 * @return True if this file is part of the exclude schedules sources.
	 */
	public boolean containsExcludeSourceFile (File excludeSourceFile) {
		return excludeSourceFile != null && excludeSourceFiles.contains(excludeSourceFile);
	}
	
	/**
	 * Determines if this schedule contains the specified sync source
	 * file.
	 * @param syncSourceFile - the sync file to test membership
	 * with this schedule.
	 * @return True if this file is part of the sync schedules sources.
	 */
	public boolean containsSyncFile (File syncSourceFile) {
		return syncSourceFile != null && syncFiles.contains(syncSourceFile);
	}
	
	/**
	 * Determines if this schedule contains the specified filtered source
	 * file.
	 * @param fileFiltered - the filtered file to test membership
	 * with this schedule.
	 * @return True if this file is part of the filtered schedules sources.
	 */
	public boolean containsFilteredFile (File fileFiltered) {
		if(fileFiltered == null) return false;
		
		for (int i = 0; i < filteredFiles.size(); i++) {
			if (((ScheduleFilter)filteredFiles.get(i)).getDir().equals(fileFiltered))
				return true;
		}
		
		return false;
	}
	
	/**
	 * Returns the filters associated with the given directory.
	 * @param fileFiltered - the file for which the filter is requested.
	 * @return null if no filters exists. 
	 */
	public ScheduleFilter getFileFilters (File fileFiltered) {
		if(fileFiltered == null) return null;
		
		for (int i = 0; i < filteredFiles.size(); i++) {
			ScheduleFilter af = (ScheduleFilter)filteredFiles.get(i);
			if (af.getDir().equals(fileFiltered))
				return af;
		}
		
		return null;
	}
	
	/**
	 * Determines if the specified file is a descendent of an already scheduled
	 * exclude file.
	 * @param nonDupSourceFile - the file to test.
	 * @return True if the specified file is in an already excluded directory,
	 * false otherwise.
	 */
	public boolean isDescendentOfExcludeSourceFile (File nonDupSourceFile) {
		// foreach folder in the exclude list... if file is subset of the folder... return true.
		for (int i = 0; i < excludeSourceFiles.size(); i++) {
			// The argument must not be null. Each exclude path is tested as an ancestor through
			// Shell.isDescendent.
			if (Shell.isDescendent(((File)excludeSourceFiles.get(i)).getPath(), nonDupSourceFile.getPath())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Determines if this schedule has recorded the specified file as missing.
	 * @return True if the file is one of this schedule's missing files.
	 */
	public boolean containsMissingFile (File missingFile) {
		return missingFile != null && missingFiles.contains(missingFile);
	}
	
	public File[] getMissingFiles () {
		return (File[]) missingFiles.toArray(new File[0]);
	}
	
	public void removeMissingFiles () {
		missingFiles.removeAllElements();
	}
	
	public void removeMissingFile (File missingFile) {
		missingFiles.remove(missingFile);
	}
	
	/**
	 * Determines if this schedule has missing files.
	 * @return True if this schedule has a missing file count greater than 0.
	 */
	public boolean hasMissingFiles () {
		return getMissingFileCount() > 0;
	}
	
	public int getMissingFileCount () {
		return missingFiles.size();
	}
	
	public File getMissingFile (int atIndex) {
		return (File) missingFiles.get(atIndex);
	}
	
	public int getSourceFileCount () {
		return sourceFiles.size();
	}
	
	public int getExcludeSourceFileCount () {
		return excludeSourceFiles.size();
	}
	
	public int getSyncFileCount () {
		return syncFiles.size();
	}
	
	public int getFilteredFileCount () {
		return filteredFiles.size();
	}
	
	public File getSourceFile (int atIndex) {
		return (File) sourceFiles.get(atIndex);
	}
	
	public File getExcludeSourceFile (int atIndex) {
		return (File) excludeSourceFiles.get(atIndex);
	}
	
	public File getSyncFile (int atIndex) {
		return (File) syncFiles.get(atIndex);
	}
	
	public ScheduleFilter getFilteredFile (int atIndex) {
		return (ScheduleFilter) filteredFiles.get(atIndex);
	}
	
	/**
	 * Determines if this schedule has viable source files.
	 * @return True if this schedule has any source or filtered files.
	 */
	public boolean hasSourceFiles () {
		return getSourceFileCount() > 0 || getFilteredFileCount() > 0;
	}
	
	/**
	 * Adds the specified source files. If the file was already added
	 * <b>nothing</b> is done. If the file does not exist, and 'autoremove' is disabled,
	 * the file is added to the 'missing' collection to signify missing files to it's owner.
	 * @param newSourceFiles - the files to back up.
	 */
	public synchronized void addSourceFiles (File[] newSourceFiles) {
		if (newSourceFiles == null) return;
		// This local copy starts from the current flag and only turns false when a new source file
		// is stored. Recording a missing file leaves the flag unchanged.
		boolean isClean = isClean();
		
		for (int i = 0; i < newSourceFiles.length; i++) {
			if (newSourceFiles[i].exists()) {
				if (!containsSourceFile(newSourceFiles[i])) {		// ignore files already added.
					sourceFiles.addElement(newSourceFiles[i]);
					isClean = false;
				}
			} else if(!isAutoRemove()) {	// don't add files to the missing file array if 'autoremove' is enabled.
				if(!containsMissingFile(newSourceFiles[i])) {	// ignore files previously determined to be missing.
					missingFiles.addElement(newSourceFiles[i]);
				}
			}
		} // for (i...
		
		setClean(isClean);
	}
	
	/**
	 * Adds the specified exclude source files to the schedule. 
	 * If the file already exists, does nothing.
	 * @param excludeSourceFiles - the exclude files to ignore.
	 */
	public synchronized void addExcludeSourceFiles (File[] excludeSourceFiles) {
		if (excludeSourceFiles == null) return;
		boolean isClean = isClean();
		
		for (int i = 0; i < excludeSourceFiles.length; i++) {
			// Non-existent exclude paths are dropped silently instead of being recorded as
			// missing.
			if (excludeSourceFiles[i].exists() && !containsExcludeSourceFile(excludeSourceFiles[i])) {
				this.excludeSourceFiles.addElement(excludeSourceFiles[i]);
				isClean = false;
			}
		}
		
		setClean(isClean);
	}
	
	/**
	 * Adds the specified sync source files to the schedule. 
	 * If the file already exists, does nothing.
	 * @param syncSourceFiles - the sync files to add.
	 */
	public synchronized void addSyncFiles (File[] syncSourceFiles) {
		if (syncSourceFiles == null) return;
		boolean isClean = isClean();
		
		for (int i = 0; i < syncSourceFiles.length; i++) {
			// Non-existent sync paths are dropped silently.
			if (syncSourceFiles[i].exists() && !containsSyncFile(syncSourceFiles[i])) {
				this.syncFiles.addElement(syncSourceFiles[i]);
				isClean = false;
			}
		}
		
		setClean(isClean);
	}
	
	/**
	 * Adds the specified filtered source files to the schedule.
	 * If the directory was already added, its filters and flags are replaced.
	 * @param filteredSourceFiles - the filtered files to add.
	 */
	public synchronized void addFilteredFiles (ScheduleFilter[] filteredSourceFiles) {
		if (filteredSourceFiles == null) return;
		boolean isClean = isClean();
		
		for (int i = 0; i < filteredSourceFiles.length; i++) {
			// A filter whose directory does not exist is dropped silently.
			if (filteredSourceFiles[i].getDir().exists()) {
				ScheduleFilter sf = getFileFilters(filteredSourceFiles[i].getDir());
				
				if (sf == null) {
					this.filteredFiles.addElement(filteredSourceFiles[i]);
					isClean = false;
				} else {
					// The directory is already present, so the filter at its position is replaced.
					// The count is unchanged, so the clean flag is left as it was.
					this.filteredFiles.set(this.filteredFiles.indexOf(sf), filteredSourceFiles[i]);
				}
			}
		}
		
		setClean(isClean);
	}
	
	/**
	 * Removes a source file from this schedule.
	 * @param sourceFile - the file to remove from the schedules sources.
	 */
	public void removeSourceFile (File sourceFile) {
		removeSourceFiles(new File[] {sourceFile});
	}
	
	/**
	 * Removes an exclude source file from this schedule.
	 * @param excludeSourceFile - the exclude file to remove from
	 * this schedule.
	 */
	public void removeExcludeSourceFile (File excludeSourceFile) {
		this.excludeSourceFiles.removeElement(excludeSourceFile);
		// This marks the schedule dirty even when nothing matched.
		setClean(false);
	}
	
	/**
	 * Removes a sync source file from this schedule.
	 * @param syncFile - the sync file to remove from
	 * this schedule.
	 */
	public void removeSyncFile (File syncFile) {
		this.syncFiles.removeElement(syncFile);
		setClean(false);
	}
	
	/**
	 * Removes a filtered source file from this schedule.
	 * @param filteredFile - the filtered file to remove from
	 * this schedule.
	 */
	public void removeFilteredFile (File filteredFile) {
		int ix = -1;
		// match on the filter's directory
		for (int i = 0; i < this.filteredFiles.size(); i++) {
			if (((ScheduleFilter)filteredFiles.get(i)).getDir().equals(filteredFile)) {
				ix = i;
				break;
			}
		}
		
		if(ix != -1)
		this.filteredFiles.remove(ix);
		setClean(false);
	}
	
	public void removeSourceFiles (File[] sourceFilesToRemove) {
		// The array must not be null. Missing files are left untouched; removeMissingFile handles
		// those.
		for (int i = 0; i < sourceFilesToRemove.length; i++) {
			this.sourceFiles.removeElement(sourceFilesToRemove[i]);
		}
		
		setClean(false);
	}
	
	/**
	 * Cleans and returns the sorted list of source files.
	 */
	public File[] getSourceFiles () {
		cleanSourceFiles();
		// Cleaning runs first. Files it finds vanished leave this array and appear in
		// getMissingFiles.
		return (File[]) sourceFiles.toArray(new File[sourceFiles.size()]);
	}
	
	/**
	 * Cleans and returns the sorted list of exclude source files.
	 */
	public File[] getExcludeFiles () {
		cleanSourceFiles();
		return (File[]) excludeSourceFiles.toArray(new File[0]);
	}
	
	/**
	 * Cleans and returns the sorted list of sync source files.
	 */
	public File[] getSyncFiles () {
		cleanSourceFiles();
		return (File[]) syncFiles.toArray(new File[0]);
	}
	
	/**
	 * Cleans and returns the sorted list of filtered directories.
	 * This is <strong>not</strong> where all the files may reside, but rather 
	 * where the filter and filtered directory are available.
	 */
	public Collection getFilteredFiles () {
		cleanFilteredFiles();
		ArrayList dirs = new ArrayList(filteredFiles.size());
		
		for(int i = 0; i < filteredFiles.size(); i++)
			dirs.add(((ScheduleFilter)filteredFiles.get(i)).getDir());
			
		// This is a new list of directories, so changing it does not affect the schedule.
		return dirs;
	}
	
	/**
	 * Cleans and returns the sorted list of filters.
	 */
	public Collection getFilteredFiles2 () {
		cleanFilteredFiles();
		// This returns the internal list itself, so changes made through it bypass the clean flag.
		return filteredFiles;
	}
	
	/**
	 * Cleans up the underlying source file database.
	 * The following rules are applied to the files
	 * <tt>
	 * <ul>
	 * <li>duplicate files will be removed</li>
	 * <li>subfolders of added folders is removed</li>
	 * <li>missing files will be noted</li>
	 * </ul>
	 * </tt>
	 * <b>Note:</b> This method is called automatically before the
	 * <b>save</b> method is called. If the schedule is alreay clean,
	 * nothing is done.
	 */
	public void cleanSourceFiles () {
		if (!isClean()) {
			cleanFiles();
			cleanExcludeFiles();
			cleanFilteredFiles();
			// This must stay last. The add methods used to rebuild each list mark the schedule
			// dirty whenever they re-add an entry.
			setClean(true);
		}
	}
	
	public synchronized void cleanFiles() {
		// sort the files
		File[] files = (File[]) sourceFiles.toArray(new File[0]);
		// Sorting by path puts a directory before the paths under it, so the loop only needs to
		// remember the last kept directory. Example: with /a a directory, /a, /a/b.txt and /c keep
		// only /a and /c.
		Arrays.sort(files, new FileSorter());
		
		// remove any duplicates
		String prevDir = null;
		ArrayList cleaned = new ArrayList();
		
		for (int i = 0; i < files.length; i++) {
			File source = files[i];
			
			// Paths that Shell.isDescendent places under the last kept directory are skipped. A
			// kept plain file never becomes prevDir.
			if (prevDir == null || !Shell.isDescendent(prevDir, source.getPath())) {
				if (source.isDirectory()) {
					String dirpath = source.getPath();
					for(int k = 0; k<filteredFiles.size(); k++) {
						if(Shell.isDescendentOrEqual(((ScheduleFilter)filteredFiles.get(k)).getDir().getPath(), dirpath)) {}
					}
					prevDir = dirpath;
					cleaned.add(source);
				} else {
					cleaned.add(source);
				}
			}
		} // for loop...
		
		// reset the list of sources
		sourceFiles.clear();
		// Re-adding through addSourceFiles drops exact duplicates and drops paths equal to a
		// filtered directory. It also moves files that no longer exist into missingFiles.
		addSourceFiles((File[]) cleaned.toArray(new File[0]));
	}
	
	private synchronized void cleanFilteredFiles() {
		// sort the files
		ScheduleFilter[] fd = (ScheduleFilter[])filteredFiles.toArray(new ScheduleFilter[0]);
		// Filters are sorted by directory path, in the same order used for source files.
		Arrays.sort(fd, new FilteredFileSorter());
		
		// remove any duplicates
		String prevDir = null;
		ArrayList cleaned = new ArrayList();
		
		for (int i = 0; i < fd.length; i++) {
			File source = fd[i].getDir();
			
			// The first filter is always kept. Later ones are kept only if their directory is
			// currently a directory.
			if ((prevDir == null || source.isDirectory()) &&
					(prevDir == null || !prevDir.equals(source))) {
				prevDir = source.getPath();
				cleaned.add(fd[i]);
			}
		}
		
		// reset the list of sources
		filteredFiles.clear();
		// Re-adding merges filters that share a directory, because addFilteredFiles replaces the
		// earlier one in place. The later one in sort order wins. Filters whose directory no
		// longer exists are dropped.
		addFilteredFiles((ScheduleFilter[]) cleaned.toArray(new ScheduleFilter[0]));
	}
	
	private synchronized void cleanExcludeFiles() {
		// sort the files
		File[] files = (File[]) excludeSourceFiles.toArray(new File[0]);
		Arrays.sort(files, new FileSorter());
		
		// remove any duplicates
		String prevDir = null;
		ArrayList cleaned = new ArrayList();
		
		for (int i = 0; i < files.length; i++) {
			File source = files[i];
			
			if (prevDir == null ||
					!Shell.isDescendent(prevDir, source.getPath())) {
				if (source.isDirectory()) {
					// Only a directory becomes the ancestor for later paths.
					prevDir = source.getPath();
					cleaned.add(source);
				} else {
					cleaned.add(source);
				}
			}
		}
		
		// reset the list of sources
		excludeSourceFiles.clear();
		// Re-adding drops exclude paths that no longer exist, and they are not recorded as
		// missing.
		addExcludeSourceFiles((File[]) cleaned.toArray(new File[0]));
	}

	/**
	 * Accesses the specified entry type as an array of strings. The location
	 * returned can easily be used in any number of GUI components.
	 * The strings must be accessed in a standard order while
	 * calling the corresponding list methods (hours, weekday, etc).
	 * @param type - A format type - use one of the entry types
	 * @see MONTH_ENTRY.
	 * @return The corresponding strings which should <u>always</u> correspond with the
	 * Integer array returned by the <b>getEntries</b> method.
	 * @see com.ixrabex.ebk.schedule.Schedule#getEntries(int)
	 */
	public String[] getEntryStrings (int type) {
		// Strings come out in the same sorted order as getEntries, so index i of both describes
		// one entry. An unknown or empty type gives an empty array.
		Integer[] entries = getEntries(type);
		String[] entryStrings = new String[entries.length];
		
		if(entries.length > 0) {
			switch (type) {
				case HOUR_ENTRY:
					String min = String.valueOf(getMinute());
					
					// The minute is padded to two digits: 5 becomes ":05" and 30 becomes ":30".
					if (min.length() == 1) {
						min = new StringBuffer().append(":0").append(min).toString();
					} else {
						min = new StringBuffer().append(":").append(min).toString();
					}
					
					for (int i = 0; i < entries.length; i++) {
						int hour = entries[i].intValue();
						
						// convert the 24 hour value to a 12 hour clock string
						if (hour == 0) {
							// Hour 0 reads as 12 with the morning marker. With minute 5 that is
							// "12:05" followed directly by AMPM[0], with no space.
							entryStrings[i] = new StringBuffer().append("12").append (min).append(AMPM[0]).toString();
						} else if (hour == 12) {
							entryStrings[i] = new StringBuffer().append("12").append (min).append(AMPM[1]).toString();
						} else if (hour > 12) {
							// Afternoon hours drop by 12: 15 becomes "3", then the minute, then
							// AMPM[1].
							entryStrings[i] = new StringBuffer().append(hour - 12).append(min).append(AMPM[1]).toString();
						} else {
							entryStrings[i] = new StringBuffer().append(hour).append(min).append(AMPM[0]).toString();
						}
					} break;
				case MONTH_DAY_ENTRY:
					for (int i = 0; i < entries.length; i++) {
						// MONTHDAYS is indexed by day number. Its slot 0 is null because month day
						// entries start at 1.
						entryStrings[i] = MONTHDAYS[entries[i].intValue()];
					} break;
				case WEEKDAY_ENTRY:
					for (int i = 0; i < entries.length; i++) {
						// Index 0 is Sunday because of the shifted copy in the static block.
						entryStrings[i] = WEEKDAYS[entries[i].intValue()];
					} 
					break;
				case MONTH_ENTRY:
					for (int i = 0; i < entries.length; i++) {
						entryStrings[i] = MONTHS[entries[i].intValue()];
					} 
					break;
			}
		}
		
		return entryStrings;
	}
	
	/**
	 * Accesses this schedule's destination path. All source files of this schedule will
	 * be backed up to the destination path. The default value for this path is null.
	 * @return This schedule's destination path.
	 */
	public String getDestinationPath () { 
		return dstPath;
	}
	
	/**
	 * Sets this schedule's destination path.
	 * @param dstPath - the destination path to backup this schedule's source files to..
	 */
	public void setDestinationPath (String dstPath) {
		this.dstPath = dstPath;
	}
	
	/**
	 * Returns the entry list as an integer array.
	 * The entries returned are sorted.
	 * @param type - the integer type of entry to retrieve.
	 * @return The sorted entries, or an empty array if the specified
	 * entry type does not exist.
	 */
	public Integer[] getEntries (int type) {
		Integer[] retList = new Integer[0];
		
		if (isValidEntryType(type)) {
			// Passing a zero-length array makes toArray allocate a new one, so sorting does not
			// reorder the stored entries.
			retList = (Integer[]) entryList[type].toArray(retList);
			Arrays.sort(retList);
		}
		
		return retList;
	}
	
	/**
	 * Determines if the entry type, value pair is part of this
	 * schedule.
	 * @param type - must be one of the valid entry types
	 * @see MONTH_DAY_ENTRY.
	 * @param value - the entry value.
	 * @return True if this schedule contains the entry type/value pair,
	 * false otherwise or if the type or value is not valid.
	 */
	public boolean containsEntry (int type, int value) {
		if (isValidEntryType(type) &&
				isValidEntryValue(type, value)) {
			// Integer equality is by value, so a fresh box matches the stored one.
			return entryList[type].contains(new Integer(value));
		}
		
		return false;
	}
	
	/**
	 * Adds and schedules the specified entry of the supplied type. Only
	 * valid entry types and values will be added. If the entry type, value
	 * already exists, it will <b>not</b> be added.
	 * @param type - the entry type <i>may</i> be one of the valid entry types
	 * @see MONTH_DAY_ENTRY.
	 * @param value - the value <i>could</i> be a valid value given the
	 * entry type.
	 */
	public void addEntry (int type, int value) {
		if (isValidEntryType(type) &&
				isValidEntryValue(type, value)) {
			Vector typeArray = entryList[type];
			Integer intObj = new Integer(value);
			
			if (!typeArray.contains(intObj)) {
				typeArray.addElement(intObj);
			}
		}
	}
	
	/**
	 * Adds and schedules the specified entries of the supplied type. Only
	 * valid entry types and values will be added. If the entry type, value
	 * already exists, it will <b>not</b> be added.
	 * @param type - the entry type <i>may</i> be one of the valid entry types
	 * @see MONTH_DAY_ENTRY.
	 * @param values - the values <i>could</i> be a valid values given the
	 * entry type.
	 */
	public void addEntries (int type, int[] values) {
		for (int i = 0; i < values.length; i++) {
			addEntry(type, values[i]);
		}
	}
	
	/**
	 * Adds and schedules all entries for the supplied type. Only
	 * valid entry types will be added. If the entry type, value
	 * has already been added, it will <b>not</b> be added. This
	 * method is equivalent to setting all values of the given type.
	 * @param type - the entry type <i>may</i> be one of the valid entry types
	 * @see MONTH_DAY_ENTRY.
	 */
	public void addAllEntries (int type) {
		if (isValidEntryType(type)) {
			int maxEntry = getMaximumEntryValue(type);
			
			// This adds every valid value: hours 0..23, month days 1..31, weekdays 0..6 and months
			// 0..11.
			for (int i = getMinimumEntryValue(type); i <= maxEntry; i++) {
				addEntry(type, i);
			}
		}
	}
	
	/**
	 * Removes the specified entry of the supplied type. Only
	 * valid entry types and values will be removed. If the entry type, value
	 * does not exist, it will <b>not</b> be removed.
	 * @param type - the entry type <i>may</i> be one of the valid entry types
	 * @see MONTH_DAY_ENTRY.
	 * @param value - the value <i>could</i> be a valid value given the
	 * entry type.
	 * @return True if the entry was removed, false otherwise.
	 */
	public boolean removeEntry (int type, int value) {
		boolean isRemoved = false;
		
		if (isValidEntryType(type) &&
				isValidEntryValue(type, value)) {
			isRemoved = entryList[type].removeElement(new Integer(value));
		}
		
		return isRemoved;
	}
	
	/**
	 * Removes the specified entries of the supplied type. Only
	 * valid entry types and values will be removed. If the entry type, value
	 * does not exist, it will <b>not</b> be removed.
	 * @param type - the entry type <i>may</i> be one of the valid entry types
	 * @see MONTH_DAY_ENTRY.
	 * @param values - the values <i>could</i> be a valid values given the
	 * entry type.
	 */
	public void removeEntries (int type, int[] values) {
		for (int i = 0; i < values.length; i++) {
			removeEntry(type, values[i]);
		}
	}
	
	/**
	 * Removes all entries for the supplied type. Only
	 * valid entry types will be removed. This
	 * method is equivalent to setting the corresponding entry type list
	 * to empty.
	 * @see MONTH_DAY_ENTRY.
	 * @param type - the entry type <i>may</i> be one of the valid entry types
	 */
	public void removeAllEntries (int type) {
		if (isValidEntryType(type)) {
			entryList[type].removeAllElements();
		}
	}
	
	/**
	 * Accesses the user id which this schedule belongs to.
	 * @return The userID of the owner of this schedule.
	 */
	public int getUserID () {
		return userID;
	}
	
	/**
	 * Sets the user id that this schedule will belong to.
	 * @param userID - set to the specified userID.
	 */
	public void setUserID (int userID) {
		this.userID = userID;
	}
	
	/**
	 * Accesses the <i>actual</i> account id that this schedule belongs to.
	 * @return The account ID of the schedule's owner.
	 */
	public int getAccountID () {
		return accountID;
	}
	
	/**
	 * Sets the account id that this schedule will belong to.
	 * @param accountID - set to the specified account ID.
	 */
	public void setAccountID(int accountID) {
		this.accountID = accountID;
	}
	
	/**
	 * Determines the string representation of this schedule, that
	 * is, it's name.
	 * @return The name of this schedule, or the empty string if it has none.
	 * @see getName
	 */
	public String toString () {
		String n = getName();
		return n == null? "" : n;
	}

	/**
	 * Returns a string representation of the schedule with an extra tag 'disabled' if the schedule has been disabled.
	 * @return (if disabled) "Schedule Name (disabled)"; else "Schedule Name"
	 * @see getName
	 * @see isEnabled
	 */
	public String getDisplayName() {
		return isEnabled()? getName() : getName() + " (disabled)";
	}
	
	/**
	 * Loads the schedule using the current values from the underlying "schedule"
	 * file associated with this schedule.
	 * @throws IOException - if the "schedule" file could not be read.
	 * @return true	- if loading succeeded (clean state).
	 */
	public boolean load () throws IOException {
		return load(this.scheduleFile);
	}
	
	/**
	 * Loads the schedule using the current values from the underlying "schedule"
	 * file specified by the parameter.
	 * 
	 * @param scheduleFile - the schedule file associated with this schedule.
	 * @throws IOException - if the "schedule" file could not be read.
	 * @return true	- if loading succeeded (clean state).
	 */
	public boolean load (String scheduleFile) throws IOException {
		return load(new File(scheduleFile));
	}
	
	/**
	 * Loads the schedule using the current values from the underlying "schedule"
	 * file specified by the parameter.
	 * 
	 * @param scheduleFile - the schedule file associated with this schedule.
	 * @throws IOException - if the "schedule" file could not be read.
	 * @return true	- if loading succeeded (clean state).
	 */
	public boolean load (File scheduleFile) throws IOException {
		this.scheduleFile = scheduleFile;
		// The file is stored before parsing because ScheduleParser.read receives only this
		// schedule. The clean flag ends up as read's result.
		setClean(ScheduleParser.read(this));
		return isClean();
	}
	
	/**
	 * Saves the schedule using the current values, stored at the obtained
	 * "schedule" file's location.<br /><br />
	 * Performing the following command:
	 * <code>save(getScheduleFile())</code>
	 * is equivalent to just calling the <b>save</b> method.<br />
	 * 
	 * @throws IOException - if the schedule has no name, no destination path
	 * or no source files, or was unable to be saved to disk.
	 */
	public void save () throws IOException {
		save(scheduleFile);
	}
	
	/**
	 * Saves the schedule using the current values, stored at the given
	 * "schedule" file path.
	 * 
	 * @param scheduleFile - the file location where this schedule is
	 * to be stored.
	 * @throws IOException - if the schedule has no name, no destination path
	 * or no source files, or was unable to be saved to disk.
	 */
	public void save (String scheduleFile) throws IOException {
		save(new File(scheduleFile));
	}
	
	/**
	 * Saves the schedule using the current values, stored at the given
	 * "schedule" file location.
	 * 
	 * @param scheduleFile - the location where this schedule is
	 * to be stored.
	 * @throws IOException - if the schedule has no name, no destination path
	 * or no source files, or was unable to be saved to disk.
	 */
	public void save (File scheduleFile) throws IOException {
		// These checks run before cleaning and before the file is replaced, so a rejected save
		// leaves the schedule unchanged.
		if (name == null || name.length() == 0) {
			throw new IOException("schedule must have a name");
		}
		
		if (!hasDestinationPath() || !hasSourceFiles()) {
			throw new IOException("schedules paths [dest || src] cannot be null");
		}
		
		cleanSourceFiles(); // clean any duplicates, marks as clean
		// This is set before writing because ScheduleParser.write receives only this schedule.
		setScheduleFile(scheduleFile);
		ScheduleParser.write(this);
	}
	
	/**
	 * Use to mark this schedule clean or dirty.
	 * @param clean
	 */
	private synchronized void setClean (boolean clean) {
		// This synchronizes on this, the same lock as the add and clean methods.
		isClean = clean;
	}
	
	private synchronized boolean isClean () {
		return isClean;
	}
	
	private boolean isValidEntryType (int type) {
		// This guards the array index; only 0..3 map to a list.
		return type >= 0 && type < entryList.length;
	}
	
	private boolean isValidEntryValue (int type, int value) {
		return value >= getMinimumEntryValue(type) &&
				value <= getMaximumEntryValue(type);
	}
	
	private int getMaximumEntryValue (int type) {
		// Valid ranges come from the initial capacities given in the constructor, not from
		// constants. Hour capacity 24 gives 0..23, month day 31 gives 1..31, weekday 7 gives 0..6
		// and month 12 gives 0..11. Changing a capacity changes what addEntry accepts. addEntry
		// rejects duplicates and out-of-range values, so through it no list grows past its
		// capacity.
		int entryLength = entryList[type].capacity();
		return type == MONTH_DAY_ENTRY ? entryLength : entryLength - 1;
	}
	
	private static int getMinimumEntryValue (int type) {
		return type == MONTH_DAY_ENTRY ? 1 : 0;
	}
	
	public String toFileFormat() {
		return ScheduleParser.toFileFormat(this);
	}
	
	/**
	 * Compares schedules by their toString values (their names),
	 * ignoring case.
	 */
	public int compareTo (Object obj) {
		// A null name compares as the empty string. obj must be non-null but may be any type,
		// since only its toString is used. The case-insensitive order can rank two unequal
		// schedules as equal.
		return this.toString().compareToIgnoreCase(obj.toString());
	}
	
	/**
	 * A class that sorts File objects.
	 */
	private static class FileSorter implements Comparator {
		
		public int compare (Object obj, Object obj1) {
			String path1 = ((File)obj).getPath();
			String path2 = ((File)obj1).getPath();
			
			// On Windows, path case is ignored when ordering.
			return Shell.isWin32() ? path1.compareToIgnoreCase(path2) : path1.compareTo(path2);
		}
	}
	
	/**
	 * A class that sorts File objects associated with filters.
	 */
	private static class FilteredFileSorter implements Comparator {
		
		public int compare (Object obj, Object obj1) {
			String path1 = ((ScheduleFilter)obj).getDir().getPath();
			String path2 = ((ScheduleFilter)obj1).getDir().getPath();
			
			return Shell.isWin32() ? path1.compareToIgnoreCase(path2) : path1.compareTo(path2);
		}
	}
}
