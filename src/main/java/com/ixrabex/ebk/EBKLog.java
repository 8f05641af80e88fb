package com.ixrabex.ebk;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Date;

/**
 * Writes Swing exceptions and other information to a log file.
 */
public class EBKLog {
	private static PrintStream out;
	private static final String ENTRYLINE = "=======================================================================================";
	/**
	 * Initializes the log.  This must be called once when the application
	 * loads.
	 */
	public static void init() {
		try {
			// Opened in append mode with autoflush on, so every entry reaches the file as it is
			// written. If the file cannot be opened, entries go to System.err. put() before init()
			// throws NullPointerException, because out is still null.
			out = new PrintStream(new FileOutputStream(EBK.appdir + "ixrabex.log", true),true);
		} catch (Exception e) {
			out = System.err;
			e.printStackTrace(out);
		}
	}

	/**
	 * Adds an entry to the log.
	 *
	 * @param s the message to be added.
	 */
	public static void put(String s) {
		EBKLog.put(s,null);
	}

	/**
	 * Adds an exception along with a message to the log.
	 *
	 * @param s the message to be added.
	 * @param e the Throwable cause to be added.
	 */
	public static void put(String s,Throwable e) {
		if(e == null) {
			// With no cause given, a fresh Throwable records the caller's stack, so every entry
			// shows where it was logged.
			e = new Throwable();
			e.fillInStackTrace();
		}
		if(s == null) s = "(No Message Given)";
		out.println("Date:     " + new Date());
		out.println("Message:  " + s);
		out.println(ENTRYLINE);
		e.printStackTrace(out);
		out.println();
		out.println();
		out.println();
		out.println();
	}
}
