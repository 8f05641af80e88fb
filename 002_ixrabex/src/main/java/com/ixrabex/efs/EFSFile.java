package com.ixrabex.efs;

import com.ixrabex.ebk.Brand;
import com.ixrabex.io.DirStat;
import com.ixrabex.io.Out;
import com.ixrabex.io.Shell;

import java.io.File;

public class EFSFile
{
  /**
   * Prefix of every display path and the display path of the root; it is not final, and display
   * paths already cached keep the value they were built with.
   */
  public static String DISPLAY_ROOT = Brand.ROOTFOLDER;
  public static final String TODAY_DIRNAME = "Today";
  public static final String HISTORY_DIRNAME = "My History";

  /**
   * The EFS name-separator string.
   */
  public static final String separator = "/";

  /**
   * The EFS name-separator character.
   */
  public static final char separatorChar = '/';

  /**
   * URL scheme prefix; parseURL matches it ignoring case, and getPath and getParent prepend it
   * followed by the session ID.
   */
  public static final String URL_HEADER = "efs://";

  // FILETYPES
  private static final int ACCDIR = 0;
  private static final int USERDIR = 1;
  private static final int LAYERDIR = 2;
  private static final int HISTORYDIR = 3;
  private static final int USERFILE = 4;

  /**
   * Cache lifetime in milliseconds applied by refresh(FileStat); shared by all instances and
   * changed only through setAttrExpirationPeriod.
   */
  private static long ATTR_EXP_PERIOD = 5 * 60 * 1000; // 5 minutes
  private boolean isToday;
  /**
   * One of the FILETYPES constants, or -1 after a stat reports the entry missing.
   */
  private int fileType;
  /**
   * Lazily built display strings, cleared whenever attributes are refreshed.
   */
  private String displayName;
  private String displayPath;
  /**
   * Attribute bits as tested here: 1 file, 2 read-only, 4 hidden, 8 broken.
   */
  private int attrs;
  private long lastModified;
  private long length;
  private long disklength;
  /**
   * Server path whose first segment is the numeric user ID, e.g. "/12/docs"; the root is "/".
   */
  private String efsPath;
  private String name;
  private String urlPath;
  private boolean exists;
  /**
   * Time in milliseconds since the epoch until which cached attributes are answered without a
   * request; 0 makes the next query ask the server.
   */
  private long attrExpiration = 0;
  private int sessionID;

  /**
   * Handle key used by close; -1 means nothing is open.
   */
  protected int rwKey = -1;

	/**
	 * constructor with specified efs:// URL.
	 * <p/>
	 * A trailing slash is removed from the path.
	 */
	public EFSFile(String path)
	{
		this(path, null);
	}

  public EFSFile(EFSFile efsPathFile, String child)
  {
    this(efsPathFile.getPath(), child);
  }
  
  public EFSFile(String parent, String child){
    // parseURL throws IllegalArgumentException for a null or non-efs URL and NumberFormatException
    // when the session ID is not an integer.
    parseURL(parent);
	  if (child != null) {
	    // Joins the child without doubling the slash at the root: "/" plus "12" gives "/12", "/12"
	    // plus "docs" gives "/12/docs".
	    efsPath = efsPath.equals("/")?
		    "/" + child: efsPath + "/" + child;
      // invalidate urlpath
      urlPath = null;
	  }
		// Classifying builds the parent EFSFile, which classifies its own parent, so construction
		// creates one object per level up to the root.
		setFileType();
	}

  /**
   * Builds an entry from a listing result: the given stat fills the attributes and starts a fresh
   * cache window, so no stat request is needed. A null fn makes parentPath the whole path.
   */
  private EFSFile(int sessionID, String parentPath, String fn,
                 FileStat stat) {
    if (fn != null) {
      efsPath = parentPath.equals("/")?
        "/" + fn: parentPath + "/" + fn;
    }
    else {
      efsPath = parentPath;
    }
    this.sessionID = sessionID;
    refresh(stat);
  }

  public static void setAttrExpirationPeriod(long value){
    // Shorter values are ignored: 30000 leaves the period unchanged, 120000 replaces it; only
    // caches refreshed afterwards use the new value.
    if (value >= 1000 * 60){ // at least 1 minute
      ATTR_EXP_PERIOD = value;
    }
  }
  public static long getAttrExpirationPeriod(){
    return ATTR_EXP_PERIOD;
  }

  /**
   * Reads the first path segment as the user ID: "/12/docs" gives 12, and "/12" also gives 12
   * because the segment then runs to the end; null and the root give -1.
   */
  public static int getUserID(EFSFile efsFile) {
    if (efsFile == null) return -1;
    String efsPath = efsFile.getEFSPath();
    if (efsFile.isRoot()) return -1;
    int firstSlash = efsPath.indexOf('/', 1);
    if (firstSlash == -1) firstSlash = efsPath.length(); // user folder
    return Integer.parseInt(new String(efsPath.substring(1, firstSlash)));
  }

  /**
   * Prints nothing for a file or an empty directory, since listFiles returns null for both.
   */
  public static void printChildren(EFSFile efsFile) throws EFSException{
    if (efsFile == null) {
      Out.print("efsFile is null");
      return;
    }
    EFSFile[] children = efsFile.listFiles();
    if (children == null) return;
    for (int i = 0; i < children.length; i++) {
      Out.print(children[i]);
    }
  }


  /**
   * Maps the attributes of a local file to EFS attribute bits.
   *
   * @param file File
   * @return int the attribute bits, or -1 if file is null
   */
  public static int getEFSAttributes(File file) {
    int result = -1;
    if (file != null) {
      result = 0;
      // Bits match those read by canWrite, isHidden and isFile: a read-only, visible regular file
      // gives 2 | 1 = 3.
      if (!file.canWrite()) {
        result |= 2;
      }
      if (file.isHidden()) {
        result |= 4;
      }
      if (file.isFile()) {
        result |= 1;
      }
    }
    return result;
  }


  /**
   * A not-found reply (error ID 1) returns false here instead of throwing.
   */
  public boolean exists() throws EFSException {
    return exists(false);
  }

  /**
   * forceRefresh only decides whether a not-found error is rethrown; it does not bypass the cache,
   * which answers first while attrExpiration lies ahead.
   */
  private boolean exists(boolean forceRefresh) throws EFSException
	{

    if (attrExpiration > System.currentTimeMillis()) {
      // use cached attributes information
      return exists;
    }
    // Cleared before the request, so a rethrown error leaves the entry marked absent and the
    // expired cache makes the next call ask again.
    exists = false;
		EFSStatResponse resp = new EFSStatResponse(false);
		try {
      send(new EFSStat(efsPath, false), resp);
		}
		catch (EFSException ex) {
			// return false if file not found
			if (forceRefresh || ex.getErrorID() != 1)
				throw ex;
			fileType = -1; // invalidates file type
      exists = false;
			return false;
		}
		// otherwise update file attributes
		refresh(resp.stat);
		return true;
	}

  /**
   * Zeroing the expiration forces a stat request; unlike exists(), a missing entry throws instead
   * of returning false.
   */
  public void refresh() throws EFSException {
    attrExpiration = 0;
    exists(true);
  }


  /**
   * update file attributes
   */
  private void refresh(FileStat stat) {
    attrs = stat.attrs;
    lastModified = stat.lastModified;
    length = stat.length;
    disklength = stat.disklength;
    exists = true;
    // Starts a new cache window of ATTR_EXP_PERIOD from now.
    attrExpiration = System.currentTimeMillis() + ATTR_EXP_PERIOD;
    // Derived strings are rebuilt on next use and setFileType recomputes the type from efsPath.
    displayPath = null;
    displayName = null;
    urlPath = null;
    setFileType();
	}

  boolean isOpen(){
    return rwKey != -1;
  }

  void close() throws EFSException{
    // rwKey is reset only when sending succeeds; a thrown error leaves it set.
    if (isOpen()) send(new EFSFileClose(rwKey));
    rwKey = -1;
  }

  public String[] list() throws EFSException{
    // Returns null, not an empty array, for a file or an empty directory.
    return list(null, 0);
  }

  public String[] list(String filter, int flags) throws EFSException {
    String[] fnames = null;
    // isDirectory stats first, so a missing path throws. Flag bit 1 asks the server for full
    // paths.
    if (isDirectory()) {
      int idx = 0;
      boolean returnFullPath = ((flags & 1) != 0);
      EFSFindFiles findFiles = new EFSFindFiles(efsPath, filter, flags);
      EFSFindFilesResponse resp = new EFSFindFilesResponse(returnFullPath);
      do {
        // Passes back the key from the previous reply so each round continues the same search
        // until remainingCount reaches 0.
        findFiles.fkey = resp.fkey;
        send(findFiles, resp);
        // An empty first page leaves the result null.
        if (idx == 0 && resp.returnCount == 0) {
          break;
        }
        if (fnames == null) {
          // Sized once from the first page: 100 returned with 150 remaining gives 250 slots.
          fnames = new String[resp.returnCount + resp.remainingCount];
        }
        for (int i = 0; i < resp.returnCount; i++) {
          FileStat fs = resp.stats[i];
          fnames[idx++] = fs.name;
        }
      }
      while (resp.remainingCount > 0);
    }
    return fnames;
  }

  public EFSFile[] listFiles() throws EFSException{
    return listFiles(null, 0);
  }

  public EFSFile[] listFiles(String filter) throws EFSException{
    // Passes flag 2 when Shell.isWin32 reports a Windows host and 0 elsewhere.
    return listFiles(filter, Shell.isWin32()? 2: 0);
  }

  /**
   * Pages like list, but each entry becomes an EFSFile built from its FileStat, so children start
   * with a fresh cache and need no stat of their own.
   */
  public EFSFile[] listFiles(String filter, int flags) throws EFSException {
    EFSFile[] files = null;
    if (isDirectory()) {
      int idx = 0;
      boolean fullPaths = ((flags & 1) != 0);
      EFSFindFiles findFiles = new EFSFindFiles(efsPath, filter, flags);
      EFSFindFilesResponse resp = new EFSFindFilesResponse(fullPaths);
      do {
        findFiles.fkey = resp.fkey;
        send(findFiles, resp);
        if (idx == 0 && resp.returnCount == 0) {
          break;
        }
        if (files == null) {
          files = new EFSFile[resp.returnCount + resp.remainingCount];
        }
        for (int i = 0; i < resp.returnCount; i++) {
          FileStat stat = resp.stats[i];
          String parent, fn;
          // A full name is split at its last slash: "/12/docs/a.txt" gives parent "/12/docs" and
          // name "a.txt"; "a.txt" first gains a slash (changing stat.name), giving parent "" that
          // the constructor joins back to "/a.txt".
          if (fullPaths) {
            int lastSlash = stat.name.lastIndexOf("/");
            if (lastSlash == -1) {
              stat.name = "/" + stat.name;
              lastSlash = 0;
            }
            parent = new String(stat.name.substring(0, lastSlash));
            fn = new String(stat.name.substring(lastSlash + 1));
          }
          else {
            // Without full paths, names are relative to this directory.
            parent = efsPath;
            fn = stat.name;
          }
          files[idx++] = new EFSFile(sessionID, parent, fn, stat);
        }
      }
      while (resp.remainingCount > 0);
    }
    return files;
  }

  public String getName(){
    // Cached after the first call: the root gives "/", otherwise the text after the last slash,
    // e.g. "/12/docs" gives "docs".
    if (name == null) {
      int lastSlash = efsPath.lastIndexOf("/");
      if (lastSlash == 0 && efsPath.length() == 1) {
        name = "/";
      }
      else {
        name = new String(efsPath.substring(lastSlash + 1));
      }
    }
    return name;
  }

  public EFSFile getParentFile() {
    // Returns null at the root; a failure while constructing the parent is swallowed and also
    // yields null.
    String parent = getParent();
    if (parent == null) return null;
    EFSFile parentFile = null;
    try {
      parentFile = new EFSFile(parent);
    }
    catch (Exception ex) {
    }
    return parentFile;
  }

  public String getParent() {
    if (isRoot()) return null;
    int firstSlash = efsPath.lastIndexOf("/");
    String parent = null;
    if (firstSlash == 0) {
      parent = "/";
    }
    else {
      parent = new String(efsPath.substring(0, firstSlash));
    }
    parent = EFSFile.URL_HEADER + sessionID + parent;
    return parent;
  }

  /**
   * EFS paths are always absolute.
   *
   * @return  <code>true</code>
   * @see     java.io.File#isAbsolute()
   */
  public boolean isAbsolute() {
    return true;
  }

  public String getEFSPath() {
    return efsPath;
  }

  public String getEFSParent() {
    // Goes through a full parent EFSFile, so it is null at the root as well.
    EFSFile parent = getParentFile();
    if (parent == null) return null;
    return parent.getEFSPath();
  }

  public String getDisplayName() {
    // Last segment of the display path, cached until attributes are refreshed; e.g.
    // "<root>/u12/docs" gives "docs".
    if (displayName != null) {
      return displayName;
    }
    String displayPath = getDisplayPath();
    int lastSlash = displayPath.lastIndexOf("/");
    if (lastSlash == -1) {
      return displayName = displayPath;
    }
		else {
      return displayName = new String(displayPath.substring(lastSlash + 1));
		}
	}

  public String getDisplayPath() {
    // Swaps the numeric user segment for a name: the shared user's name when the ID is not the
    // logged-in user's and getSharedUser finds one, otherwise the logged-in user's name. E.g.
    // "/12/docs" for user 12 named "u12" gives DISPLAY_ROOT + "/u12/docs".
    if (displayPath == null) {
      if (isRoot()) {
        displayPath = EFSFile.DISPLAY_ROOT;
      }
      else {
        int firstSlash = efsPath.indexOf('/', 1);
				EFSSession session = EFSSession.get(sessionID);
        EFSAccountUser acctUser = session.getUser();
        String username = acctUser.getName();
        if (firstSlash == -1) { // User folder - show User logon name
          int fileuserID = Integer.parseInt(getName());
          if (acctUser.getID() != fileuserID) {
            EFSUser user = acctUser.getSharedUser(fileuserID);
            if (user != null) {
              username = user.getName();
            }
          }
          displayPath = DISPLAY_ROOT + '/' + username ;
        }
        else {
          int fileuserID = Integer.parseInt(new String(efsPath.substring(1,
            firstSlash)));
          if (acctUser.getID() != fileuserID) {
            EFSUser user = acctUser.getSharedUser(fileuserID);
            if (user != null) {
              username = user.getName();
            }
          }
          displayPath = DISPLAY_ROOT + '/' + username + new String(efsPath.substring(firstSlash));
        }
      }
    }
		return displayPath;
	}

  public String getDisplayParent() {
    // Cuts the display path at its last slash; null at the root.
    if (isRoot()) return null;
    String displayPath = getDisplayPath();
    int firstSlash = displayPath.lastIndexOf("/");
    if (firstSlash == 0) return EFSFile.DISPLAY_ROOT;
    return new String(displayPath.substring(0, firstSlash));
  }

  /**
	 * Retrieves the efs:// URL of this file.
	 */

  public String getPath() {
		if (urlPath == null) {
      if (isRoot()) {
        urlPath = EFSFile.URL_HEADER + sessionID;
      }
      else {
        urlPath = EFSFile.URL_HEADER + sessionID + efsPath;
      }
		}
		return urlPath;
	}

  /**
   * Paths are not resolved further, so the absolute and canonical forms equal getPath.
   */
  public String getAbsolutePath() {
    return getPath();
  }

  /**
   * Returns a new instance parsed from the URL, with no cached attributes; null if parsing fails.
   */
  public EFSFile getAbsoluteFile() {
    EFSFile file = null;
    try {
      file = new EFSFile(getAbsolutePath());
    }
    catch (Exception ex) {
    }
    return file;
  }

  public String getCanonicalPath() {
    return getPath();
  }

  public EFSFile getCanonicalFile() {
    EFSFile file = null;
    try {
      file = new EFSFile(getCanonicalPath());
    }
    catch (Exception ex) {
    }
    return file;
  }

  public boolean isRoot(){
    return efsPath.equals("/");
  }

  /**
   * Bit 1 marks a file; fresh cached attributes are used, otherwise a stat is sent and a missing
   * entry throws.
   */
  public boolean isFile() throws EFSException {
    exists(true);
    return (attrs & 1) != 0;
  }

  public boolean isDirectory() throws EFSException {
    // Anything that is not a file counts as a directory.
    return !isFile();
  }

  public boolean isBroken() throws EFSException {
    exists(true);
    return (attrs & 8) != 0;
  }

  /**
   * Always true, without contacting the server.
   */
  public boolean canRead() {
    return true;
  }

  /**
   * Bit 2 marks read-only, so the entry is writable when it is clear.
   */
  public boolean canWrite() throws EFSException {
    exists(true);
    return (attrs & 2) == 0;
  }

  public boolean isHidden() throws EFSException {
    exists(true);
    return (attrs & 4) != 0;
  }

  public boolean isToday() {
    // Set by setFileType from the path alone.
    return isToday;
  }

  public boolean isLayerDir() {
		return fileType == LAYERDIR;
	}

  public boolean isHistoryDir() {
    return fileType == HISTORYDIR;
  }

  public boolean isUserDir() {
		return fileType == USERDIR;
	}

  public boolean isAccountDir() {
		return fileType == ACCDIR;
	}

  public boolean isUserFile() {
    return fileType == USERFILE;
  }

  /**
   * Each size or time accessor refreshes expired attributes before answering.
   */
  public long lastModified() throws EFSException {
    exists(true);
		return lastModified;
	}
  public long length() throws EFSException {
    exists(true);
		return length;
	}
  public long diskLength() throws EFSException {
    exists(true);
		return disklength;
	}
  
  public DirStat getDirStat() throws EFSException {
    // A file is summarized locally as one file, no directories and its own sizes; a directory asks
    // the server for aggregated totals with a stat whose second argument is true.
    if (isFile()) return new DirStat(1, 0, length, disklength);
    EFSStatResponse resp = new EFSStatResponse(true);
    send(new EFSStat(efsPath, true), resp);
    return resp.dirStat;
  }

  public boolean mkdir() throws EFSException {
    // Sends the current attrs value with the request; error ID 6 becomes false and any other error
    // is rethrown.
    try {
      send(new EFSMakeDir(efsPath, attrs), new EFSDataEmptyResponse());
    }
    catch (EFSException ex) {
      if (ex.getErrorID() == 6) return false;
      throw ex;
    }
		return true;
	}

  public EFSCopyStat copy(String toPath) throws EFSException {
    // Chooses flag 1 for directories and 0 for files; isDirectory stats first, so a missing source
    // throws.
    return copy(toPath, isDirectory()? 1: 0);
  }

  public EFSCopyStat copy(String toPath, int flags) throws EFSException {
		EFSCopyResponse resp = new EFSCopyResponse();
    send(new EFSCopy(efsPath, toPath, flags), resp);
    return resp.copyStat;
	}

  public boolean renameTo(String newPath) throws EFSException{
    // Returns true whenever the move request succeeds, and this object keeps its old path.
    send(new EFSMove(efsPath, newPath), new EFSDataEmptyResponse());
		return true;
	}

	public boolean equals(Object obj)
	{
		// Equality and hashing use only the server path, so the same path in two sessions compares
		// equal.
		return efsPath.equals(((EFSFile) obj).efsPath);
	}

	public int hashCode()
	{
		return efsPath.hashCode();
	}

  public DirStat delete() throws EFSException {
		return delete(false);
	}

  /**
   * delete this file or directory. Returns null without deleting when this
   * is a file and recursive is true.
   *
   * @param recursive boolean isRecursive
   * @throws EFSException
   */
  public DirStat delete(boolean recursive) throws EFSException {
    if (isFile() && recursive) return null;
    // The returned DirStat is null when the reply has no body.
    EFSDeleteResponse resp = new EFSDeleteResponse();
    send(new EFSDelete(efsPath, recursive), resp);
    return resp.dstat;
  }

  /**
   * rmdir
   *
   * @return boolean true if directory was deleted false otherwise
   * @throws EFSException
   */
  public boolean rmdir() throws EFSException {
    DirStat dstat = delete(false);
    // True only when the reply reports exactly one directory removed; a reply without a body gives
    // false.
    return dstat != null?
        dstat.dirs == 1: false;
  }

  /**
	 * return session ID of this file
	 */
  public int getSessionID() {
    return sessionID;
  }

  public String toString() {
      return getEFSPath();
  }

  void send(EFSRequest req) throws EFSException {
    // All requests go through EFSSession.sendRequest, keyed by this file's session ID; this form
    // passes no response object.
    EFSSession.sendRequest(sessionID, req);
  }

  void send(EFSRequest req, EFSResponse resp) throws EFSException {
    EFSSession.sendRequest(sessionID, req, resp);
  }

  private void parseURL(String fullPath) throws IllegalArgumentException {
    efsPath = null;
    sessionID = 0;
    if (fullPath == null || fullPath.length() < URL_HEADER.length() + 1 ||
      ! fullPath.toLowerCase().startsWith(URL_HEADER)) {
     throw new IllegalArgumentException(
          "efsURL must start with " + URL_HEADER + "sessionID");
    }
    String path = new String(fullPath.substring(URL_HEADER.length()));
    int firstSlash = path.indexOf("/");
    if (firstSlash == -1) {
      efsPath = "/";
      sessionID = Integer.parseInt(path);
    }
    else {
      efsPath = new String(path.substring(firstSlash));
      sessionID = Integer.parseInt(new String(path.substring(0,
        firstSlash)));
    }
    efsPath = EFSFile.normalizePath(efsPath);
    // Keeps the caller's string as the cached URL for getPath.
    urlPath = fullPath;
  }

  private static String normalizePath(String path){
    // Removes only one trailing slash: "/a/" gives "/a" and "/a//" gives "/a/"; null and empty
    // give "/".
    if (path == null || path.length() == 0 || path.equals("/")){
      return "/";
    }
    if (path.endsWith("/")){
      return new String(path.substring(0, path.length() - 1));
    }
    return path;
  }

  /**
   * Classifies by depth: "/" is the account dir and "/12" a user dir. Under a user dir, "Today"
   * gives a layer dir and any other name a history dir. Children of a history dir are layer dirs,
   * and everything else is a user file.
   */
  private void setFileType() {
    isToday = false;
    if (isRoot()) {
      fileType = ACCDIR;
      return;
    }
    EFSFile parent = getParentFile();
    if (parent.isAccountDir()) {
      fileType = USERDIR;
      return;
    }
    int firstSlash = efsPath.indexOf('/', 1);
		if (firstSlash > -1) {
      // A prefix match on the second segment, so "/12/Todayx" and every path below "/12/Today"
      // also set isToday.
      isToday = efsPath.regionMatches(firstSlash + 1, TODAY_DIRNAME, 0,
			  TODAY_DIRNAME.length());
		}
    if (parent.isUserDir()) {
      fileType = isToday? LAYERDIR: HISTORYDIR;
    }
    else if (parent.isHistoryDir()) {
      fileType = LAYERDIR;
    }
    else {
      fileType = USERFILE;
    }
  }

}
