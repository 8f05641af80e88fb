/*
 * Schedule holds one backup job: its name, commands, destination, the source, exclude, sync and
 * filtered path lists, email recipients, and a timetable of hours, month days, weekdays and months
 * that share one minute. Paths enter through the add methods, which keep only paths that exist and
 * put missing sources in a separate list. Each real addition clears a clean flag. List getters and
 * save call cleanSourceFiles first; it sorts each list, prunes redundant entries, re-adds the rest
 * and then sets the flag. Reading and writing the file goes through ScheduleParser, via load and
 * save.
 */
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
 * Equality compares every setting, list and timetable except the clean and auto-remove flags,
 * while hashing and ordering look only at the name.
 */
public class Schedule implements Cloneable, Comparable, Serializable {
  static final int VERSION = 1;
  
  /**
   * The entry type constants are indexes into entryList, so their order must match the vector
   * array built in the constructor.
   */
  public static final int HOUR_ENTRY = 0;
  public static final int MONTH_DAY_ENTRY = 1;
  public static final int WEEKDAY_ENTRY = 2;
  public static final int MONTH_ENTRY = 3;
  /**
   * Weekday values count from Sunday as zero, which matches the WEEKDAYS table filled in the
   * static initializer.
   */
  public static final int SUNDAY = 0;
  public static final int MONDAY = 1;
  public static final int TUESDAY = 2;
  public static final int WEDNESDAY = 3;
  public static final int THURSDAY = 4;
  public static final int FRIDAY = 5;
  public static final int SATURDAY = 6;

  public static final String HEADER = "# ixraBex Backup Schedule\n";
  public static final String ENCODING = "# UTF8 encoding\n";  

  public static final String VERSION_TOKEN = "version";
  public static final String AUTOREMOVE_TOKEN = "autoremove";
  public static final String ENABLED_TOKEN = "enabled";
  public static final String NAME_TOKEN = "name";
  public static final String PRECMD_TOKEN = "precmd";
  public static final String PRECMDFATAL_TOKEN = "fatalprecmd";
  public static final String POSTCMD_TOKEN = "postcmd";
  public static final String SCHEDULE_TOKEN = "schedule";
  public static final String USERID_TOKEN = "userid";
  public static final String ACCID_TOKEN = "accountid";
  public static final String ACCKEY_TOKEN = "acckey";
  public static final String SCHEDULE_EMAIL_TOKEN = "schedule_email";
  public static final String SRC_TOKEN = "src";
  public static final String XSRC_TOKEN = "xsrc";
  public static final String DEST_TOKEN = "dest";
  public static final String MIRROR_TOKEN = "mirror";
  public static final String SYNC_TOKEN = "sync";
  public static final String FILTER_TOKEN = "filter";

  public static final String[] AMPM;
  public static final String[] WEEKDAYS = new String[7];
  public static final String[] MONTHS = new String[12];
  public static final String EVERY_YEAR = "Every Year";

  public static final String MIDNIGHT = "Midnight";
  public static final String NOON = "Noon";
  /**
   * Index zero is null because month-day entries run from 1 to 31, so each value indexes its own
   * ordinal directly.
   */
  public static final String[] MONTHDAYS = new String[]{
    null, "1st", "2nd", "3rd", "4th", "5th", "6th", "7th", "8th", "9th", "10th",
    "11th", "12th", "13th", "14th", "15th", "16th", "17th", "18th", "19th", "20th",
    "21st", "22nd", "23rd","24th", "25th", "26th", "27th", "28th", "29th", "30th", 
    "31st"
  };

  /**
   * DateFormatSymbols() uses the default locale. getShortWeekdays is indexed from Calendar.SUNDAY
   * = 1 and leaves slot 0 unused, so the copy starts at 1 to make SUNDAY (0) map to the first
   * name. getMonths has a thirteenth slot, which the copy skips. AMPM[0] is the morning marker and
   * AMPM[1] the afternoon one.
   */
  private static final DateFormatSymbols DFS = new DateFormatSymbols();

  static {
    // set weekdays
    System.arraycopy(DFS.getShortWeekdays(), 1, WEEKDAYS, 0, 7);

    // set months
    System.arraycopy(DFS.getMonths(), 0, MONTHS, 0, MONTHS.length);

    // set ampm
    AMPM = DFS.getAmPmStrings();
  }

  public static final String EXTENSION = ".ebs";
 
  private int userID;
  private int accountID;
  private String name;
  private String dstPath;
  private String preCmd;
  private String postCmd;
  private boolean isAutoRemove;
  private boolean isEnabled;
  private boolean isPreCmdFatal;  
  private boolean isHTMLEnabled;
  private boolean isMirror;
  /**
   * True means the path lists are already normalized by cleanSourceFiles; additions and removals
   * set it false so the next reader normalizes again.
   */
  private boolean isClean;
  
  private Vector sourceFiles;
  private Vector excludeSourceFiles;
  /**
   * Holds requested sources that did not exist when they were added; getAllFiles lists them ahead
   * of the existing sources.
   */
  private Vector missingFiles;
  private Vector syncFiles;
  private Vector filteredFiles;

  Vector emails;
  Vector[] entryList;
  private File scheduleFile;
  /**
   * A single minute, 0 to 59, shared by every hour entry.
   */
  private int minute;

  /**
  * Constructors
  */
  public Schedule() {
    // A null file leaves the schedule without a backing file until setScheduleFile, load(File) or
    // save(File) supplies one.
    this((File) null);
  }

  public Schedule(String scheduleFile) {
    this(new File(scheduleFile));
  }

  public Schedule(File scheduleFile) {  
    // Defaults run first because initializeDefaults resets scheduleFile to null; the argument is
    // stored only afterwards.
    initializeDefaults();

    // contains source folders/files
    sourceFiles = new Vector();
    excludeSourceFiles = new Vector();

    // contains missing source folders/files
    missingFiles = new Vector();

    // contains sync'd source folders/files
    syncFiles = new Vector();

    // contains filtered source folders/files
    filteredFiles = new Vector();

    // contains schedule recipients
    emails = new Vector();

    this.scheduleFile = scheduleFile;
    // Besides holding the values, each vector's initial capacity sets the highest value accepted
    // for its type; see getMaximumEntryValue.
    this.entryList = new Vector[]{
      new Vector(24),  // HOUR_ENTRY
      new Vector(31),  // MONTH_DAY_ENTRY
      new Vector(7),   // WEEKDAY_ENTRY
      new Vector(12)   // MONTH_ENTRY
    };
  }

  /**
   * This is shared by the constructor and dispose. It resets only scalar fields, so the lists and
   * the email vector must be cleared separately.
   */
  private void initializeDefaults() {
    accountID = 0;
    userID = 0;
    minute = 0;
    isHTMLEnabled = true;
    isClean = true;
    isEnabled = true;
    isPreCmdFatal = false;  
    isAutoRemove = false;
    name = null;
    preCmd = null;
    postCmd = null;
    scheduleFile = null;
    isMirror = true;
    dstPath = null;
  }

  /**
   * Delegates to copy, so CloneNotSupportedException is never thrown despite the declaration.
   */
  protected Object clone() throws CloneNotSupportedException {
    return copy();
  }

  /**
   * Builds a fresh schedule and copies each list into its own vector. Adding to or removing from
   * the copy leaves this schedule untouched, but the File, ScheduleEmail and ScheduleFilter
   * elements themselves are shared. The clean flag is carried over, so a copy of a clean schedule
   * does not normalize again.
   */
  public Schedule copy() {
    Schedule schedule = new Schedule();
    for (int i=0; i < entryList.length; i++) {
      schedule.entryList[i].addAll(entryList[i]);
    }

    schedule.sourceFiles.addAll(sourceFiles);
    schedule.excludeSourceFiles.addAll(excludeSourceFiles);
    schedule.missingFiles.addAll(missingFiles);
    schedule.syncFiles.addAll(syncFiles);
    schedule.filteredFiles.addAll(filteredFiles);
    schedule.emails.addAll(emails);
    schedule.scheduleFile = scheduleFile == null ? null : new File(scheduleFile.getPath());
    schedule.dstPath = dstPath;
    schedule.name = name;
    schedule.preCmd = preCmd;
    schedule.postCmd = postCmd;
    schedule.userID = userID;
    schedule.accountID = accountID;
    schedule.isEnabled = isEnabled;
    schedule.isPreCmdFatal = isPreCmdFatal;
    schedule.isHTMLEnabled = isHTMLEnabled;
    schedule.isAutoRemove = isAutoRemove;
    schedule.isMirror = isMirror;
    schedule.minute = minute;
    schedule.setClean(isClean());

    return schedule;
  }

  /**
   * Empties every list and the timetable, then restores defaults, which also drops the schedule
   * file reference. The object can then be refilled like a new one.
   */
  public void dispose() {
    for (int i=0; i < entryList.length; i++) {
      entryList[i].clear();
    }

    emails.clear();
    sourceFiles.clear();
    excludeSourceFiles.clear();
    missingFiles.clear();
    syncFiles.clear();
    filteredFiles.clear();
    initializeDefaults();
  }

  /**
   * Lists and each timetable vector are compared with Utility.collectionEquals, one entry type at
   * a time.
   */
  public boolean equals(Object o) {
    if (o == null || !(o instanceof Schedule)) return false;
    if (this == o) return true;

    Schedule s = (Schedule) o;
    for (int i=0; i < entryList.length; i++) {
      if (!Utility.collectionEquals(entryList[i], s.entryList[i])) return false;
    }

    return Str.equals(dstPath, s.dstPath)
        && Str.equals(name, s.name)
        && Str.equals(preCmd, s.preCmd)
        && Str.equals(postCmd, s.postCmd)
        && Utility.equals(scheduleFile, s.scheduleFile)
        && Utility.collectionEquals(s.sourceFiles, sourceFiles)
        && Utility.collectionEquals(s.excludeSourceFiles, excludeSourceFiles)
        && Utility.collectionEquals(s.missingFiles, missingFiles)
        && Utility.collectionEquals(s.syncFiles, syncFiles)
        && Utility.collectionEquals(s.filteredFiles, filteredFiles)
        && Utility.collectionEquals(s.emails, emails)
        && s.userID == userID
        && s.accountID == accountID
        && s.isEnabled == isEnabled
        && s.isPreCmdFatal == isPreCmdFatal
        && s.isHTMLEnabled == isHTMLEnabled
        && s.isMirror == isMirror
        && s.minute == minute;
  }

  /**
  * @attribute name
  */
  public int hashCode() {
    // Hashes on the name alone; a null name gives 0.
    return name == null ? 0 : name.hashCode();
  }
  
   /**
  * If false it won't run
  */
  public void setEnabled(boolean isEnabled) {
    this.isEnabled = isEnabled;
  }

  public boolean isEnabled() {
    return isEnabled;
  }

  public void setPreCmdFatal(boolean isPreCmdFatal) {
    this.isPreCmdFatal = isPreCmdFatal;
  }

  public boolean isPreCmdFatal() {
    return isPreCmdFatal;
  }

  public boolean isAutoRemove() {
    return false;
  }

  public void setAutoRemove(boolean autoRemove) {
    this.isAutoRemove = false;
  }

  public boolean isMirror() {
    return isMirror;
  }

  public void setMirror(boolean isMirror) {
    this.isMirror = isMirror;
  }

  /**
   * Reports false when no file has been set instead of failing.
   */
  public boolean exists() {
    return scheduleFile != null && scheduleFile.exists();
  }

  /**
   * A schedule file must be set; with none, the call fails on the null reference.
   */
  public boolean delete() {
    return scheduleFile.delete();
  }

  /**
   * Values outside 0..59 are ignored and the previous minute stays; for example, setMinute(60)
   * changes nothing.
   */
  public void setMinute(int minute) {
    if (minute >= 0 && minute < 60)
    this.minute = minute;
  }

  public int getMinute() {
    return minute;
  }

  /**
   * An invalid type returns false rather than throwing.
   */
  public boolean hasEntry(int entryType) {
    if (isValidEntryType(entryType)) {
      return entryList[entryType].size() > 0;
    }
    return false;
  }

  public boolean hasDestinationPath() {
    return dstPath != null && dstPath.length() > 0;
  }

  public boolean hasEmails() {
    return getEmailCount() > 0;
  }
  
  /**
  * Adds and returns a schedule-specific email recipient
  * Returns pre-existing email if found
  */
  public ScheduleEmail addEmail(String email) {
    // Addresses rejected by Str.isEmail return null and add nothing. Matching ignores case, so
    // adding an address that differs from a stored one only in letter case returns the stored
    // object.
    if (!Str.isEmail(email))
      return null;

    int index = getEmailIndex(email);
    if (index != -1) return getEmail(index);
    return addScheduleEmail(new ScheduleEmail(email));
  }

  public ScheduleEmail[] getEmails() {
    return (ScheduleEmail[]) emails.toArray(new ScheduleEmail[0]);
  }

  /**
   * Any failure, such as an index out of range, yields null instead of an exception.
   */
  public ScheduleEmail getEmail(int index) {
    ScheduleEmail email = null;
    try {
      email = (ScheduleEmail) emails.get(index);
    } catch (Exception ignored) {}
    return email;
  }

  public ScheduleEmail getEmail(String email) {
    int index = getEmailIndex(email);
    return (index == -1 ? null : getEmail(index));
  }

  public void removeEmail(ScheduleEmail email) {
    if (email != null) emails.removeElement(email);
  }
  
  public int getEmailCount() {
    return emails.size();
  }

  /**
   * Linear search that ignores case and returns -1 when the address is absent.
   */
  public int getEmailIndex(String email) {
    int count = getEmailCount();
    for (int i=0; i < count; i++) {
      if (getEmail(i).getEmail().equalsIgnoreCase(email)) return i;
    }
    return -1;
  }

  /**
   * This path skips address validation and the duplicate check; null is ignored and returned as
   * is.
   */
  ScheduleEmail addScheduleEmail(ScheduleEmail email) {
    if (email != null) emails.addElement(email);
    return email;
  }

  public File getScheduleFile() {
    return scheduleFile;
  }

  public void setScheduleFile(File file) {
    scheduleFile = file;
  }
  
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getPreCommand() {
    return preCmd;
  }

  public void setPreCommand(String cmd) {
    preCmd = cmd;
  }

  public String getPostCommand() {
    return postCmd;
  }

  public void setPostCommand(String cmd) {
    postCmd = cmd;
  }

  /**
   * The single-path forms wrap their argument in a one-element array and go through the bulk add
   * methods, so the same existence and duplicate rules apply. Null is ignored.
   */
  public void addSourceFile(String file) {
    if (file != null) addSourceFiles(new File[]{ new File(file) });
  }
  public void addSourceFile(File file) {
    if (file != null) addSourceFiles(new File[]{ file });
  }

  public void addExcludeSourceFile(String file) {
    if (file != null) addExcludeSourceFiles(new File[]{ new File(file) });
  }
  public void addExcludeSourceFile(File file) {
    if (file != null) addExcludeSourceFiles(new File[]{ file });
  }
  
  public void addSyncFile(String file) {
    if (file != null) addSyncFiles(new File[]{ new File(file) });
  }
  public void addSyncFile(File file) {
    if (file != null) addSyncFiles(new File[]{ file });
  }
  
  /**
   * A filter for a directory that is already listed replaces the old filter; see addFilteredFiles.
   */
  public void addFilteredFile(String file, String filters, int flags) {
    if (file != null) addFilteredFiles(new ScheduleFilter[]{ new ScheduleFilter(file, filters, flags) });
  }
  public void addFilteredFile(File file, String filters, int flags) {
    if (file != null) addFilteredFiles(new ScheduleFilter[]{ new ScheduleFilter(file, filters, flags) });
  }
  
  /**
   * Normalizes first, then returns missing sources followed by existing ones.
   */
  public File[] getAllFiles() {
    cleanSourceFiles();
    ArrayList files = new ArrayList(missingFiles.size() + sourceFiles.size());
    files.addAll(missingFiles);      
    files.addAll(sourceFiles);  
    return (File[]) files.toArray(new File[0]);
  }

  public boolean containsSourceFile(File file) {
    // A path also counts as a source when it is the directory of a filter, so addSourceFiles never
    // adds a plain source for a filtered directory.
    return file != null && (sourceFiles.contains(file) || containsFilteredFile(file));
  }

  public boolean containsExcludeSourceFile(File file) {
    return file != null && excludeSourceFiles.contains(file);
  }  
  
  public boolean containsSyncFile(File file) {
    return file != null && syncFiles.contains(file);
  }
  
  public boolean containsFilteredFile(File file) {
    if (file == null)
      return false;
    
    for (int i=0; i < filteredFiles.size(); i++) {
      if (((ScheduleFilter) filteredFiles.get(i)).getDir().equals(file))
        return true;
    }
    return false;
  }  
  
  public ScheduleFilter getFileFilters(File file) {
    if (file == null)
      return null;
    
    for (int i=0; i < filteredFiles.size(); i++) {
      ScheduleFilter sf = (ScheduleFilter) filteredFiles.get(i);
      if (sf.getDir().equals(file))
        return sf;
    }
    return null;
  }
  
  /**
   * The file must not be null. Each exclude path is tested with Shell.isDescendent rather than
   * equality.
   */
  public boolean isDescendentOfExcludeSourceFile(File file) {
    for (int i=0; i < excludeSourceFiles.size(); i++) {
      if (Shell.isDescendent(((File) excludeSourceFiles.get(i)).getPath(), file.getPath()))
        return true;
    }
    return false;
  }

  public boolean containsMissingFile(File file) {
    return file != null && missingFiles.contains(file);
  }
  
  public File[] getMissingFiles() {
    return (File[]) missingFiles.toArray(new File[0]);
  }

  public void removeMissingFiles() {
    missingFiles.removeAllElements();
  }
  
  public void removeMissingFile(File file) {
    missingFiles.remove(file);
  }

  public boolean hasMissingFiles() {
    return getMissingFileCount() > 0;
  }
  
  public int getMissingFileCount() {
    return missingFiles.size();
  }
  
  public File getMissingFile(int index) {
    return (File) missingFiles.get(index);
  }
  
  public int getSourceFileCount() {
    return sourceFiles.size();
  }
  
  public int getExcludeSourceFileCount() {
    return excludeSourceFiles.size();
  }  
  
  public int getSyncFileCount() {
    return syncFiles.size();
  }
  
  public int getFilteredFileCount() {
    return filteredFiles.size();
  }

  public File getSourceFile(int index) {
    return (File) sourceFiles.get(index);
  }

  public File getExcludeSourceFile(int index) {
    return (File) excludeSourceFiles.get(index);
  }  
  
  public File getSyncFile(int index) {
    return (File) syncFiles.get(index);
  }  
  
  public ScheduleFilter getFilteredFile(int index) {
    return (ScheduleFilter) filteredFiles.get(index);
  }
  
  public boolean hasSourceFiles() {
    return getSourceFileCount() > 0 || getFilteredFileCount() > 0;
  }
  
  /**
   * Starts from the current clean flag and clears it only when a new existing path is added, so
   * re-adding known paths leaves a clean schedule clean. While isAutoRemove() is false, paths that
   * do not exist go to missingFiles once each, without touching the flag. Array elements must not
   * be null.
   */
  public synchronized void addSourceFiles(File[] files) {
    if (files == null) return;
    boolean clean = isClean();
    for (int i=0; i < files.length; i++) {
      if (files[i].exists()) {
        if (!containsSourceFile(files[i])) {
          sourceFiles.addElement(files[i]);
          clean = false;
        }
      }
      else if (!isAutoRemove() && !containsMissingFile(files[i])) {
        missingFiles.addElement(files[i]);
      }
    }
    setClean(clean);
  }
  
  /**
   * Follows the same pattern as addSourceFiles, except that exclusions which do not exist are
   * dropped without being recorded anywhere.
   */
  public synchronized void addExcludeSourceFiles(File[] files) {
    if (files == null) return;
    boolean clean = isClean();
    for (int i=0; i < files.length; i++) {
      if (files[i].exists()) {
        if (!containsExcludeSourceFile(files[i])) {
          excludeSourceFiles.addElement(files[i]);
          clean = false;
        }
      }
    }
    setClean(clean);
  }  
  
  public synchronized void addSyncFiles(File[] files) {
    if (files == null) return;
    boolean clean = isClean();
    for (int i=0; i < files.length; i++) {
      if (files[i].exists()) {
        if (!containsSyncFile(files[i])) {
          syncFiles.addElement(files[i]);
          clean = false;
        }
      }
    }
    setClean(clean);
  }

  /**
   * Filters are matched on their directory. A new directory is appended and marks the schedule
   * dirty. An existing one is replaced in place without marking it dirty, so changed filter
   * settings alone do not trigger normalization. Filters whose directory does not exist are
   * dropped.
   */
  public synchronized void addFilteredFiles(ScheduleFilter[] files) {
    if (files == null) return;
    boolean clean = isClean();
    for (int i=0; i < files.length; i++) {
      if (files[i].getDir().exists()) {
        ScheduleFilter sf = getFileFilters(files[i].getDir());

        // add the new file
        if (sf == null) {
          filteredFiles.addElement(files[i]);
          clean = false;
        }

        // update the existing file settings
        else {
          filteredFiles.set(filteredFiles.indexOf(sf), files[i]);
        }
      }
    }
    setClean(clean);
  }

  public void removeSourceFile(File file) {
    removeSourceFiles(new File[]{ file });
  }
  
  /**
   * Removals always mark the schedule dirty, even when nothing was removed, so the next read
   * normalizes again.
   */
  public void removeExcludeSourceFile(File file) {
    excludeSourceFiles.removeElement(file);
    setClean(false);
  }  
  
  public void removeSyncFile(File file) {
    syncFiles.removeElement(file);
    setClean(false);
  }  

  /**
   * Removes only the first filter found for that directory.
   */
  public void removeFilteredFile(File file) {
    int index = -1;
    for (int i=0; i < filteredFiles.size(); i++) {
      if (((ScheduleFilter) filteredFiles.get(i)).getDir().equals(file)) {
        index = i;
        break;
      }
    }
    if (index != -1) filteredFiles.remove(index);
    setClean(false);
  }
  
  /**
   * The array must not be null, unlike the argument of addSourceFiles.
   */
  public void removeSourceFiles(File[] files) {
    for (int i=0; i < files.length; i++) {
      sourceFiles.removeElement(files[i]);
    }
    setClean(false);
  }
  
  /**
   * Because cleanSourceFiles runs first, the array reflects the normalized list, and sources that
   * have since disappeared may have moved to missingFiles.
   */
  public File[] getSourceFiles() {
    cleanSourceFiles();
    return (File[]) sourceFiles.toArray(new File[sourceFiles.size()]);
  }
  
  public File[] getExcludeFiles() {
    cleanSourceFiles();
    return (File[]) excludeSourceFiles.toArray(new File[0]);
  }  
  
  public File[] getSyncFiles() {
    cleanSourceFiles();
    return (File[]) syncFiles.toArray(new File[0]);
  }  
  
  /**
  * @ref ScheduleFilter
  */
  public Collection getFilteredFiles() {
    // Prunes the filters, then returns only their directories in a new list.
    cleanFilteredFiles();
    ArrayList al = new ArrayList(filteredFiles.size());
    for (int i=0; i < filteredFiles.size(); i++) {
      al.add(((ScheduleFilter) filteredFiles.get(i)).getDir());
    }
    return al;
  }
  
  /**
  * @ref ScheduleFilter
  */
  public Collection getFilteredFiles2() {
    cleanFilteredFiles();
    // Returns the live internal vector, so changes made through it bypass the clean flag.
    return filteredFiles;
  }
  
  /**
   * Each of the three passes rebuilds its list through an add method, which can leave the flag
   * false. Setting it true only after all three keeps the next reader from repeating the work.
   */
  public void cleanSourceFiles() {
    if (!isClean()) {
      cleanFiles();
      cleanExcludeFiles();
      cleanFilteredFiles();
      setClean(true);
    }
  }
  
  /**
  * Cleans the source data to remove duplicates and sub-directories or 
  * files which exist in a filtered folder
  */
  public synchronized void cleanFiles() {
    File[] files = (File[]) sourceFiles.toArray(new File[0]);
    // Sorting by path puts a directory ahead of the paths under it, so remembering the last kept
    // directory is enough to skip its descendants. For example, with /a a directory, /a, /a/b,
    // /a/b.txt and /c reduce to /a and /c.
    Arrays.sort(files, new FileSorter());

    // last directory kept; its descendents are skipped
    String currentDirectory = null;

    // keep an array of all non-filtered files
    ArrayList al = new ArrayList();

    for (int i=0; i < files.length; i++) {
      File file = files[i];

      // first time in loop, make sure we add at least one file
      if (currentDirectory == null) {
      }
      
      // if it is a descendent then we don't care about going further
      else if (Shell.isDescendent(currentDirectory, file.getPath())) {
        continue;
      }

      // if its a directory, and not a descendent then we set up the following
      // subsequent checks so they are handled appropriately
      if (file.isDirectory()) {
        String newDirectory = file.getPath();

        // check to see if the files are within an embedded filtered set
        for (int j=0; j < filteredFiles.size(); j++) {
          ScheduleFilter sf = (ScheduleFilter) filteredFiles.get(j);

          // a match currently changes nothing
          if (Shell.isDescendentOrEqual(sf.getDir().getPath(), newDirectory)) {
          }
        }

          // store the descendent
          currentDirectory = newDirectory;

          // add the directory regardless
          al.add(file);

      }

      // its not the first file, and its not a directory so we add it
      else al.add(file);
        
    }

    // clear our sources and add our cleaned up sources (as an array)
    sourceFiles.clear();
    // Re-adding through addSourceFiles drops any path that matches a filtered directory and moves
    // paths that no longer exist into missingFiles.
    addSourceFiles((File[]) al.toArray(new File[0]));
  }

  /**
  * Removes equal values and removes duplicate files
  * @TODO I doubt "equality" is properly being stored in the code
  */
  private synchronized void cleanFilteredFiles() {
    ScheduleFilter[] files = (ScheduleFilter[]) filteredFiles.toArray(new ScheduleFilter[0]);
    // Filters are sorted by directory path. The first is always kept; later ones are kept only
    // while their path is still a directory, so a filter whose directory became a plain file is
    // dropped.
    Arrays.sort(files, new FilteredFileSorter());

    String currentFilePath = null;
    ArrayList al = new ArrayList();

    for (int i=0; i < files.length; i++) {
      File file = files[i].getDir();
      if (currentFilePath == null) {
        // add first filter regardless
      }
      else if (!file.isDirectory() || currentFilePath.equals(file)) {
        // after the first filter only directories are kept
        continue;
      }

      currentFilePath = file.getPath();
      al.add(files[i]);
    }
    filteredFiles.clear();
    // Re-adding after the clear drops directories that no longer exist. Filters on the same
    // directory collapse into one, with the later filter in sorted order replacing the earlier one
    // in place.
    addFilteredFiles((ScheduleFilter[]) al.toArray(new ScheduleFilter[0]));
  }

  /**
  * Cleans the exclude data to remove duplicates and sub-directories
  * @todo do we need filtered logic?
  */
  private synchronized void cleanExcludeFiles() {
    File[] files = (File[]) excludeSourceFiles.toArray(new File[0]);
    // Uses the same sorted descendant pruning as cleanFiles, without the filtered-folder check.
    Arrays.sort(files, new FileSorter());

    // last directory kept; its descendents are skipped
    String currentDirectory = null;

    // keep an array of all kept files
    ArrayList al = new ArrayList();

    for (int i=0; i < files.length; i++) {
      File file = files[i];
      if (currentDirectory == null) {
        // add first file regardless
      }
      else if (Shell.isDescendent(currentDirectory, file.getPath())) {
        // if true ignore the sub-directory (contents too)
        continue;
      }

      if (file.isDirectory()) {
        String newDirectory = file.getPath();
          currentDirectory = newDirectory;
        al.add(file);
      }

      // its not the first file, and its not a directory so we add it
      else al.add(file);

    }

    // clear our sources and add our cleaned up sources (as an array)
    excludeSourceFiles.clear();
    // Re-adding through addExcludeSourceFiles drops exclusions that no longer exist.
    addExcludeSourceFiles((File[]) al.toArray(new File[0]));
  }

  /**
   * Values arrive sorted from getEntries and map through the name tables. Hours use the 12-hour
   * form with the shared minute: for minute 5, hour 0 gives "12:05" plus AMPM[0] and hour 13 gives
   * "1:05" plus AMPM[1]. An unknown type yields an empty array.
   */
  public String[] getEntryStrings(int entryType) {
    Integer[] values = getEntries(entryType);
    String[] strings = new String[values.length];
    if (values.length > 0) {
      switch (entryType) {
      
      case WEEKDAY_ENTRY:
        for (int i=0; i < values.length; i++) {
          strings[i] = WEEKDAYS[values[i].intValue()];
        }
        break;
      case MONTH_ENTRY:
        for (int i=0; i < values.length; i++) {
          strings[i] = MONTHS[values[i].intValue()];
        }
        break;
      case HOUR_ENTRY:
        String prefix, suffix;
        int hour;

        // get minutes string
        String minutes = String.valueOf(getMinute());
        // Pads to two digits: minute 7 becomes ":07" and minute 30 becomes ":30".
        if (minutes.length() == 1)
          minutes = ":0" + minutes;
        else minutes = ":" + minutes;

        for (int i=0; i < values.length; i++) {
          hour = values[i].intValue();

          // set the suffix and prefix
          if (hour == 0) {
            prefix = "12";
            suffix = AMPM[0];
          }
          else if (hour == 12) {
            prefix = "12";
            suffix = AMPM[1];
          }
          else if (hour > 12) {
            prefix = String.valueOf(hour - 12);
            suffix = AMPM[1];
          }
          else {
            prefix = String.valueOf(hour);
            suffix = AMPM[0];
          }
          
          // set the actual string
          strings[i] = prefix + minutes + suffix;
        }
        break;

      case MONTH_DAY_ENTRY:
        for (int i=0; i < values.length; i++) {
          strings[i] = MONTHDAYS[values[i].intValue()];
        }
        break;

      }
    }
    return strings;
  }
  
  public String getDestinationPath() {
    return dstPath;
  }
  
  public void setDestinationPath(String path) {
    dstPath = path;
  }
  
  /**
   * Returns the entries as an integer array
   */
  public Integer[] getEntries(int entryType) {
    // Returns a sorted copy; an invalid type gives an empty array rather than an exception.
    Integer[] values = new Integer[0];
    if (isValidEntryType(entryType)) {
      values = (Integer[]) entryList[entryType].toArray(values);
      Arrays.sort(values);
    }
    return values;
  }

  public boolean containsEntry(int entryType, int value) {
    if (isValidEntryType(entryType) && isValidEntryValue(entryType, value)) {
      return entryList[entryType].contains(new Integer(value));
    }
    return false;
  }

  /**
   * Invalid types, out-of-range values and duplicates are ignored silently; for example,
   * addEntry(MONTH_DAY_ENTRY, 0) does nothing.
   */
  public void addEntry(int entryType, int value) {
    if (isValidEntryType(entryType) && isValidEntryValue(entryType, value)) {
      Vector v = entryList[entryType];
      Integer iValue = new Integer(value);
      if (!v.contains(iValue)) {
        v.addElement(iValue);
      }
    }
  }

  /**
  * @param values array of int entries, addEntry called for each element
  */
  public void addEntries(int entryType, int[] values) {
    for (int i=0; i < values.length; i++) {
      addEntry(entryType, values[i]);
    }
  }

  /**
  * @desc adds all the valid values for the corresponsing type
  */
  public void addAllEntries(int entryType) {
    // Adds every value from the type's minimum to its maximum, for example 0..23 for hours and
    // 1..31 for month days.
    if (isValidEntryType(entryType)) {
      int max = getMaximumEntryValue(entryType);
      for (int i=getMinimumEntryValue(entryType); i <= max; i++) {
        addEntry(entryType, i);
      }
    }
  }

  /**
   * Returns true only when the value was present and removed.
   */
  public boolean removeEntry(int entryType, int value) {
    boolean removed = false;
    if (isValidEntryType(entryType) && isValidEntryValue(entryType, value)) {
      removed = entryList[entryType].removeElement(new Integer(value));
    }
    return removed;
  }
  
  public void removeEntries(int entryType, int[] values) {
    for (int i=0; i < values.length; i++) {
      removeEntry(entryType, values[i]);
    }
  }

  public void removeAllEntries(int entryType) {
    if (isValidEntryType(entryType)) {
      entryList[entryType].removeAllElements();
    }
  }

  /**
   * @return Returns the userID.
   */
  public int getUserID() {
    return userID;
  }
  
  /**
   * @param ownerID The userID to set.
   */
  public void setUserID(int ownerID) {
    this.userID = ownerID;
  }
  
  public int getAccountID() {
    return accountID;
  }
  
  public void setAccountID(int accountID) {
    this.accountID = accountID;
  }
  
  public String toString() {
    String name = getName();
    return name == null ? "" : name;
  }

  /**
   * Appends a disabled marker to the name when the schedule is disabled.
   */
  public String getDisplayName() {
    return isEnabled() ? getName() : (getName() + " (disabled)");
  }

  public boolean load() throws IOException {
    return load(scheduleFile);
  }

  public boolean load(String file) throws IOException {
    return load(new File(file));
  }

  /**
   * The file is stored before parsing because ScheduleParser.read receives only the schedule. Its
   * boolean result becomes the clean flag and is also returned.
   */
  public boolean load(File file) throws IOException {
    scheduleFile = file;
    setClean(ScheduleParser.read(this));
    return isClean();
  }

  public void save() throws IOException {
    save(scheduleFile);
  }

  public void save(String file) throws IOException {
    save(new File(file));
  }

  /**
   * Requires a name, a destination and at least one source or filter; a failed check throws before
   * the file reference changes. Paths are normalized and the target file is stored on the schedule
   * before ScheduleParser.write, which receives only the schedule.
   */
  public void save(File file) throws IOException {
    if (name == null || name.length() == 0)
      throw new IOException("schedule must have a name");

    else if (!hasDestinationPath() || !hasSourceFiles())
      throw new IOException("schedules paths [dest || src] cannot be null");

    else {
      cleanSourceFiles();
      setScheduleFile(file);
      ScheduleParser.write(this);
    }
  }
  
  /**
  * clean-flag
  */
  private synchronized void setClean(boolean isClean) {
    this.isClean = isClean;
  }

  /**
  * clean-flag
  */
  private synchronized boolean isClean() {
    return isClean;
  }
  
  private boolean isValidEntryType(int entryType) {
    return entryType >= 0 && entryType < entryList.length;
  }
  
  private boolean isValidEntryValue(int entryType, int value) {
    return value >= getMinimumEntryValue(entryType) && value <= getMaximumEntryValue(entryType);
  }
  
  private int getMaximumEntryValue(int entryType) {
    // The capacity is the range bound: 24 gives hours 0..23, 31 gives month days 1..31, 7 gives
    // weekdays 0..6 and 12 gives months 0..11. This holds because only distinct in-range values
    // are stored, so no vector grows past its initial capacity.
    int capacity = entryList[entryType].capacity();
    return entryType == MONTH_DAY_ENTRY ? capacity : capacity-1;
  }
  
  private static int getMinimumEntryValue(int entryType) {
    return entryType == MONTH_DAY_ENTRY ? 1 : 0;
  }

  public String toFileFormat() {
    return ScheduleParser.toFileFormat(this);
  }

  /**
   * Compares paths without regard to case when Shell.isWin32() is true and with case otherwise;
   * FilteredFileSorter applies the same rule to filter directories.
   */
  private static class FileSorter implements Comparator {
    public int compare(Object left, Object right) {
      String val1 = ((File) left).getPath();
      String val2 = ((File) right).getPath();
      return Shell.isWin32()
              ? val1.compareToIgnoreCase(val2)
              : val1.compareTo(val2);
    }
  }

  private static class FilteredFileSorter implements Comparator {
    public int compare(Object left, Object right) {
      String val1 = ((ScheduleFilter) left).getDir().getPath();
      String val2 = ((ScheduleFilter) right).getDir().getPath();
      return Shell.isWin32()
              ? val1.compareToIgnoreCase(val2)
              : val1.compareTo(val2);
    }
  }

  /**
   * @see java.lang.Comparable#compareTo(java.lang.Object)
   */
  public int compareTo(Object other) {
    // Orders by name without regard to case, with a null name treated as an empty string through
    // toString. The other object must not be null.
    return toString().compareToIgnoreCase(other.toString());
  }

}
