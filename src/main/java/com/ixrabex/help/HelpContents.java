/*
 * Supplies the help window's topic tree, default topic, optional header and footer files,
 * load-error text and base URL.
 */
package com.ixrabex.help;

import java.io.File;
import java.net.URL;

import javax.swing.tree.TreeNode;

public interface HelpContents {

	public abstract TreeNode createRootNode();

	public abstract String getDefaultTopicID();

	public abstract File createHeader();

	public abstract File createFooter();

	public abstract String getLoadError();

	public abstract URL getBase();
}
