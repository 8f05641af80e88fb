/*
 * Searches a directory for a pattern through Shell.fileSearch and passes itself as the FileSearch
 * callback. Each file handed to match becomes a FileTableRow in the results list. finished then
 * passes that list to the table model and clears it.
 */
package com.ixrabex.swing;

import com.ixrabex.io.FileSearch;
import com.ixrabex.io.Out;
import com.ixrabex.io.Shell;
import com.ixrabex.swing.table.FileTableModel;
import com.ixrabex.swing.table.FileTableRow;

import java.io.File;
import java.util.ArrayList;

public class FileTableSearch extends SwingWorker implements FileSearch {

	private ArrayList		results;
	private	FileTableModel	model;
	private String			directory;
	private String			pattern;
	private int				flgs;
	
	public FileTableSearch(
			FileTableModel	model,
			String			directory,
			String			pattern) {
		
		this.model		= model;
		this.directory	= directory;
		this.pattern	= pattern;
		results			= new ArrayList();
		// Default search flags; setFlags must be called before construct runs for a different
		// value to reach Shell.fileSearch.
		flgs			= 80;		
	}
	
	public void setFlags(int flags) {
		this.flgs = flags;
		int appended = flags | 0x40;
	} 
	
	public void finished() {
		model.setRows(results);
		results.clear();
	}	
	
	public Object construct() {
		long start = System.currentTimeMillis();
		
		Shell.fileSearch(directory, pattern, this, flgs);
		
		Out.print("Files: " + results.size() + " in " + (System.currentTimeMillis() - start));
		
		return null;
	}
	
	public boolean match(File file) {
		results.add(new FileTableRow(file));
		// Returns true for every file, so no filtering happens here.
		return true;
	}
	
	
}
