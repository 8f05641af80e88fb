/*
 * Supplies the Help window's topic tree and the folder its topic files come from. createRootNode
 * builds a fixed two-level tree: an Overview leaf and a Schedule Wizard branch with three leaves.
 * Each leaf wraps a HelpTopic pointing at a file in DIRECTORY, and getBase returns that same
 * folder as a URL; no header or footer file is supplied.
 */
package com.ixrabex.ebk;

import com.ixrabex.help.HelpContents;
import com.ixrabex.help.HelpTopic;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * The contents of the Help window: the HTML topic files in the run folder's
 * help/ (shipped in dist/help/), each topic named by its file name.
 */
public final class EBKHelpContents implements HelpContents {
	/**
	 * Resolved against the working directory once, when the class loads, so a later change of
	 * working directory does not move it.
	 */
	private static final File DIRECTORY = new File("help").getAbsoluteFile();
	private static final String DEFAULT_TOPIC = "overview.html";

	public TreeNode createRootNode() {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(Brand.TITLE);
		root.add(topic("Overview",DEFAULT_TOPIC));
		DefaultMutableTreeNode wizard = new DefaultMutableTreeNode("Schedule Wizard");
		wizard.add(topic("Schedule Name","swiz_name.html"));
		wizard.add(topic("Files to Backup","swiz_files.html"));
		wizard.add(topic("Advanced Options","swiz_advopts.html"));
		root.add(wizard);
		return root;
	}

	public String getDefaultTopicID() {
		return DEFAULT_TOPIC;
	}

	public File createHeader() {
		return null;
	}

	public File createFooter() {
		return null;
	}

	public String getLoadError() {
		// Names the absolute folder so a missing help/ directory can be found.
		return "<html><body>This help topic could not be read from " + DIRECTORY + ".</body></html>";
	}

	public URL getBase() {
		try {
			return DIRECTORY.toURI().toURL();
		} catch(MalformedURLException e) {
			// Null when the folder path cannot be turned into a URL.
			return null;
		}
	}

	private static DefaultMutableTreeNode topic(String title,String id) {
		return new DefaultMutableTreeNode(new HelpTopic(title,new File(DIRECTORY,id)));
	}
}
