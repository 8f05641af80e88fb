package com.ixrabex.ebk;

/**
 * The edition of this build: where its updates come from, which names the
 * brand, and whether it is the server edition.
 *
 * The update URL is the setting "ebk.update.url" (a system property); it ends
 * with a '/' and the updater appends the file names to it.
 */
public final class EBKEdition {
	private static final String UPDATE_URL = "http://update.ixrabex.example/ebk/";

	public static String getUpdateURL() {
		String url = System.getProperty("ebk.update.url", UPDATE_URL);
		// A '/' is added when the setting lacks one, so an appended file name starts a new path
		// segment.
		return url.endsWith("/") ? url : url + "/";
	}

	public static boolean isServerEdition() {
		// True only when the property is "true", ignoring case; unset means false.
		return Boolean.getBoolean("ebk.server.edition");
	}

	private EBKEdition() {}
}
