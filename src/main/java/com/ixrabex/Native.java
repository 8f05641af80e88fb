package com.ixrabex;

import com.ixrabex.ebk.Brand;
import com.ixrabex.io.DirStatCallback;
import com.ixrabex.io.FileSearch;
import com.ixrabex.io.Volume;

import java.io.File;

/**
 * Main Jni interface to native ixrabex client library
 *
 */
public final class Native
{
	/**
	 * Set only after the library has loaded and initMT has returned, so a failed attempt leaves it
	 * false and a later call tries again.
	 */
	private static boolean isInitialized = false;

	/**
	 * Multi-threaded jni pre-initializer
	 */
	private native static final void initMT();

	/**
	 * Initializes jni
	 *
	 */
	public final static synchronized void init()
		throws Throwable
	{
		// The library is loaded at most once per JVM. The method is synchronized, so concurrent
		// callers wait here instead of loading the library twice.
		if (!Native.isInitialized) {
			// The library is looked up in the process working directory, not on java.library.path.
			// Starting the JVM from another directory makes System.load fail, and init throws.
			final String dir = System.getProperty("user.dir") + File.separator;
			// Any os.name containing "Windows" gets the ".dll" form. Every other OS gets "lib" +
			// name + ".so"; for a name "x" that is "x.dll" or "libx.so".
			final boolean isWindows = System.getProperty("os.name").indexOf("Windows") != -1;
			// With Brand.isOffsiteVaults set, the library name is the fixed string "offsitevaults"
			// instead of Brand.NAME.
			final String name = Brand.isOffsiteVaults ? "offsitevaults" : Brand.NAME;
			System.load(dir + (isWindows ? name + ".dll" : "lib" + name + ".so"));
			// Must follow System.load, because the native method can only be bound once the
			// library is linked. It runs before the flag is set, so a Throwable here leaves the
			// class uninitialized.
			initMT();
			Native.isInitialized = true;
		}
	}

	/*======================================================================
	  WINUTIL Jni Interface
	  ======================================================================*/

	/**
	 * Sets the window with a title that matches windowName to minimized
	 *
	 */
    public native static void WINUTILsetMinimized(String windowName);

	/**
	 * Sets the window with a title that matches windowName to restored state
	 *
	 */
    public native static void WINUTILsetRestored(String windowName);

    /**
     * Native check by window title, used alongside the other WINUTIL calls that take the same
     * windowName.
     */
    public native static boolean WINUTILwindowExists(String windowName);

	/**
	 * Sets the window with a title that matches windowName to maximized state
	 *
	 */
    public native static void WINUTILsetMaximized(String windowName);


	/**
	 * Sets a window's always on top status.
	 *
	 */
    public native static void WINUTILsetAlwaysOnTop(String windowName, boolean isAlwaysOnTop);

	/*======================================================================
	  IXRABEX Jni API
	  ======================================================================*/

	/**
	 * Returns the internally stored system application key.
	 *
	 */
	public final native static byte[] ESILOgetApplicationKey();

	/**
	 * Returns the internally stored system machine token.
	 *
	 */
	public final native static byte[] ESILOgetMachineToken();

	/**
	 * Retrieves whether the current user logged in at the start of the
	 * associated Ixrabex process is still logged in.
	 *
	 */
	public final native static boolean ESILOisRunning();

	/**
	 * Forced restart of IXRABEX. This method provides the ixrabex native
	 * communication side with a signal so that it will initiate graceful
	 * shutdown. Once this occurs, the JNI wait method implemented
	 * on the java side will return out and the java side know to close apps,
	 * store data or any reason that an ixrabex client shutdown is typically
	 * employed.

	 * This call is assumed to be sent before the server has sent a final
	 * shutdown call. If this event has occured, it is assumed that this native
	 * shutdown call will not return out and the java side will be responsible
	 * for exiting itself. This must be done because the ixrabex native side has
	 * no knowledge of the currently running java process.
	 *
	 */
    public final native static void ESILOrestart(int restartType);

	/*======================================================================
	  Shell Jni API
	  ======================================================================*/

	/**
	 * Gets the HICON for a file path from native code.
	 *
	 * @param filepath
	 * @param largeIcon returns a 32x32 icon when true, otherwise 16x16
	 *
	 */
	public final native static long SHELLgetIconFromPath(String filepath, boolean largeIcon, boolean resolveShortcut);


	/**
	 * Gets the HICON for a PIDL from native code.
	 *
	 * @param pidl the path from native code.
	 * @param largeIcon returns a 32x32 icon when true, otherwise 16x16
	 *
	 */
	public final native static long SHELLgetIconFromPIDL(long pidl, boolean largeIcon, boolean resolveShortcut);


	/**
	 * Returns the pixel bits of an HICON.
	 *
	 */
	public final native static int[] SHELLgetIconBits(long hIcon, int backgroundColor);

	/**
	 * Get the complete list of full-path directories that should be ignored by the shell plugin.
	 * This is the API that is used in synch with SHELLisIgnorePath.
	 *
	 */
	public final native static String[] SHELLgetIgnorePaths();

    /**
     * Returns true if a given path is in the ignore list.
     *
     * @param filePathToCheck the path to test
     * @param isDirectory whether the path should be treated as a directory or as a file
     */
	public final native static boolean SHELLisIgnorePath(String filePathToCheck, boolean isDirectory);

	/**
	 * Grabs the file security attributes for a specified file / folder
	 *
	 */
	public final native static byte[] SHELLgetFSA(String shellPath);

	/**
	 * Sets the file security attributes for a specified file / folder.
	 *
	 */
	public final native static boolean SHELLsetFSA(String shellPath, byte[] fsaBytes);

	/**
	 * ShellExecute Api wrapper. This invokes another process to
	 * execute a particular resource based off the users file type associations.
	 * Example: shellExecute("C:\\test.jpg") will invoke an image viewer if
	 * the file is associated with one.
	 *
	 */
	public final native static boolean SHELLexecuteFile(String resource);

	/**
	 * Return the block for this path
	 *
	 */
	public final native static int SHELLgetBlockSize(String resource);

    /**
     * Native lookup by shell path; the unit and epoch of the returned long are set by the native
     * side.
     */
    public final native static long SHELLgetCTime(String shellFilepath);
    
    public final native static long SHELLlastAccessed(String shellFilepath);
    
	/**
	 * Crawls the file system using native/os specific methods and reports
	 * each discovered node to the FileSearch callback
	 * (com.ixrabex.io.FileSearch).
	 *
	 */
	public final native static void SHELLfileSearch(String root, String expression, FileSearch fileSearch, int searchLimit);


	/**
	 * Requests native method to perform the get/nullify of the template
	 *
	 */
	public final native static boolean SHELLperformDirStat(String volumeId, DirStatCallback dirStatCallback, String templates[]);


	/**
	 * Gets volume information, like token, name, file system etc (in Windows.)
	 * In linux, information like file system, total units in bytes, perhaps mounted paths etc.
	 *
	 */
	public final native static Volume[] SHELLgetVolumes();

	/*======================================================================
		RAND Jni API
	  ======================================================================*/

	/**
	 * Adds entropy to the random number generator
	 *
	 */
	public native static final void RANDseed(byte[] salt);

	/**
	 * Returns the requested number of random bytes
	 *
	 */
	public native static final byte[] RANDget(int size);

	/*======================================================================
	  RSA-PUBLICKEY Jni API
	  ======================================================================*/

	/**
	 *	Allocates an rsa public key-related operation context. It assumed
	 * constant caching of this object by the caller for the lifespan of the
	 * client.
	 *
	 */
	public native static long RSAPUBLICKEYcreate(String pemFilePath);

	/**
	 * Encrypts 'size' amount of bytes from the 'in' byte array and places
	 * the encrypted 'size' is exceeded by the RSA_PUBLIC_KEY_OUTMAXSZ
	 * size, the method will use the max size as min(size,max). The 'size'
	 * double checked for validity and throw illegal argument errors.
	 *
	 */
	public native static int RSAPUBLICKEYencrypt(long rsaCtx, byte[] in, int off, byte[] out, int size);


	/**
	 * Frees the allocated rsa key and nulls out the 'this' pointer natively.
	 *
	 */
	public native static void RSAPUBLICKEYfree(long rsaCtx);

	/*======================================================================
	  CIPHER Jni API
	  ======================================================================*/

	/**
	 * Cipher context establishes an encryptor of requested ciphertype.
	 * Each call to this method must be closed by calling CIPHERfree
	 *
	 */
	public final native static long CIPHERcreate();

	/**
	 * Initializes the cipher with client requested algorithm type, the key
	 * open mode (create/en vice versa) and the key/iv data to be used when
	 * operating on the input data.
	 *
	 */
	public final native static void CIPHERinit(long cipherCtx, int algorithmType, byte[] key, byte[] iv, int mode);


	/**
	 * Encryptor is updated with length amount of bytes from the in array into
	 * the out array. While this method is simple, and can be used to communicate
	 * simple data streams, it must be noted that caution must be used with this
	 * method as rigourous checks are not performed on the out array. The calling
	 * method is expected to guarantee the size of the out array is large enough
	 * to perform the update
	 *
	 */
	public final native static int CIPHERupdate(long cipherCtx, byte[] out, int outOff, byte[] in, int off, int size);


	/**
	 * Fills the out buffer with any final encrypted or decrypted bits
	 * corresponding to the requested algorithm. If the update failed to
	 * adequately fill the specified amount of data the final method is
	 * assumed to be responsible for filling out the remainder.\n\n
	 * The out array is also not validated here and it is assumed to be of
	 * adequate length to properly perform final ops.
	 *
	 */
	public final native static int CIPHERfinal(long cipherCtx, byte[] out, int off);

	/**
	 *	Frees any/all allocated resources/pointers for this object to
	 * the local environment and nullifies the current context pointer
	 *
	 */
	public native static void CIPHERfree(long cipherCtx);


	/*======================================================================
	  Error Handling Jni API
	  ======================================================================*/

	public final native static boolean EFSisValidUsername(String username);

	/**
	 * Like the other EFSisValid checks, the rule lives entirely in native code, so Java-side input
	 * checks must not be assumed to match it.
	 */
	public final native static boolean EFSisValidPassword(String password);

	public final native static boolean EFSisValidFirstname(String firstName);

	public final native static boolean EFSisValidLastname(String lastName);

	/**
	 * Phone and fax numbers are passed as long values, so callers must strip any formatting before
	 * calling.
	 */
	public final native static boolean EFSisValidPhone(long phone);

	public final native static boolean EFSisValidFax(long fax);


	/**
	 * \brief	Returns true if the hisnum value specified is valid.
	 *
	 * @param hisnum
	 *			is the value that should be tested for validity.
	 *
	 */
	public final native static boolean EFSisValidHisnum(int hisnum);

	/**
	 * \brief	Returns true if the account name specified has contents that are of valid length and format, and if so the account name is valid.
	 *
	 * @param accountName
	 *			is the string that should be tested for validity.
	 *
	 */
	public final native static boolean EFSisValidAccountName(String accountName);


	/**
	 *	Converts the java/ ixrabex id/ error number to a friendly string and returns it
	 *
	 */
	public final native static String EFSerrorName(int id);

	/**
	 * \brief	Returns a hard-coded description of an error type.
	 *
	 * @param id
	 *			is the enumerated error that should be converted to a string for viewing by the user.
	 *
	 */
	public final native static String EFSerrorDescription(int id);

	/**
	 *	Converts the java/ ixrabex file type id to a friendly string and returns it
	 *
	 */
	public final native static String EFStypeName(int id);

	/**
	 *	Converts the java/ ixrabex mgnt type id to a friendly string and returns it
	 *
	 */
	public final native static String EFSmgntTypeName(int id);

	/**
	 * Not instantiable; every member is static.
	 */
	private Native() {}
}
