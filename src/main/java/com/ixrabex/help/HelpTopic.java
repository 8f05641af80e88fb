/*
 * A help page with a title and a file; equality and hashing use the file only.
 */
package com.ixrabex.help;

import java.io.File;

public class HelpTopic {

	String title;

	File topicFile;

	public HelpTopic(String title, File topicFile) {
		this.title = title;
		this.topicFile = topicFile;
	}

	public String getTitle() {
		return title;
	}

	public File getFile() {
		return topicFile;
	}

	/**
	 * The ID is the file name without its directory, which is what setTopic and internal links
	 * look up.
	 */
	public String getID() {
		return topicFile.getName();
	}

	public int hashCode() {
		return topicFile.hashCode();
	}

	public boolean equals(Object object) {
		return (object instanceof HelpTopic) && ((HelpTopic) object).topicFile.equals(topicFile);
	}

	public String toString() {
		return getTitle();
	}
}
