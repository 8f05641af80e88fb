/*
 * On a separate thread, merges the schedule's source files with its filtered files, sorts them
 * with FilePage.FileSorter, and passes the sorted list to the page's findTreeNodes, starting from
 * a node for the shell root.
 */
package com.ixrabex.ebk.schedule;

import com.ixrabex.io.Shell;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

// builds the file tree from the schedule's source and filtered files
class FilePageClosure extends Thread
{
	private final FilePage page;
	
	FilePageClosure( FilePage page )
	{
		this.page = page;
	}
	
	public void run()
	{
		try
		{
			ArrayList list = new ArrayList( Arrays.asList( page.schedule.getSourceFiles() ) );
			list.addAll( page.schedule.getFilteredFiles() );
			
			// Copied to an array so Arrays.sort can order it, then copied back into the cleared
			// list in sorted order.
			File files[] = (File[]) list.toArray( new File[0]);
			Arrays.sort( files, new FilePage.FileSorter() );
			
			list.clear();
			list.addAll( Arrays.asList( files ) );
			
			page.findTreeNodes( list, new FilePage.FileEventNode( page, Shell.getRoot() ) );
		}
		catch( Exception err )
		{
			err.printStackTrace();
		}
	}
}
