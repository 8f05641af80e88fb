package com.ixrabex.ebk.schedule;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows directories and the files with one of the
 * given extensions (case ignored).
 */
public class MyFileNameExtensionFilter extends FileFilter {
	private final String[] extensions;
	private final String description;

	public MyFileNameExtensionFilter(String[] extensions, String description) {
		this.extensions = extensions;
		this.description = description;
	}

	public boolean accept(File file) {
		// Directories are always accepted so the chooser can still browse into folders.
		if (file.isDirectory()) return true;
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		// The extension is the text after the last dot, so "a.tar.gz" is tested as "gz"; a name
		// without a dot matches nothing.
		for (int i = 0; dot >= 0 && i < extensions.length; i++) {
			if (name.substring(dot + 1).equalsIgnoreCase(extensions[i])) return true;
		}
		return false;
	}

	public String getDescription() {
		return description;
	}
}
