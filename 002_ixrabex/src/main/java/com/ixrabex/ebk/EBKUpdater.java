/*
 * Runs a startup update pass against a remote server: it fetches an action list and runs
 * pre-update actions, downloads and extracts changed jar packs into a local updates directory,
 * swaps in a new executable, then runs post-update actions. Every request goes through
 * httpConnect, which replaces the shared http field, so each caller reads its response from the
 * connection it just opened before the next request. Per-pack timestamp files hold the server's
 * last-modified time and drive conditional requests. update() returns a bitmask of the packs that
 * changed, and finish() disposes the splash screen.
 */
package com.ixrabex.ebk;

import com.ixrabex.Native;
import com.ixrabex.util.Str;
import com.ixrabex.util.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.JProgressBar;
import javax.swing.UIManager;

final class EBKUpdater
{
    /**
     * ACTION_PREUPDATE and ACTION_POSTUPDATE are matched against the first dot-separated field of
     * an action file name, and ACTION_REQUIRESRESTART against the second.
     */
    private static final int     ACTION_PREUPDATE    = 1;
    private static final int     ACTION_POSTUPDATE   = 2;
    private static final int     ACTION_REQUIRESRESTART = 1;
    
    private static final String  ACTION_DIRECTORY    = "actions";
    private static final String  ACTIONLIST         = "actionlist.txt";
    private static final String  UPDATE_DIRECTORY  =  "updates";
    private static final String  JARLIST           =  "jarlist.txt";
    /**
     * Result codes of updateJar; update() keeps going on NOT_MODIFIED and MODIFIED and stops the
     * pack loop on ERROR.
     */
    private static final int     NOT_MODIFIED    = 1;
    private static final int     MODIFIED        = 2;
    private static final int     ERROR           = -1;

    /**
     * Each httpConnect call overwrites this field, and callers then read the response code, body,
     * content length and last-modified time from it.
     */
    private HttpURLConnection       http;
    private EBKSplashScreen         splashScreen;
    private boolean                 skipUpdates;
    /**
     * Paths of timestamp files written during this run; the shutdown hook deletes whatever is
     * still listed when the JVM exits.
     */
    ArrayList                       jarsUpdated;

    EBKUpdater(boolean skipUpdates)
    {
        this.skipUpdates = skipUpdates;
        this.jarsUpdated = new ArrayList();
    }

    /**
     * Returns the OR of updateBit for every pack that came back MODIFIED, e.g. packs with bits 1
     * and 4 both changed give 5. It returns 0 when updates are skipped, when the jar list is
     * missing or empty, when no pack was written, or when any pack fails. A failure also stops the
     * remaining packs from being checked. The shutdown hook is registered on every call.
     */
    int update()
    {      
        int updateBits = 0;
        
        // Timestamp files of jars updated in an unfinished run are removed on exit,
        // so those jars get fetched again next time.
        Runtime.getRuntime().addShutdownHook(new Thread()
        {
            public void run()
            {
            	Iterator it = jarsUpdated.iterator();
            	while (it.hasNext())
            		new File((String)it.next()).delete();  
            }
        });

        try
        {
            // Set before the splash screen is built so that screen picks up the system look; any
            // failure keeps the default look.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Exception e)
        {
        }

        splashScreen = new EBKSplashScreen();
        splashScreen.setVisible(true);
        
        // Fetched once and reused for both the pre and post passes; null when the list could not
        // be read, in which case runActions does nothing.
        Collection pres = getActionList();
        
        runActions(pres,ACTION_PREUPDATE);
        
        if(!skipUpdates)
        {
	        // Starts as ERROR so a null or empty jar list leaves updateBits at 0.
	        int result = ERROR;
	        
	        Collection jars = getJarList();
	        
	        if(jars != null)
	        {
	        	Iterator it = jars.iterator();
	        	while(it.hasNext())
	        	{
	            	UpdateJar jar = (UpdateJar)it.next();
	            	
	            	result = updateJar(jar);
	                if(result == MODIFIED)
	                	updateBits |= jar.updateBit;
	                else if(result == ERROR)
	                	break;
	        	}
	            
	            
	        	// Closes the last connection opened by the pack loop.
	        	if (http != null)
	                http.disconnect();
	            
	            // Called whenever the jar list was read, even after a pack failed.
	            updateIxrabexBinary();
	        }
	        
	        if(result == ERROR)
	        	updateBits = 0;
	        else if(jarsUpdated.size() == 0)
	        	updateBits = 0;
	        
	        // Clearing the list here keeps the shutdown hook from deleting timestamps that this
	        // finished run wrote.
	        jarsUpdated.clear();
	        
	        splashScreen.setProgressMessage("Update Checks Complete");
        }

        runActions(pres,ACTION_POSTUPDATE);
        
        return updateBits;
    }

    void finish()
    {
        if (splashScreen != null)
            splashScreen.dispose();
    }

    void setMessage(String msg)
    {
        if (splashScreen != null)
            splashScreen.setProgressMessage(msg);
    }

    /**
     * For each action whose when field equals c, downloads it from the server's actions directory
     * into the local updates directory, runs it and waits for it. Exit code 0 writes an empty
     * marker file under appdir, which getActionList reads to skip that action later. A non-200
     * response or a connection failure skips the action entirely, including the restart check
     * below.
     */
    private void runActions(Collection actions, int c)
    {
    	if(actions == null)return;
    	
    	// The label only feeds progress messages; any value other than ACTION_PREUPDATE reads as
    	// "Post".
    	String label = c == ACTION_PREUPDATE ? "Pre":"Post";
    	
    	Iterator it = actions.iterator();
    	File parent = new File(UPDATE_DIRECTORY);
    	if(!parent.exists())
    		parent.mkdir();
    	while(it.hasNext())
    	{
    		UpdateAction action = (UpdateAction)it.next();
    		if(action.when != c)continue;
    		
    		File file = new File(parent, action.filename);

	    	try
	    	{
	            httpConnect(null, ACTION_DIRECTORY + "/" + action.filename);

	            int responseCode = http.getResponseCode();
	
		        if (responseCode == 200)
		        {
		            downloadFile(file,"Downloading " + label + "-Action: " + action.filename);
		        }
		        else
		            continue;
	    	}
	    	catch (Exception e)
	    	{
	    		continue;
	    	}
	
	    	try
	    	{
	    		splashScreen.setProgressMessage("Executing " + label + "-Action: " + action.filename);
	    		Process p = Runtime.getRuntime().exec(file.getPath());
	    		p.waitFor();
	    		if(p.exitValue() == 0)
	    		{
	    			// Marks the action as done so it is skipped next time
	    			File f = new File(EBK.appdir + ACTION_DIRECTORY, action.filename);
	    			f.createNewFile();
	    		}
	    	}
	    	catch (Exception e)
	    	{
	    	}
	    	
    		// Reached after the action was run, whatever its exit code; finish() comes first so
    		// the splash screen is disposed before the restart call.
    		if(action.requiresRestart && c == ACTION_PREUPDATE)
        	{
        		finish();
        		Native.ESILOrestart(0);
        	}	        
    	}
    }
    
    /**
     * Sends a conditional request using the pack's timestamp file. Both 304 and 404 count as
     * NOT_MODIFIED, and any other non-200 code is ERROR. On 200 it downloads the pack into the
     * updates directory, extracts it there, then stores the server's last-modified time. Any
     * exception resets the bar and returns ERROR without writing the timestamp, so the pack is
     * requested again next run.
     */
    private int updateJar(UpdateJar u)
    {
        File file = null;
        
    	JProgressBar bar = splashScreen.getProgressBar();
        
        try
        {
        	splashScreen.setProgressMessage("Checking For Updates: " + u.displayName);

            // For example, packName "core.jar" maps to "core.ts" under appdir.
            file = getTimeStampFile(u.packName);

            httpConnect(file, u.packName);

            int responseCode = http.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED)
            {
                return NOT_MODIFIED;
            }
            else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND)
            {
                return NOT_MODIFIED;
            }
            else if (responseCode != HttpURLConnection.HTTP_OK)
                return ERROR;

            File parent = new File(UPDATE_DIRECTORY);
            if(!parent.exists())
            	parent.mkdir();
            File jar = new File(parent, u.packName);
            
            downloadFile(jar,"Downloading Update: " + u.displayName);
            extractJar(jar.getPath());
            
            bar.setString("");
            bar.setIndeterminate(true);
            
            if (!file.exists())
                file.createNewFile();

            setModificationTime(file, http.getLastModified());
            // Recorded so the shutdown hook can remove this timestamp if the run ends before
            // update() clears the list.
            jarsUpdated.add(file.getPath());
        }
        catch (Exception e)
        {
        	bar.setString("");
        	bar.setIndeterminate(true);
        	e.printStackTrace();
            return ERROR;
        }

        return MODIFIED;
    }

    /**
     * If an executable named from Brand.LWRNAME exists in the updates directory, for instance
     * after a pack extracted it there, it replaces the copy in the working directory by delete
     * then rename.
     */
    private void updateIxrabexBinary()
    {
    	String exe = Brand.LWRNAME + ".exe";
    	
    	File newExe = new File(UPDATE_DIRECTORY,exe);
    	
    	if(newExe.exists())
    	{
    		File installedExe = new File(exe);
    		
    		installedExe.delete();
    		
    		newExe.renameTo(installedExe);
    	}
    }

    /**
     * Streams the current http response body into file in 8 KB chunks, updating the bar text, bar
     * value and transfer rate after each chunk. The total size comes from the Content-Length
     * header. The bar is returned to indeterminate mode at the end, the state used between steps.
     */
    private void downloadFile(File file, String message) throws Exception
    {
        byte[] b = new byte[8192];
        int read;
        int totalRead = 0;
        int fileSize;
        long startTime;
        String fileSizeString;
        
        JProgressBar bar = splashScreen.getProgressBar();

        FileOutputStream fos = new FileOutputStream(file);
        InputStream is = http.getInputStream();
        
        startTime = System.currentTimeMillis();
        fileSize = http.getContentLength();
        fileSizeString = Str.toBytes(fileSize);
        
        bar.setIndeterminate(false);
        bar.setString("0.0 / " + fileSizeString);
        bar.setValue(0);
        
        splashScreen.setProgressMessage(message);
        splashScreen.setTransferRate(0L, 0L);

        while ((read = is.read(b)) != -1)
        {
            fos.write(b, 0, read);
            totalRead += read;

            long time = System.currentTimeMillis() - startTime;

            splashScreen.setTransferRate(totalRead, time);
            
            bar.setString(Str.toBytes(totalRead) + " / " + fileSizeString);
            bar.setValue((int)Math.round(Utility.toPercent(totalRead,fileSize)));
        }

        splashScreen.setTransferRate(-1L, -1L);
        bar.setString("");
        bar.setIndeterminate(true);

        is.close();

        fos.flush();
        fos.close();
    }

    /**
     * Builds the URL from EBKEdition.getUpdateURL(), the resource and a query holding the OS name,
     * version and patch level, each URL-encoded as ISO-8859-1. Only when file is non-null and
     * exists is its stored time sent as If-Modified-Since. The connection is opened before
     * returning, so callers can read the response straight away.
     */
    private void httpConnect(File file, String resource) throws Exception
    {
    	String params = "?on=" + URLEncoder.encode(System.getProperty("os.name"), "ISO-8859-1")  +
        				"&ov=" + URLEncoder.encode(System.getProperty("os.version"), "ISO-8859-1") +
        				"&op=" + URLEncoder.encode(System.getProperty("sun.os.patch.level"), "ISO-8859-1");
    	
   		http = (HttpURLConnection)new URL(EBKEdition.getUpdateURL() + resource + params).openConnection();

        if (file != null && file.exists())
        {
            long modificationTime = getModificationTime(file);
            http.setIfModifiedSince(modificationTime);
        }
        http.connect();
    }

    /**
     * Drops everything from the last dot onward, so "a.b.jar" gives "a.b.ts" and a name with no
     * dot just gets ".ts" appended.
     */
    private File getTimeStampFile(String fileName)
    {
        int i;
        if ((i = fileName.lastIndexOf('.')) != -1)
        {
            String tmp = fileName.substring(0, i);
            fileName = new String(tmp);
        }
        return new File(EBK.appdir, fileName + ".ts");
    }

    /**
     * Reads the first line as a decimal long; a missing file, empty file or unparseable text
     * yields 0.
     */
    private long getModificationTime(File file)
    {
        long modificationTime = 0;

        try
        {
            FileInputStream fis = new FileInputStream(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));

            String time = reader.readLine();
            reader.close();

            if (time != null)
            {
                modificationTime = Long.parseLong(time);
            }
        }
        catch (Exception e)
        {
        }

        return modificationTime;
    }

    /**
     * Overwrites the file with the time as decimal text; write errors are ignored.
     */
    private void setModificationTime(File file, long modificationTime)
    {
        try
        {
            OutputStream os = new FileOutputStream(file);
            os.write(String.valueOf(modificationTime).getBytes());
            os.flush();
            os.close();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Writes each jar entry under the relative "updates" directory, creating directories for
     * directory entries, and shows progress as the count of entries handled against jar.size().
     * Any exception is logged and remembered; the jar is closed and a RuntimeException is then
     * thrown, which updateJar turns into ERROR.
     */
    private void extractJar(String fileName)
    {
        JarFile jar = null;
        boolean failed = false;

        try
        {
            int r;
            int extracted = 0;
            InputStream is;
            FileOutputStream fos;
            byte[] b = new byte[8192];

            jar = new JarFile(fileName);

            Enumeration e = jar.entries();
            int total = jar.size();
            
            JProgressBar bar = splashScreen.getProgressBar();
            
            System.out.println("Installing '" + fileName + "' - starting.");
            
            bar.setValue(0);
            bar.setString("");
            bar.setIndeterminate(false);

            while (e.hasMoreElements())
            {
                JarEntry jarEntry = (JarEntry)e.nextElement();
                // Entry names are used unchanged as paths relative to the updates directory.
                File outputFile = new File("updates", jarEntry.getName());
                System.out.println("Installing: " + "updates\\" + jarEntry.getName());
                splashScreen.setProgressMessage("Installing: " + jarEntry.getName());
                extracted++;
                int i = (int)Math.round(Utility.toPercent(extracted,total));
                bar.setValue(i);
                bar.setString(i + "%");

                if (jarEntry.isDirectory())
                    outputFile.mkdirs();
                else
                {
                    is = jar.getInputStream(jarEntry);

                    fos = new FileOutputStream(outputFile);

                    while ((r = is.read(b)) != -1)
                        fos.write(b, 0, r);
                    
                    System.out.println("Installing: " + "updates\\" + jarEntry.getName() + " - done.");

                    fos.flush();
                    fos.close();

                    is.close();
                }
            }
            
            System.out.println("Installing '" + fileName + "' - succeeded.");
        }
        catch (Exception e)
        {
            System.out.println("Installing '" + fileName + "' - failed.");
            failed = true;
        }

        // Closing happens outside the extraction try so the jar is closed after success or
        // failure; close errors are ignored.
        try
        {
            if (jar != null)
                jar.close();
        }
        catch (Exception e)
        {
            jar = null;
        }

        if (failed)
            throw new RuntimeException("Installing '" + fileName + "' - failed.");
    }
    
    /**
     * Names already present in appdir's actions directory count as installed and are skipped, as
     * are blank lines and lines starting with '#'. For example "1.1.setup.exe" becomes a
     * pre-update action that needs a restart, and "2.0.cleanup.bat" a post-update action that does
     * not. Any failure, including a line with fewer than two dot fields or a non-numeric field,
     * returns null, so no actions run at all.
     */
    private Collection getActionList()
    {
    	File parent = new File(EBK.appdir,ACTION_DIRECTORY);
    	List installedList;
    	String[] files;

	    if(parent.exists())
	    {
	    	files = parent.list();
	    	if(files != null)
	    		installedList = Arrays.asList(files);
	    	else
	    		installedList = new ArrayList(0);
	    }
	    else
	    {
	    	parent.mkdir();
	    	installedList = new ArrayList(0);
	    }
    	
	    try
	    {
	    	httpConnect(null, ACTIONLIST);
	    	 
	    	BufferedReader reader = new BufferedReader(new InputStreamReader(http.getInputStream()));
	    	String line;
	    	Collection actions = new ArrayList();
	    	
	    	while((line = reader.readLine()) != null)
	    	{
	    		if(line.length() == 0)continue;
	    		if(line.charAt(0) == '#')continue;
	    		
	    		if(installedList.contains(line))continue;
	    		
	    		// File names start with "<when>.<restart flag>."
	    		String[] p = line.split("\\.");
	    		
	    		UpdateAction a = new UpdateAction();
	    		a.when = Integer.parseInt(p[0]);
	    		a.requiresRestart = Integer.parseInt(p[1]) == ACTION_REQUIRESRESTART;
	    		a.filename = line;
	    		actions.add(a);
	    	}
	    	
	    	return actions;
	    }
	    catch (Exception e)
	    {
	    }
    	return null;
    }
    
    /**
     * For example the line "4&core.jar&Core Files" yields bit 4, pack "core.jar" and the display
     * name "Core Files". Any failure, including a line with fewer than three fields, returns null,
     * and update() then returns 0.
     */
    private Collection getJarList()
    {
	    try
	    {
	    	httpConnect(null, JARLIST);
	    	 
	    	BufferedReader reader = new BufferedReader(new InputStreamReader(http.getInputStream()));
	    	String line;
	    	Collection jars = new ArrayList();
	    	
	    	while((line = reader.readLine()) != null)
	    	{
	    		if(line.length() == 0)continue;
	    		if(line.charAt(0) == '#')continue;
	    		
	    		// Format: updateBit&packName&displayName
	    		String[] s = line.split("&");
	    		UpdateJar j = new UpdateJar();
	    		j.updateBit = Integer.parseInt(s[0]);
	    		j.packName = s[1];
	    		j.displayName = s[2];
	    		jars.add(j);
	    	}
	    	
	    	return jars;
	    }
	    catch (Exception e)
	    {
	    }
		
		return null;
    }
    
    private static final class UpdateAction
    {
    	/**
    	 * Only 1 (pre-update) and 2 (post-update) are ever matched by runActions; actions with
    	 * other values are never run.
    	 */
    	int     when;
    	boolean requiresRestart;
    	String  filename;
    }
    
    private static final class UpdateJar
    {
    	/**
    	 * OR'd into update()'s result when this pack changes, so packs sharing bits cannot be told
    	 * apart in that result.
    	 */
    	int 	updateBit;
    	String  packName;
    	String  displayName;
    }
}
