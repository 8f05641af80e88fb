package com.ixrabex.io;

import com.ixrabex.Native;
import com.ixrabex.util.Utility;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import sun.awt.shell.ShellFolder;

/**
 * This static class performs native operations via JNI to System Shell Calls
 */
public final class Shell
{
    /**
     * Detected once at class load; every non-Windows system counts as LINUX.
     */
    private static final boolean WIN32 = (System.getProperty("os.name").indexOf("Windows") != -1);
    private static final boolean LINUX = !WIN32; 

    /**
     * Indexed by media type, 0..Volume.MAX_MEDIATYPE_VALUE; built on first lookup by
     * updateVolumes.
     */
    private static Volume [][] volumeLookup = null;
 
    // Win32 ShellFolderManager methods and objects
    private static Method                getRelativePIDL;                   
    private static String []             ignorePaths;
    private static ShellFolder           NETWORK;
    private static ShellFolder           MYCOMPUTER;
    private static ShellFolder           FSROOT;
    
    public static boolean isWin32() {
		return WIN32;
	}

	public static boolean isLinux() {
		return LINUX;
	}

	public static ShellFolder getMyComputer() {
		return MYCOMPUTER;
	}

	public static ShellFolder getNetwork() {
		return NETWORK;
	}

	public static ShellFolder getRoot() {
		return FSROOT;
	}

	/**
	 * Until this runs, getRoot, getNetwork and getMyComputer return null and getPIDL has no method
	 * to call.
	 */
	public static void init() {
    	if(WIN32) {
            ShellFolder desktop = null, network = null, computer = null;
        	// Each lookup runs in turn, and any exception is swallowed. Folders fetched before a
        	// failure are still assigned; later ones stay null.
        	try {
        		String cls = "sun.awt.shell.Win32ShellFolderManager2";
        		String mthd = null;
        	
        		Class fm = Class.forName(cls);
                mthd = "getNetwork";
                Method getNetWork = fm.getDeclaredMethod(mthd, (Class[]) null);
            	getNetWork.setAccessible(true);
        		network = (ShellFolder)getNetWork.invoke(null, (Object[]) null);
        		getNetWork.setAccessible(false);
                
        		mthd = "getDesktop";       		
        		Method getDesktop = fm.getDeclaredMethod(mthd, (Class[]) null);
        		getDesktop.setAccessible(true);
        		desktop = (ShellFolder)getDesktop.invoke(null, (Object[]) null);
        		getDesktop.setAccessible(false);

        		mthd = "getDrives";       		
        		Method getDrives = fm.getDeclaredMethod(mthd, (Class[]) null);
        		getDrives.setAccessible(true);
        		computer = (ShellFolder)getDrives.invoke(null, (Object[]) null);
        		getDrives.setAccessible(false);
        	}catch(Exception e){
        	}
        	
        	FSROOT  = desktop;		
        	NETWORK  = network;
        	MYCOMPUTER  = computer;
        	
            getRelativePIDL = getWin32ShellFolderMethod("getRelativePIDL");
        }
        else{
    		// On non-Windows systems only the root is set, from "/".
    		FSROOT = getShellFolder(new File("/"));
    		MYCOMPUTER = null;
    		NETWORK = null;    		
        }
    }
    
    public static boolean isNetwork(File file){
    	return NETWORK != null && file.equals(NETWORK);
    }
    
    /**
     * Loads the list of paths to ignore from the native shell
     * on a background thread.
    */
    public static void loadIgnorePaths() {
    	// Loads on a new thread. Until it finishes, isIgnorePath answers false for every path.
    	Runnable loader = new Runnable(){
    		public void run(){
		    	ignorePaths = new String[0];
		    	ignorePaths = Native.SHELLgetIgnorePaths();
		    	if(ignorePaths == null)
		    		ignorePaths = new String[0];
		    	// The flag is set only after ignorePaths holds a non-null array.
		    	haveIgnorePaths = true;
    		}
    	};
    	(new Thread(loader)).start();    	
    }  

    private static boolean haveIgnorePaths = false;
    
    /**
     * Is this one of the loaded ignore paths?
     */
    public static boolean isIgnorePath(File file) {
    	if(haveIgnorePaths == false)
    		return false;
    	
    	// Ignore paths match against the absolute path, ignoring case on every system.
    	for(int i=0;i<ignorePaths.length;i++)
    		if(ignorePaths[i].equalsIgnoreCase(file.getAbsolutePath()) )
    			return true;
    	
    	return false;
    }

    public static boolean isMyComputer(File file){
    	return MYCOMPUTER != null && file.equals(MYCOMPUTER);
    }
    
    public static boolean isFSRoot(File file){
    	return file.equals(FSROOT);
    }
    
    /**
     * On Unix, just check that the path is equal to '/'.
     * On Windows, check that the second to last character is a colon
     * (i.e. "C:\\").
     */
    public static boolean isRootPath(String path)
    {
        // On Windows, "C:\" qualifies because ':' sits at len-2. On other systems only a path
        // exactly equal to File.separator qualifies.
        int len;
        return (path != null &&
                ((len = path.length()) != 0) &&
                ((WIN32 && (path.charAt(len-2) == ':')) ||
                (LINUX && path.equals(File.separator))));
    }
    
    /** Retrieve native file system attributes into byte array for later setting */
    public static byte [] getFSA(String path){
    	return Native.SHELLgetFSA(path);
    }
    
    /** Set the native file system attributes using byte array */
    public static boolean setFSA(String path, byte [] fsa){
    	return Native.SHELLsetFSA(path, fsa);
    }
    
    public static boolean isDescendent(String parent, String child){
    	int plen = parent.length();
    	// Prefix test that ignores case only on Windows. A prefix alone is not enough; the checks
    	// below require a separator right after it.
    	boolean cmp = child.regionMatches(WIN32, 0, parent, 0, plen );
    	
    	if(cmp){
    		// Equal paths are not descendants. With parent "C:\a", child "C:\ab" fails and
    		// "C:\a\b" passes. A root parent such as "C:\" skips the separator check.
    		if(plen == child.length() )
    			cmp = false;
    		else if(WIN32 && child.charAt(0)=='/' )
    			cmp = child.charAt(plen) == '/';
    		else if(isRootPath(parent)==false)
    			cmp = child.charAt(plen) == File.separatorChar;
    	}
    	
    	return cmp;
    }

    public static boolean isDescendentOrEqual(String parent, String child){
    	// With equal lengths the paths can only match exactly, and this comparison is
    	// case-sensitive even on Windows.
    	if( parent.length() == child.length() )
    		return parent.equals(child);
    	else
    		return isDescendent(parent, child);
    }
    
    /**
     * Size on disk: the file length taken to a multiple of the native block size by
     * Utility.toMultOf. A null file gives 0.
     */
    public static long getDiskSize(File file){
    	if(file == null)
    		return 0;

    	long filesize = file.length();
    	int blocksize = Native.SHELLgetBlockSize( file.getPath() );
    	
    	return Utility.toMultOf(filesize, blocksize);
    }
    
    /**
     * A regular file is reported through the callback once. A directory is walked natively, and
     * true means the walk completed without the callback terminating it.
     */
    public final static boolean performDirStat(File file, DirStatCallback callback) {
    	if(file == null || callback == null)
    		return false;

		if(file.isFile())
			return callback.callback(true, file.length(), getDiskSize(file));
		else
		try{	    	
	    	boolean complete = 
	    		Native.SHELLperformDirStat(file.getAbsolutePath(), callback, null);
	    	
	    	return complete && callback.isTerminated() == false ;	    	
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}	    	
    }
    
    /**
     * A null or empty exclude list behaves exactly like the two-argument form. Excludes are passed
     * as absolute paths.
     */
    public final static boolean performDirStat(File file, DirStatCallback callback, File [] exclude) {
    	if(exclude == null|| exclude.length == 0)
    		return performDirStat(file, callback);
    	
    	if( file == null || callback == null)
    		return false;
    	
		if(file.isFile())
			return callback.callback(true, file.length(), getDiskSize(file));
		else
		try{
			String [] toExclude = new String[ exclude.length ];		
			
			for(int i=0;i<exclude.length;i++)
				toExclude[i] = exclude[i].getAbsolutePath() ;
						
	    	boolean complete = 
	    		Native.SHELLperformDirStat(file.getAbsolutePath(), callback, toExclude);
	    	
	    	return complete && callback.isTerminated() == false ;	    	
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}	    	
    }

    
    public static void fileSearch(String itemPath, String wildcard, FileSearch searchCallback, int timeout) {
    	Native.SHELLfileSearch(itemPath, wildcard, searchCallback, timeout);
    }
    
    /** returns TRUE if this is a fixed drive */
    public static boolean isDrive(File file) {
    	if(file==null) return false;
	    return isDrive(file.getAbsolutePath());
	}

    /** returns TRUE if this is a fixed drive */
    public static boolean isDrive(String path) {
	    // The path must equal a FIXED volume's own path; a path inside the drive does not match.
	    // The same holds for the other media checks.
	    return getVolume(path, Volume.FIXED) != null;
	}

	/** returns TRUE if this is a floppy drive */
    public static boolean isFloppyDrive(File file) {
    	if(file==null) return false;
	    return isFloppyDrive(file.getAbsolutePath());
	}

    /** returns TRUE if this is a floppy drive */
    public static boolean isFloppyDrive(String path) {
	    return getVolume(path, Volume.FLOPPY) != null ;
	}
    
    /** returns TRUE if this is a cd rom/dvd drive */
    public static boolean isCDROM(File file) {
    	if(file==null) return false;
	    return isCDROM(file.getAbsolutePath());
	}

    /** returns TRUE if this is a cd rom/dvd drive */
    public static boolean isCDROM(String path) {
	    return getVolume(path, Volume.CDROM) != null ;
	}
    
    /** returns TRUE if this is a removable drive */
    public static boolean isRemovable(File file) {
    	if(file==null) return false;
	    return isRemovable(file.getAbsolutePath());
	}

    /** returns TRUE if this is a removable drive */
    public static boolean isRemovable(String path) {
	    return getVolume(path, Volume.REMOVABLE) != null ;
	}
    
    /** returns TRUE if this is a ram disk drive */
    public static boolean isRAMDisk(File file) {
    	if(file==null) return false;
	    return isRAMDisk(file.getAbsolutePath());
	}

    /** returns TRUE if this is a ram disk drive */
    public static boolean isRAMDisk(String path) {
	    return getVolume(path, Volume.RAMDISK) != null ;
	}

    /** returns TRUE if this is a remote drive */
    public static boolean isRemote(File file) {
    	if(file==null) return false;
	    return isRemote(file.getAbsolutePath());
	}

    /** returns TRUE if this is a remote drive */
    public static boolean isRemote(String path) {
	    return getVolume(path, Volume.REMOTE) != null ;
	}

    /** 
     * This function is used to retrieve Volume objects
     * from the 'mediaType' master index.  Properties
     * of the 'mediaType' int can be retrieved from
     * the Volume class statics or using the utility method from
     * the Volume object to retrieve a String describing
     * the media type.
     *
     **/
    public static final Volume [] getVolumes(int mediaType) {
    	// Builds the table on first use. An out-of-range media type yields null rather than an
    	// exception.
    	if(volumeLookup == null)
    		updateVolumes();

    	return isValidMediaType(mediaType) ? volumeLookup[mediaType] : null;	   
	}

    /** 
     * retrieves the volume for a file or null if none was found.
     * This method searches for a match for all media types
    **/
    public static final Volume getVolume(File file) {
    	if(file==null) return null;
    	return getVolume(file.getAbsolutePath());
	}

    /** 
     * retrieves the volume for path or null if none was found.
     * This method searches for a match for all media types
    **/
    public static final Volume getVolume(String path) {
	    Volume vol = null;

    	// Media types are tried in ascending order, and the first volume whose path matches wins.
    	for(int i=0;i<=Volume.MAX_MEDIATYPE_VALUE;i++)
   			if((vol = getVolume(path, i)) != null)
    			break;
    	return vol;
	}

    /** 
     * retrieves the volume associated with 'file' or null if none found.
     *
    **/
    public static final Volume getVolume(File file, int mediaType) {
    	if(file==null) return null;
    	return getVolume(file.getAbsolutePath(), mediaType);
	}

    /** 
     * retrieves the volume associated with the path or null if none found.
     *
    **/
    public static final Volume getVolume(String path, int mediaType) {
	    Volume vol = null;
    	if(path != null){
	    	Volume [] volumes =  getVolumes(mediaType);
		    if(volumes!=null)
	 		  for(int i=0;i<volumes.length;i++)
					if(pathEquals(volumes[i].getPath(), path )){
    					vol = volumes[i];
    					break;
    				}
    	}
    	return vol;
	}

    /**
     * Windows paths compare ignoring case, others exactly; cmp1 must not be null.
     */
    public static boolean pathEquals(String cmp1, String cmp2)
    {
        return WIN32 ? cmp1.equalsIgnoreCase(cmp2) : cmp1.equals(cmp2);
    }

    public static int pathCompareTo(String cmp1, String cmp2)
    {
        return WIN32 ? cmp1.compareToIgnoreCase(cmp2) : cmp1.compareTo(cmp2);
    }

    public static long lastAccessed(String path)
    {
        return Native.SHELLlastAccessed(path);    	
    }

    public static long getCTime(String path)
    {
        return Native.SHELLgetCTime(path);    	
    }

    public static Volume [][] getSystemVolumes()
    {
    	if(volumeLookup == null)
    		updateVolumes();
        return volumeLookup;
    }
    
 	/**
 	 * The outer array is reused and its slots cleared, so a table returned earlier by
 	 * getSystemVolumes sees the new contents.
 	 */
 	public static void updateVolumes()
    {
    	// retrieve a list of volumes from unmanaged native code
    	// and loop through the list to determine the media type
    	// the volumes reside under.  Volumes are being organized
    	// in 'volume [MediaType][List]' matrix.     
    	Volume [] temp = Native.SHELLgetVolumes();
    	
    	// Reset the existing Volume Objects

		if(volumeLookup != null) {
	    	for(int i=0;i<volumeLookup.length;i++)
	    		volumeLookup[i] = null;
    	}
		else
	    	volumeLookup = new Volume[Volume.MAX_MEDIATYPE_VALUE+1][];
    	
    	// A null or empty native list leaves every slot null.
    	if(temp!=null && temp.length > 0) {
	    	int cmp = -1; 		
	    	ArrayList list = new ArrayList();
	
	    	// Sorting by media type then path groups each type into one run, so a single pass
	    	// fills each slot. For example, types [2,2,3] put two volumes in slot 2 and one in
	    	// slot 3; slots with no volumes stay null.
	    	Arrays.sort(temp);
	
	    	for(int i=0;i<temp.length;i++) {
	        	// lookup by mediatype (int)
	        	if(cmp != temp[i].getMediaType() ) {
	        		if(list.size() > 0)
	        			volumeLookup[cmp] = (Volume[])list.toArray(new Volume[0] );
	        		cmp = temp[i].getMediaType();
	        		list.clear();
	        	}
	        	
	        	list.add(temp[i]); 		
	    	}
	
			if(list.size() > 0)
				volumeLookup[cmp] = (Volume[])list.toArray(new Volume[0] );
    	}
    }

    public static boolean isLink(File file) 
    {
    	if(file==null) return false;    	
    	ShellFolder sf = getShellFolder(file);
    	return sf == null ? false : sf.isLink();
	}
    
    public static boolean isComputerNode(File file) 
    {
    	if(file==null) return false;    	
    	return ShellFolder.isComputerNode(file);
	}
    
    /**
     * Virtual means the shell knows the item but it is not on the file system. Files with no shell
     * folder count as not virtual.
     */
    public static boolean isVirtual(File file) 
    {
    	if(file==null) return false;
		ShellFolder sf = getShellFolder(file);
		return sf == null || sf.isFileSystem() ? false : true;
	}

    
    // see: isVirtual() and getVolume() ...
    public static boolean isSystemFile(File file) {
    	// Regular files are always system files and volume roots never are. Any other entry counts
    	// unless it is virtual.
    	if(file.isFile() == true)
    		return true;
    	else if(getVolume(file) != null)
    		return false;    		
    	else
	    	return isVirtual(file) == false;
	}
    
    public static String getDisplayName(File file)
    {
    	ShellFolder sf = getShellFolder(file);
    	if(sf == null)
    		return "";

    	// On Linux an empty display name is shown as "/".
    	String name = sf.getDisplayName();	     
        if(name == null)
        	name = "";
        else if(Shell.isLinux() && name.length() == 0)
        	name = "/";

        return name;
    }
    
 	/**
 	 * Any lookup exception becomes null, so callers test for null instead of catching.
 	 */
 	public static ShellFolder getShellFolder(File file) {
		if(file==null) return null;
		try{
			return ShellFolder.getShellFolder(file);
		}catch(Exception e){
			return null;
		}
	}
 
 	public final static Icon getIcon(File file) {
 		return getIcon(file, false);
	}
 	
    public static Icon getIcon(File file, boolean getLargeIcon) {
		return getIcon(file, getLargeIcon, false);
	}
 
    public static Icon getIcon(File file, boolean getLargeIcon, boolean isOpenIcon) {
    	ImageIcon icon = null;
    	long hicon = 0;
    	int [] BITS = null;

    	ShellFolder sf = Shell.getShellFolder(file);
    	
    	if(sf == null)
    		return icon;
    	
    	// Drives and remote volumes go by path. Other items try the PIDL first and fall back to
    	// the path when the handle is 0.
    	if(isDrive(sf) || isRemote(sf))
    		hicon = Native.SHELLgetIconFromPath(file.getAbsolutePath(), getLargeIcon, isOpenIcon );
    	else{
			long pidl = getPIDL(sf);
			
			// Fall back to path if pidl fails
			hicon = Native.SHELLgetIconFromPIDL(pidl, getLargeIcon, isOpenIcon );
	    		
			if( hicon == 0 )
				hicon = Native.SHELLgetIconFromPath(file.getAbsolutePath(), getLargeIcon, isOpenIcon );
    	}
    	
    	// Large icons are 32x32 and small ones 16x16. The bits are read row by row as size*size
    	// ARGB ints, so a large icon takes 1024 values.
    	if(hicon > 0) {
    		int size = getLargeIcon ? 32 : 16;
	    	BITS = Native.SHELLgetIconBits(hicon, size);
			BufferedImage bufImage = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
			bufImage.setRGB(0, 0, size, size, BITS, 0, size);
			icon = new ImageIcon(bufImage);
    	}
    	return icon;
    }

	/**
	 * Returns 0 if the reflective call fails for any reason.
	 */
	private static long getPIDL(ShellFolder shellFolder) {
		long pidl = 0;

		try{
			Object obj = getRelativePIDL.invoke(shellFolder, (Object[]) null);
			pidl = ((Long)obj).longValue();
		
		}catch(Exception e){ e.printStackTrace(); }
		
		return pidl;
	}

	/**
	 * Looks up a public no-argument method by name; returns null on any failure.
	 */
	private static Method getWin32ShellFolderMethod(String method) {
    	Method meth = null;
    	
    	try{
    		String cls = "sun.awt.shell.Win32ShellFolder2";
    	
    		Class fm = Class.forName(cls);
    		meth = fm.getMethod(method, (Class[]) null);
    		meth.setAccessible(true);
    		
    	}catch(Exception e){ e.printStackTrace(); }
    	
    	return meth;
    }

    /**
     * The result keeps the dot and is lowercased: "Report.TXT" gives ".txt", "a.tar.gz" gives
     * ".gz", and a name with no dot gives "".
     */
    public static String getFileExtension(String name){
    	int i; 
    	
    	if( name != null && (i = name.lastIndexOf('.')) != -1)
    		return new String( name.substring(i) ).toLowerCase();
    	else
    		return "";
    }	    

   
	/**
	 * Valid media types are 0..Volume.MAX_MEDIATYPE_VALUE, the range of the volume table.
	 */
	private final static boolean isValidMediaType(int mediaType) {
		return mediaType >= 0 && mediaType <= Volume.MAX_MEDIATYPE_VALUE;
	}    
}
