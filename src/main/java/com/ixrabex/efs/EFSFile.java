package com.ixrabex.efs;

import com.ixrabex.ebk.Brand;
import com.ixrabex.io.DirStat;
import com.ixrabex.io.Out;
import com.ixrabex.io.Shell;

import java.io.File;

/**
 * EFSFile provides the same type of methods as Java's <code>File</code>
 * class but for files and directories located on an EFS storage server.
 */
public class EFSFile {

//----------------------------------------------------------------------------
// Static Variables
//----------------------------------------------------------------------------
	public static String DISPLAY_ROOT	= Brand.ROOTFOLDER;
	public static final String TODAY_DIRNAME = "Today";
	public static final String HISTORY_DIRNAME = "My History";
    /** local file separator, always "/".
	*/
    public final static String separator = "/";
    public final static char separatorChar = '/';
    public final static String URL_HEADER = "efs://";

	// Types
	private static final int ACCDIR 	= 0;
	private static final int USERDIR	= 1;
	private static final int LAYERDIR 	= 2;
	private static final int HISTORYDIR	= 3;
	private static final int USERFILE 	= 4;

	/**
	 * 5 * 60000 = 300000 ms. This is static, so changing it affects every EFSFile whose attributes
	 * are refreshed afterwards.
	 */
	private static long ATTR_EXP_PERIOD	= 5*60000; // 5 min

//----------------------------------------------------------------------------
// Class Variables
//----------------------------------------------------------------------------

	private boolean isToday;
	private int fileType;
	private String displayName;
	private String displayPath;
	// Common fields
	private int attrs;
	private long lastModified;
	private long length;
	private long disklength;
    private String efsPath;
    private String name;
    private String urlPath;
	private boolean exists;
    private long attrExpiration = 0;
    private int sessionID;
	protected int rwKey = -1; // -1 = not in use

//----------------------------------------------------------------------------
// Private Constructor
//----------------------------------------------------------------------------

    /** Constructor used internally by listFiles etc. Avoids one extra RTT
	*  to server.
	* @param sessionID the session identifier
	* @param dirPath the directory where the file shall pe placed
	* @param name Name of sub-dir or the (sub-)path with sub-dir name
	* @param fi the file stats to apply
	*/
	private EFSFile(int sessionID, String dirPath, String name, FileStat fi) {
		// A null name means dirPath is already the full path. Root is special-cased to avoid "//",
		// e.g. "/" + "12" gives "/12", and "/12" + "a.txt" gives "/12/a.txt".
		if (name!=null) {
			if (dirPath.equals("/")) {
				efsPath = "/"+name;
			}
			else {
				efsPath = dirPath + separator + name;
			}
	    } else {
			efsPath = dirPath;
	    }
        this.sessionID = sessionID;
		// Uses the stat already returned by the listing, so the child is marked existing and
		// cached without its own server round trip.
		refresh(fi);
	}

//----------------------------------------------------------------------------
// Public Constructor
//----------------------------------------------------------------------------

    /** Create a EFSFile object
     *
     * @param efsURL EFS URL eg. "efs://1/username/file.txt"
     */
    public EFSFile(String efsURL) {
        this(efsURL, null);
    }

    /** Create a EFSFile object.
     *
     * @param parent EFSFile for the parent dir
     * @param path Path relative to parent dir, a name without any "/" counts as
	 * a path
     *
     * @see EFSFile(java.lang.String,java.lang.String)
     */
    public EFSFile(EFSFile parent, String path) {
        this(parent.getPath(), path);
    }

    /** Create a EFSFile object.
     *
     * @param parent  URL to the parent dir
     * @param path Path relative to parent dir or a name without any "/"
     *
     * @see EFSFile(com.ixrabex.efs.EFSFile,java.lang.String)
     */
    public EFSFile(String parent, String path) {
        // parseURL leaves efsPath normalized and urlPath set to the caller's URL. The appended
        // path is not normalized, so a trailing slash in it is kept.
        parseURL(parent);
		if (path != null) {
			if (efsPath.equals("/")) {
				efsPath = "/"+path;
			}
			else {
				efsPath += separator + path;
			}
			// Mark us as un-parsed
			this.urlPath = null;
		}
		// This builds the whole parent chain up to root through getParentFile, one EFSFile per
		// path segment, with no server calls.
		setFileType();
    }

//----------------------------------------------------------------------------
// Implementation
//----------------------------------------------------------------------------

	/** Method that shall be used to set the attribute cache
     * expiration period.
     * The default value (if not set) is 5 minutes (300000 ms).
     *
	 * @param milis Expiration period in mili seconds.
	 *
	 * @see #getAttrExpirationPeriod
	 * @see #refresh
	 */
	public static void setAttrExpirationPeriod(long milis) {
		// Expiration must be at least one minute
		if (milis>=60000)
			ATTR_EXP_PERIOD = milis;
	}

	/** Get the current attribute cache expiration period.
	 *
	 * @return Expiration period in mili seconds.
	 *
	 * @see #setAttrExpirationPeriod
	 */
	public static long getAttrExpirationPeriod() {
		return ATTR_EXP_PERIOD;
	}

	/** Get the userID for the account that owns <code>efsFile</code>
	 *
	 * @param efsFile a EFSFile that is based on an EFSURL
	 * @return UserID for file <code>efsFile</code>, or -1 if
	 * <code>efsFile</code> is <code>null</code> or the root directory.
	 */
    public static int getUserID(EFSFile efsFile) {
        // Example: "/12/docs" gives slash 3 and user ID 12. "/12" has no second slash, so the
        // whole rest is used. A non-numeric first segment throws NumberFormatException.
        if (efsFile==null || efsFile.isRoot())
            return -1;
		String path = efsFile.getEFSPath();
		int slash = path.indexOf('/',1);
		if (slash==-1)
			slash = path.length();
		return Integer.parseInt(new String(path.substring(1,slash)));
    }

	/** Prints the children of <code>efsFile</code>.
	 */
	public static void printChildren(EFSFile efsFile) throws EFSException {
		if (efsFile==null) {
			Out.print("efsFile is null");
			return;
		}
		EFSFile[] files = efsFile.listFiles();
		if (files==null)
			return;
		for (int i=0;i<files.length;i++)
			Out.print(files[i]);
	}

	/** Get EFS file attributes from a File object.
	 */
	public static int getEFSAttributes(File file) {
		// These are the same bits that isFile (1), canWrite (2 clear) and isHidden (4) read from
		// server attributes. Bit 8 (broken) is never set here.
		if (file==null)
			return -1;
		int attrs = 0;
		// locked
		if (!file.canWrite())
			attrs |= 2;
		// hidden
		if (file.isHidden())
			attrs |= 4;
		// file
		if (file.isFile())
			attrs |= 1;
		return attrs;
	}

	/** Check if <code>this</code> exists on the server.
     *
     * @throws EFSException
	 */
    public boolean exists() throws EFSException {
		return exists(false);
    }

	/**
	 * force does not skip a still-valid cache. It only decides whether a not-found error returns
	 * false (force false) or is thrown (force true).
	 */
	private boolean exists(boolean force) throws EFSException {
		if (attrExpiration > System.currentTimeMillis())
			return exists;

		// Default to false if we get an error
		this.exists = false;
		EFSStatResponse res = new EFSStatResponse(false);
		// If file info request fails go down the error path
		try {
			send(new EFSStat(efsPath,false),res);
		}
		catch (EFSException ex) {
			// Unless forced, a file-not-found error means it does not exist
			if (!force && ex.getErrorID() == 1) {
				this.exists = false;
				// -1 matches none of the type constants, so every isXxxDir/isUserFile returns
				// false afterwards.
				this.fileType = -1;
				return false;
			}
			throw ex;
		}

		// Store file info
		refresh(res.stat);
		return true;
	}

	/** Refresh file attributes from server (overriding local caches).
	 *
	 * @throws EFSException
	 *
	 * @see #setAttrExpirationPeriod
	 */
	public void refresh() throws EFSException {
		// Zeroing the expiration makes exists skip the cache. With force true, a missing file
		// throws instead of returning false.
		this.attrExpiration = 0;
		exists(true);
	}

	private void refresh(FileStat fi) {
		this.attrs = fi.attrs;
		this.lastModified = fi.lastModified;
		this.length = fi.length;
		this.disklength = fi.disklength;
		this.exists = true;
        // Cached attributes, type and existence stay valid for ATTR_EXP_PERIOD from now.
        this.attrExpiration = System.currentTimeMillis() + ATTR_EXP_PERIOD;
		 // Derived strings are rebuilt lazily from efsPath on next use.
		 this.displayPath = null;
		 this.displayName = null;
		 this.urlPath = null;
		 setFileType();
	}

	boolean isOpen() {
		return this.rwKey != -1;
	}

	void close() throws EFSException {
		if (isOpen())
			send(new EFSFileClose(this.rwKey));
		// Reached only if the close request did not throw. On an error rwKey keeps its value and
		// isOpen stays true.
		this.rwKey = -1;
	}

	//
	// Directory specific methods
	//

	/** Returns an array of strings naming the files and directories in the
	 * directory denoted by this abstract pathname.
	 *
	 * @return An array of strings naming the files and directories in the
	 * directory denoted by this abstract pathname
	 * @throws EFSException If an I/O error occurred
	 *
	 */
	public String[] list() throws EFSException {
		return list(null,0);
	}

	/** Returns an array of strings naming the files and directories in the
	 * directory denoted by this abstract pathname that match the specified
	 * filter.
	 *
	 * @param filter A EFS glob pattern, null for strings returned
	 * @return An array of strings naming the files and directories in the
	 * directory denoted by this abstract pathname that match the specified
	 * filter
	 * @throws EFSException If an I/O error occurred
	 *
	 * @see #listFiles(String,int)
	 */
	public String[] list(String filter, int flags) throws EFSException {
		String[] children = null;
		// isDirectory stats the file on the server, so a missing path throws here. A file yields
		// null.
		if (isDirectory()) {
			int ind = 0;
			EFSFindFiles msg = new EFSFindFiles(efsPath,filter,flags);
			// Flag 1 requests full paths
			EFSFindFilesResponse res = new EFSFindFilesResponse((flags&1)!=0);
			// Results arrive in pages. Each request carries the fkey from the previous reply, and
			// the first carries the key a fresh response starts with.
			do {
				msg.fkey = res.fkey;
				send(msg,res);
				// If no files with initial queury can return null
				if (ind==0 && res.returnCount==0)
					break;
				// Create array of childre if needed
				if (children==null)
					children = new String[res.returnCount+res.remainingCount];
				// Expand with any children found
				for (int i=0;i<res.returnCount;i++)
					children[ind++] = res.stats[i].name;
			} while (res.remainingCount>0);
		} // End directory
		return children;
	}

    /**
	 * Returns an array of EFSFiles denoting the files in the directory
	 * denoted by this abstract pathname
	 *
	 * @return An array of EFSFiles denoting the files in the
	 * directory denoted by this abstract pathname
	 * @throws EFSException If an I/O error occurred
	 */
    public EFSFile[] listFiles() throws EFSException {
		return listFiles(null,0);
    }

	/** Returns an array of EFSFiles denoting the files in the directory
	 * denoted by this abstract pathname that match the specified filter.
	 * On Win32 the filter is case insensitive.
	 *
	 * @param filter A EFS glob pattern, null for strings returned
	 * @return An array of EFSFiles denoting the files in the directory
	 * denoted by this abstract pathname that match the specified filter
	 * @throws EFSException If an I/O error occurred
	 */
	public EFSFile[] listFiles(String filter) throws EFSException {
		int flags = 0;
		// Flag 2 makes matching case-insensitive. It can be combined with flag 1 (full paths).
		if (Shell.isWin32())
			flags = 2; // case insensitive
		return listFiles(filter, flags);
	}

	/** Returns an array of EFSFiles denoting the files in the directory
	 * denoted by this abstract pathname that match the specified filter.
	 *
	 * @param filter A EFS glob pattern, null for strings returned
	 * @return An array of EFSFiles denoting the files in the directory
	 * denoted by this abstract pathname that match the specified filter
	 * @throws EFSException If an I/O error occurred
	 */
    public EFSFile[] listFiles(String filter, int flags) throws EFSException {
		EFSFile[] children = null;
		if (isDirectory()) {
			int counter = 0;
			// Flag 1 requests full paths
			boolean isFullPath = (flags&1)!=0;

			EFSFindFiles msg = new EFSFindFiles(efsPath, filter, flags);
			EFSFindFilesResponse res = new EFSFindFilesResponse(isFullPath);
			do {
				msg.fkey = res.fkey;
				send(msg,res);
				// If no files with initial queury can return null
				if (counter==0 && res.returnCount==0)
					break;

				// Create array of children if needed
				if (children==null)
					children = new EFSFile[res.returnCount+res.remainingCount];

				// Expand with EFSFiles
				String dir,name;
				FileStat fi;
				for (int i=0;i<res.returnCount;i++) {
					fi = res.stats[i];
					if (isFullPath) {
						// A full name is split at its last slash, e.g. "/12/a/b.txt" gives dir
						// "/12/a" and name "b.txt". A bare name "x" is rewritten to "/x", giving
						// dir "" and name "x", which the constructor joins back into "/x".
						int slashIndex = fi.name.lastIndexOf("/");
						if(slashIndex == -1){
						   fi.name = "/" +fi.name;
						   slashIndex = 0;
						}
						dir = new String(fi.name.substring(0,slashIndex));
						name=new String(fi.name.substring(slashIndex+1));
					} else {
						dir=efsPath;
						name=fi.name;
					}
					// The child shares this session and takes its attributes from the listing
					// stat.
					children[counter++] =
						new EFSFile(sessionID,dir,name,fi);
				}
			} while (res.remainingCount>0);
		} // End directory
		return children;
	}


	///////////////////////////////////
	// java.io.File Substitute Methods
	///////////////////////////////////

	// Name and URL

    /** Returns last part of the EFS path, eg. "fileName.txt" for
	 * "/UDir/fileName.txt".
	 *
	 * @return The name of the file or directory denoted by this abstract
	 * pathname, "/" for the root directory.
	 *
	 * @see String#lastIndexOf
	 */
	public String getName() {
		// Cached for the object's lifetime, which works because efsPath does not change after
		// construction.
		if (name==null) {
			int lastSeparator = efsPath.lastIndexOf(separator);
			if (lastSeparator == 0 && efsPath.length() == 1) {
			    name = separator;
			} else {
				name = new String(efsPath.substring(lastSeparator+1));
			}
		}
		return name;
	}

	/** Get the parent directory of this abstract pathname.
	 *
	 * @return The parent EFSFile, or null if this pathname does not name a
	 * parent
	 */
    public EFSFile getParentFile() {
		String parent = getParent();
		if (parent==null)
			return null;
		// Any failure building the parent yields null instead of an exception.
		try {
			return new EFSFile(parent);
		}
		catch (Exception ex) {
			return null;
		}
    }

	/** Get the EFS URL of the parent directory. If this abstract pathname is
	 * the root directory null is returned.
	 *
	 * @return The URL string of this abstract pathname's parent, or null
	 * if this pathname does not name a parent
     *
	 * @see String#lastIndexOf
	 */
	public String getParent() {
		if (isRoot())
			return null;
		int lastSeparator	= efsPath.lastIndexOf(separator);
		String newPath;
		if (lastSeparator == 0) {
		    newPath = separator;
		} else {
		    newPath = new String(efsPath.substring(0,lastSeparator));
		}
		return URL_HEADER+sessionID+newPath;
	}

	/** Say if <code>this</code> is an unambiguous path.
     *
	 * @return Always true
	 */
	public boolean isAbsolute() {
		return true;
   }

	/** Get the path of this file on the server.
     **/
    public String getEFSPath() {
        return efsPath;
    }

	/** Get the server path of the parent EFSFile.
     **/
    public String getEFSParent() {
        EFSFile parent = getParentFile();
        if (parent==null)
            return null;
        return parent.getEFSPath();
    }

	/** Get the file name that shall be presented to the user.
	 *
	 * @return The user displayable file name.
	 */
	public String getDisplayName() {
		if (this.displayName!=null)
			return this.displayName;
		String displayPath = getDisplayPath();
		int slash = displayPath.lastIndexOf("/");
		if (slash==-1) {
			this.displayName = displayPath;
			return displayName;
		}
		this.displayName = new String(displayPath.substring(slash+1));
		return this.displayName;
	}

	/** Get the file path that shall be presented to the user.
	 *
	 * @return The user displayable file path.
	 */
	public String getDisplayPath() {
		if (this.displayPath!=null)
			return this.displayPath;

		// Quick test for root folder
		if (isRoot()) {
			this.displayPath = DISPLAY_ROOT;
		}
		else {
			// Get first slash after root
			int slash = this.efsPath.indexOf('/', 1);
			// Needs a live session for this ID. The logged-in user's name is used when the path is
			// theirs or when no shared user matches the ID.
			EFSAccountUser user = EFSSession.get(this.sessionID).getUser();
			// Default user name
			String name = user.getName();

			// Does path belong to account user?
			if (slash==-1) {
				// Get target user ID (account user if no UDIR)
				int filUser = Integer.parseInt(getName());
				// Not logged in account owner?
				if (user.getID()!=filUser) {
					EFSUser uDir = user.getSharedUser(filUser);
					// Found user dir?
					if (uDir!=null)
						name = uDir.getName();
				}
				this.displayPath = DISPLAY_ROOT + '/' + name;
			}
			// Replace user ID folder with user name
			else {
				// Get target user ID (account user if no UDIR)
				int filUser = Integer.parseInt(new String(
					this.efsPath.substring(1,slash)));
				// Not logged in account owner?
				if (user.getID()!=filUser) {
					EFSUser uDir = user.getSharedUser(filUser);
					// Found user dir?
					if (uDir!=null)
						name = uDir.getName();
				}
				// Insert new path and name
				this.displayPath = DISPLAY_ROOT + '/' +
					name + new String(this.efsPath.substring(slash));
			}
		}
		return this.displayPath;
	}

	/** Get the directory path that shall be presented to the user.
	 *
	 * @return The user displayable parent directory path.
	 */
	public String getDisplayParent() {
		if (isRoot())
			return null;

		String displayPath = getDisplayPath();
		int slashIdx = displayPath.lastIndexOf(separator);
		// A lone leading slash in the display path means the parent is the display root.
		if (slashIdx == 0)
			return DISPLAY_ROOT;
		return new String(displayPath.substring(0, slashIdx));
	}

	/** Returns the pathname string of this abstract pathname, in URL format.
	 *
	 * @return The pathname string of this abstract pathname, in URL format.
	 */
    public String getPath() {
		if (this.urlPath == null) {
			if (isRoot())
				this.urlPath = URL_HEADER + sessionID;
			else
				this.urlPath = URL_HEADER + sessionID + efsPath;
		}
        return this.urlPath;
    }

	/**
	 * Returns the abstract pathname of this abstract pathname.
	 *
	 * @return The abstract pathname of this abstract pathname
	 */
    public String getAbsolutePath() {
		return getPath();
    }

	/**
	 * Returns the absolute form of this abstract pathname.
     *
	 * @return The absolute abstract pathname denoting the same file or
	 * directory as this abstract pathname, or null if the pathname is not
	 * absolute
	 */
	public EFSFile getAbsoluteFile() {
		try {
			return new EFSFile(getAbsolutePath());
		}
		catch (Exception ex) { }
		return null;
    }

	/** Get the canonical pathname name string of this abstract pathname.
	 *
	 * @return The EFS path
	 */
    public String getCanonicalPath() {
		return getPath();
	}

	/** Get the canonical form of this abstract pathname.
     *
	 * @return The canonicalized abstract pathname denoting the same file or
	 * directory as this abstract pathname, or null if the canonical pathname
	 * is not valid
	 */
	public EFSFile getCanonicalFile() {
		try {
			return new EFSFile(getCanonicalPath());
		}
		catch (Exception ex) { }
		return null;
   }

	// Locations

	/**
	 * Say if <code>this</code> is a root directory, eg. "efs://sessionID" or
	 * "efs://sessionID/".
	 *
	 * @return True if root directory; false otherwise
	 */
	public boolean isRoot() {
		// Holds because parseURL and normalizePath turn every root form into exactly "/".
		return efsPath.equals("/");
	}

	/** Check if <code>this</code> is a file on the server.
     *
	 * @return  True if this abstract pathname exists and is a file; false
	 * otherwise
     *
     * @throws EFSException
	 */
    public boolean isFile() throws EFSException {
		// With force true, a path the server does not find throws EFSException rather than
		// reporting false.
		exists(true);
		return (attrs&1)!=0;
    }

	/** Check if <code>this</code> is a directory.
     *
	 * @return  True if this abstract pathname is not a file
     *
     * @throws EFSException
     **/
	public boolean isDirectory() throws EFSException {
		// Anything without the file bit counts as a directory.
		return !isFile();
    }

	/** Check if <code>this</code> is marked as broken on the server.
     *
	 * @return  True if this abstract pathname is broken
     *
     * @throws EFSException
	 */
	public boolean isBroken() throws EFSException {
		exists(true);
		return (attrs&8)!=0;
   }

	// Attributes

	/** Always true.
     *
     * @return  True always
	 */
	public boolean canRead() {
		return true;
    }

	/** Check if <code>this</code> is writable (not locked) on the server.
     *
	 * @return  True if this abstract pathname is not locked
     *
     * @throws EFSException
	 */
	public boolean canWrite() throws EFSException {
		exists(true);
		return (attrs&2)==0;
   }

	/** Check if <code>this</code> is a hidden file on the server.
     *
	 * @return  True if this abstract pathname is a hidden
     *
     * @throws EFSException
	 */
	public boolean isHidden() throws EFSException {
		exists(true);
		return (attrs&4)!=0;
   }

	/** Check if this files is inside the "Today" layer directory.
     *
	 * @return  True if file or directory is inside today folder
	 *
	 */
	public boolean isToday() {
		return this.isToday;
	}

	/** Check if this directory is a layers directory
	 */
	public boolean isLayerDir() {
		return this.fileType==LAYERDIR;
	}

	/** Check if this directory is a history directory.
	 */
	public boolean isHistoryDir() {
		return this.fileType==HISTORYDIR;
	}

	/** Check if this directory is a user directory.
	 */
	public boolean isUserDir() {
		return this.fileType==USERDIR;
	}

	/** Check if this directory is the account (root) directory.
	 */
	public boolean isAccountDir() {
		return this.fileType==ACCDIR;
	}

	/** Checks if this is a User File.
	 */
	public boolean isUserFile() {
		return this.fileType==USERFILE;
	}

	/** Returns the time that <code>this</code> was last modified.
     *
     * @return  A long value representing the time the file was last modified,
	 * measured in milliseconds since the epoch (00:00:00 GMT, January 1, 1970)
     *
     * @throws EFSException
	 */
	public long lastModified() throws EFSException {
		exists(true);
		return this.lastModified;
    }

	/** Returns the length of <code>this</code>.
     *
     * @return  The length of file
     *
     * @throws EFSException
	 */
	public long length() throws EFSException {
		exists(true);
		return this.length;
   }

	/** Returns the disk length of <code>this</code>.
     *
     * @return  The disk length
     *
     * @throws EFSException
	 */
	public long diskLength() throws EFSException {
		exists(true);
		return this.disklength;
	}

	/** Get length and dir/file/bytes statistics.
	 *
	 * @return DirStat
	 * @throws EFSException
	 */
	public DirStat getDirStat() throws EFSException {
		// Only directories ask the server for totals. A file's figures come from its cached
		// attributes.
		if (this.isFile())
			return new DirStat(1,0,this.length,this.disklength);
		EFSStatResponse res = new EFSStatResponse(true);
		send(new EFSStat(efsPath,true),res);
		return res.dirStat;
	}

    /** Creates the directory named by this abstract pathname.
     *
     * @return  True if the directory was created; false if the server
     * refused it
     *
     * @throws EFSException I/O error occured on server
	 */
	public boolean mkdir() throws EFSException {
		try {
			// Sends this object's attribute bits, which are 0 unless attributes were loaded
			// earlier.
			send(new EFSMakeDir(efsPath,this.attrs),
				new EFSDataEmptyResponse());
		} catch(EFSException ex) {
			// Error 6 is reported as false. Every other server error propagates.
			if (ex.getErrorID() == 6)
				return false;
			throw ex;
		}
		return true;
    }

    /**
	 * Copies an abstract pathname as a file or directory.
     *
     * @param  target Local or EFS path
     *
     * @return  The copy statistics
     *
     * @throws EFSException
     */
	public EFSCopyStat copy(String target) throws EFSException {
		// Flag 1 copies as a directory. This costs a stat call first.
		int flags = (this.isDirectory()) ? 1 : 0;
        return copy(target, flags);
    }

    /**
	 * Copies an abstract pathname.
     *
     * @param  target Local or EFS path
     * @param  flags 1 to copy as directory, 0 to copy as file
     *
     * @return  The copy statistics
     *
     * @throws EFSException
     */
	public EFSCopyStat copy(String target, int flags) throws EFSException {
		EFSCopyResponse res = new EFSCopyResponse();
		send(new EFSCopy(efsPath, target, flags), res);
        return res.copyStat;
    }

    /** Renames <code>this</code> to the specified name.
	 *
	 * @param newName New file name for rename, any path with sub dirs can be
	 * included, eg: /home/dude/../music/hello.txt
     *
     * @return  True if the renaming succeeded
     *
     * @throws EFSException I/O error occured on server
	 */
	public boolean renameTo(String newName) throws EFSException {
		// Failures throw, so this only ever returns true. This object keeps naming the old path
		// afterwards.
		send(new EFSMove(efsPath,newName), new EFSDataEmptyResponse());
		return true;
	}

	/**
	 * Checks whether this abstract pathname is equal to the specified
	 * abstract pathname by comparing their EFS paths.
     *
	 * @param  other Abstract path for comparison
     *
	 * @return  <code>true</code> if and only if the paths are the same;
	 * <code>false</code> otherwise.
     **/
	public boolean equals(Object other) {
		// Only the server path is compared, so files in different sessions with the same path are
		// equal. hashCode uses the same field to stay consistent.
		return this.efsPath.equals(((EFSFile)other).efsPath);
    }

    /**
	 * Computes a hash code for this abstract pathname.
     *
	 * @return  A hashcode
     **/
	public int hashCode() {
		return this.efsPath.hashCode();
	}

	/** Deletes <code>this</code>.
	 *
	 * @return The number of dirs and files that were deleted
     * @throws EFSException
     *
	 */
	public DirStat delete() throws EFSException {
		return delete(false);
	}

	/** Deletes <code>this</code>.
	 *
	 * @param empty True if directories should be empty before deletion
	 * @return The number of dirs and files that were deleted, null if
	 * <code>empty</code> is true and <code>this</code> is a file
     * @throws EFSException
     *
	 */
	public DirStat delete(boolean empty) throws EFSException {
		// With empty true, a file returns null after the stat without a delete request.
		if (this.isFile() && empty)
			return null;
		EFSDeleteResponse res = new EFSDeleteResponse();
		send(new EFSDelete(this.efsPath,empty),res);
		return res.dstat;
	}

	/** Removes <code>this</code> directory.
     *
     * @return  True if exactly one directory was deleted; false otherwise
     *
     * @throws EFSException
	 * @see EFSFile#delete
	 */
	public boolean rmdir() throws EFSException {
		DirStat dstat = delete(false);
		// True only when the server reports exactly one directory removed.
		return dstat!=null && dstat.dirs==1;
	}

	/**
	 * Get the ID for the EFS session.
     *
     * @return  Session ID
	 */
	public int getSessionID() {
		return this.sessionID;
	}

	/**
	 * Create a human readable path from this EFSFile.
     *
     * @return  The EFS path
	 */
	public String toString() {
		return getEFSPath();
	}

	///////////////////////
	// EFSSession Interfaces
	///////////////////////

    /** Sends a EFS request to server and blocks until response is received.
     * EFS response data will be copied to the response object.
	 *
	 * @param req Request to send.
	 * @param res Response to populate.
	 * @throws EFSException EFS error responses will be thrown as exceptions.
     **/
	void send(EFSRequest req, EFSResponse res) throws EFSException {
		EFSSession.sendRequest(this.sessionID, req, res);
    }

	/** Sends a EFS request to server and blocks until an OK or error response
	 * is received.
	 *
	 * @param req Request to send (any response data will be ignored).
	 * @throws EFSException EFS error responses will be thrown as exceptions.
	 */
	void send(EFSRequest req) throws EFSException {
		EFSSession.sendRequest(this.sessionID, req);
    }

	/**
     * Parses the session ID and path of the EFS URLs:
	 * <br><i>"efs://sessionID"</i> and
	 * <br><i>"efs://sessionID/userID/MFolder/dirs/../lastDir/fileName.txt"</i><br>
	 *
     * @param urlPath the EFS URL to parse
     * @exception IllegalArgumentException if the URL does not start with
     * "efs://"
     **/
    private void parseURL(String urlPath)  throws IllegalArgumentException {
		// Reset first so a rejected URL leaves no values from an earlier parse.
		this.efsPath = null;
		this.sessionID = 0;

		// Input must start with "efs://"
		if (urlPath != null &&
			urlPath.length() >= 7 &&
			urlPath.toLowerCase().startsWith(URL_HEADER)) {
			// Get anything after "efs://"
			String fp = new String(urlPath.substring(URL_HEADER.length()));
			int firstSlash = fp.indexOf("/");

			// Parse session ID and file path
			if(firstSlash == -1) { // Only sessionID
				this.efsPath = "/";
				this.sessionID = Integer.parseInt(fp);
			} else {
				this.efsPath = new String(fp.substring(firstSlash));
				this.sessionID =
					Integer.parseInt(new String(fp.substring(0,firstSlash)));
			}

			// Remove tailing /
			this.efsPath = normalizePath(this.efsPath);
            // Keeps the caller's exact string, including header case and any trailing slash, as
            // the cached URL.
            this.urlPath = urlPath;
		} else {
			throw new IllegalArgumentException(
			"efsURL must start with efs://sessionID");
		}
    }

	/** Remove tailing slash, null path becomes root
	*/
	private static String normalizePath(String path) {
		if (path == null || path.length() == 0 || path.equals("/"))
			return "/";
		// Only one trailing slash is removed, e.g. "/a/" becomes "/a".
		if (path.endsWith("/"))
			return new String(path.substring(0,path.length()-1));
		return path;
	}

	/**
	 * Types by depth: "/" is ACCDIR and "/12" is USERDIR. "/12/Today" is LAYERDIR while any other
	 * "/12/X" is HISTORYDIR. A child of a history dir is LAYERDIR, and anything deeper is
	 * USERFILE.
	 */
	private void setFileType() {
		this.isToday = false;
		if (isRoot()) {
			this.fileType = ACCDIR;
			return;
		}

		// Other type dependencies on parent
		EFSFile parentDir = getParentFile();
		// The parent's type was computed in its own constructor, so this recurses to root without
		// server calls.
		if (parentDir.isAccountDir()) {
			this.fileType = USERDIR;
			return;
		}

		// Check for Today type
		int nextSlash = this.efsPath.indexOf('/', 1);
		// Is it in a Today Dir?
		if (nextSlash > -1)
			this.isToday = this.efsPath.regionMatches(
				nextSlash+1, TODAY_DIRNAME, 0, TODAY_DIRNAME.length());

		if (parentDir.isUserDir()) {
			this.fileType = this.isToday ? LAYERDIR : HISTORYDIR;
		} else if (parentDir.isHistoryDir()) {
			this.fileType = LAYERDIR;
		} else {
			this.fileType = USERFILE;
		}
	}
}
