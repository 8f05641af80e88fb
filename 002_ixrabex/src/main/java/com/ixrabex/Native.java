/*
 * Loads a platform native library once and exposes its functions as static native methods grouped
 * by prefix: window control, application key and machine token, shell and file-system queries,
 * random bytes, RSA public-key encryption, cipher contexts, and account field validation with
 * error and type names. init must finish before any native method is called, because the JVM can
 * only bind these declarations once the library is loaded. Methods returning long hand back native
 * pointers or handles that callers keep, pass back in later calls and release with the matching
 * free method.
 */
package com.ixrabex;

import com.ixrabex.ebk.Brand;
import com.ixrabex.io.DirStatCallback;
import com.ixrabex.io.FileSearch;
import com.ixrabex.io.Volume;

import java.io.File;

public final class Native {
	/**
	 * Set only after both the library load and initMT succeed, so a failed init leaves it false
	 * and the next call tries again.
	 */
	private static boolean isInitialized = false;
	
	/**
	 * Synchronized on the class together with the flag, so concurrent first calls load the library
	 * once and later calls return at once.
	 */
	public static final synchronized void init() throws Throwable {
		if(isInitialized) return;
		// The library is looked up in the process working directory, not on java.library.path,
		// because System.load needs an absolute path.
		final String CURDIR = System.getProperty("user.dir") + File.separator;
		// Any os.name containing Windows selects DLL naming; every other system gets the lib
		// prefix and .so suffix.
		final boolean isWindows = (System.getProperty("os.name").indexOf("Windows") != -1);
		String libName = Brand.NAME;
		if(Brand.isOffsiteVaults) libName = "offsitevaults";
		// For example, with libName offsitevaults this loads <user.dir>/liboffsitevaults.so on
		// Linux and <user.dir>\offsitevaults.dll on Windows.
		System.load(CURDIR + (isWindows?(libName+".dll"):("lib"+libName+".so")));
		// initMT is itself native, so it can only run after the load above.
		initMT();
		isInitialized = true;
	}
	
	private static final native void initMT();
	
	public static native void WINUTILsetMinimized(final String windowClass);
	public static native void WINUTILsetRestored(final String windowClass);
	public static native boolean WINUTILwindowExists(final String windowClass);
	public static native void WINUTILsetMaximized(final String windowClass);
	public static native void WINUTILsetAlwaysOnTop(final String windowClass,final boolean isAlwaysOnTop);
	
	public static final native byte[] ESILOgetApplicationKey();
	public static final native byte[] ESILOgetMachineToken();
	public static final native boolean ESILOisRunning();
	public static final native void ESILOrestart(int exitCode);
	
	/**
	 * The returned handle is what SHELLgetIconBits expects as its hicon argument.
	 */
	public static final native long SHELLgetIconFromPath(final String path,final boolean isDirectory, final boolean isSmallIcon);
	public static final native long SHELLgetIconFromPIDL(final long pidlPtr, final boolean isDirectory, final boolean isSmallIcon);
	public static final native int[] SHELLgetIconBits(final long hicon, final int colorDepth);
	public static final native String[] SHELLgetIgnorePaths();
	public static final native boolean SHELLisIgnorePath(final String path,final boolean isDirectory);
	public static final native byte[] SHELLgetFSA(final String path);
	public static final native boolean SHELLsetFSA(final String path, final byte[] fsa);
	public static final native boolean SHELLexecuteFile(final String pathToExecutable);
	public static final native int SHELLgetBlockSize(final String path);
	public static final native void SHELLfileSearch(final String path,
			final String searchString, final FileSearch fs, final int params);
	public static final native boolean SHELLperformDirStat(String path, DirStatCallback ds, String[] ignoredPaths);
	public static final native long SHELLgetCTime(String path);
	public static final native long SHELLlastAccessed(String path);
	public static final native Volume[] SHELLgetVolumes();
	
	public static final native byte[] RANDget(int size);
	public static final native void RANDseed(final byte[] xr);
	
	/**
	 * Returns a native key pointer that stays in use until RSAPUBLICKEYfree; RSAPublicKey holds
	 * one per instance.
	 */
	public static native long RSAPUBLICKEYcreate(final String pemfile);
	public static native int RSAPUBLICKEYencrypt(
			final long rsaptr,
			final byte[] from,
			final int flen,
			final byte[] to,
			final int padding);
	public static native void RSAPUBLICKEYfree(final long rsaptr);
	
	/**
	 * Creates a native cipher context; OpenSSLCipher configures it with CIPHERinit before any
	 * update or final call and releases it with CIPHERfree.
	 */
	public static final native long CIPHERcreate();
	public static final native void CIPHERinit(
			final long ctxptr,
			final int cipherId,
			final byte[] key,
			final byte[] iv,
			final int mode);
	public static final native int CIPHERupdate(
			final long ctxptr,
			final byte[] in,
			final int ioff,
			final byte[] out,
			final int ooff,
			final int inlen);
	public static final native int CIPHERfinal(
			final long ctxptr,
			final byte[] out,
			final int ooff);
	public static native void CIPHERfree(final long ctxptr);
	
	public static final native boolean EFSisValidUsername(final String username);
	public static final native boolean EFSisValidPassword(final String password);
	public static final native boolean EFSisValidFirstname(final String firstName);
	public static final native boolean EFSisValidLastname(final String lastName);
	public static final native boolean EFSisValidPhone(final long phoneNum);
	public static final native boolean EFSisValidFax(final long phoneNum);
	public static final native boolean EFSisValidHisnum(final int hisNum);
	public static final native boolean EFSisValidAccountName(final String accountName);
	public static final native String EFSerrorName(final int errcode);
	public static final native String EFSerrorDescription(final int errcode);
	public static final native String EFStypeName(final int type);
	public static final native String EFSmgntTypeName(final int mgntType);
	
	private Native() { }
}
