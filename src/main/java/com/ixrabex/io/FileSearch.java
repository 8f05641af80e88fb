/*
 * Bit flags, each a distinct power of two, meant to be OR-ed into the flags argument of
 * Shell.fileSearch, with match as the per-file predicate.
 */
package com.ixrabex.io;

import java.io.File;

public interface FileSearch {

	public static final int FILENAME = 0x1;
	public static final int NOESCAPE = 0x2;
	public static final int PERIOD = 0x4;
	public static final int LEADINGDIR = 0x8;
	public static final int CASEFOLD = 0x10;
	public static final int RECURSIVE = 0x40;

	/**
	 * The File handed to the search is passed here.
	 */
	public abstract boolean match(File file);
}
