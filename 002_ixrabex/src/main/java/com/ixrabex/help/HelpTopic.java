/*
 * Pairs a display title with a topic file. Equality, hash and ID come from the file alone, so two
 * topics with the same file but different titles count as equal.
 */
package com.ixrabex.help;

import java.io.File;

public class HelpTopic {
	String title;
	File  topicFile;

	public HelpTopic(String title, File topicFile){
		this.title = title;
		this.topicFile = topicFile;
	}
	
	public String getTitle(){
		return title;
	}

	public File getFile(){
		return topicFile;
	}
	
	public String getID(){
		return topicFile.getName();
	}
	
	public int hashCode(){
		return topicFile.hashCode();
	}

	public boolean equals(Object obj){
		if(obj instanceof HelpTopic )
			return ((HelpTopic)obj).topicFile.equals(this.topicFile);
		else
			return false;
	}	
	
	public String toString(){
		return getTitle();
	}
}
