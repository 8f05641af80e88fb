/*
 * Runs the startup update pass behind the splash window. It fetches lists of helper programs and
 * client packages from the update server, then downloads and runs the pre-update programs. It
 * downloads each package the server reports as changed, unpacks it into the updates directory,
 * moves a new executable into place, and runs the post-update programs. Every request goes through
 * httpConnect, which replaces the shared http field, so each response must be read before the next
 * request. Timestamp files hold each package's last server modification time and drive
 * If-Modified-Since, and update returns the OR of the changed packages' bits.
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
import java.net.URLConnection;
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

final class EBKUpdater {
	/**
	 * Matched against the first dotted field of an action-list line; ACTION_REQUIRESRESTART is
	 * matched against the second.
	 */
	private static final int ACTION_PREUPDATE = 1;
	private static final int ACTION_POSTUPDATE = 2;
	private static final int ACTION_REQUIRESRESTART = 1;

	private static final String ACTION_DIRECTORY = "actions";
	private static final String ACTIONLIST = "actionlist.txt";

	private static final String UPDATE_DIRECTORY = "updates";
	private static final String JARLIST = "jarlist.txt";

	private static final int NOT_MODIFIED = 1;
	private static final int MODIFIED = 2;
	private static final int ERROR = -1;

	private HttpURLConnection http;
	/**
	 * Paths of timestamp files written during this pass; a shutdown hook deletes them if the
	 * process ends before the pass is done.
	 */
	private ArrayList jarsUpdated;
	private EBKSplashScreen splashScreen;
	private boolean skipUpdates;

	EBKUpdater(boolean skipUpdates) {
		this.skipUpdates = skipUpdates;
		jarsUpdated = new ArrayList();
	}

	int update() {
		int modifiedBits = 0;

		// Add a shutdown hook so that we can delete the timestamp files of
		// updates if we exit before the update checks complete.

		Runtime.getRuntime().addShutdownHook(new Thread() {
			// Deleting the timestamp files makes the next start request those packages again
			// without If-Modified-Since; the list is cleared once checks finish, so after that the
			// hook removes nothing.
			public void run() {
				Iterator iterator = jarsUpdated.iterator();
				while(iterator.hasNext()) {
					new File((String)iterator.next()).delete();
				}
			}
		});

		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch(Exception ignore) {
		}

		splashScreen = new EBKSplashScreen();
		splashScreen.setVisible(true);

		Collection actionList = getActionList();
		// Pre-update actions run before any package check, and a failed action list leaves both
		// runActions calls doing nothing.
		runActions(actionList,ACTION_PREUPDATE);

		if(!skipUpdates) {
			UpdateJar uJar;
			// Starts equal to ERROR, so with an empty or missing package list the check below
			// resets the bits to 0.
			int result = -1;

			// Get the list of updatable jars from the server

			Collection updateList = getJarList();

			if(updateList != null) {
				// Lets start by checking for any updates

				Iterator iterator = updateList.iterator();

				while(iterator.hasNext()) {
					uJar = (UpdateJar)iterator.next();
					result = updateJar(uJar);
					// Bits accumulate across packages: packages with bits 1 and 4 both changed
					// give 5.
					if(result == MODIFIED) {
						modifiedBits |= uJar.updateBit;
					} else if(result == ERROR) {
						break;
					}
				}

				if(http != null) {
					http.disconnect();
				}

				// Runs only when the package list was fetched, after the loop has unpacked any new
				// executable into the updates directory.
				updateIxrabexBinary();
			}

			/*
			 * If there was an exception or no Jars were modified,
			 * reset the modified bits.
			 */

			if(result == ERROR || jarsUpdated.size() == 0) {
				modifiedBits = 0;
			}

			jarsUpdated.clear();
			splashScreen.setProgressMessage("Update Checks Complete");
		}

		runActions(actionList,ACTION_POSTUPDATE);
		return modifiedBits;
	}

	void finish() {
		if(splashScreen != null) {
			splashScreen.dispose();
		}
	}

	void setMessage(String message) {
		if(splashScreen != null) {
			splashScreen.setProgressMessage(message);
		}
	}

	/**
	 * Only actions whose when matches activationCode run. Each is fetched from the actions path on
	 * the server into the local updates directory, and a non-200 reply or any download failure
	 * skips it. An exit value of 0 creates an empty marker named after the action in the
	 * application's actions directory, and getActionList leaves out any action with a marker, so
	 * an action with a nonzero exit is offered again while the server still lists it.
	 */
	private void runActions(Collection collection,int activationCode) {
		if(collection == null) {
			return;
		}

		String type = activationCode == ACTION_PREUPDATE ? "Pre" : "Post";
		File actionFile, file;
		Iterator iterator = collection.iterator();
		UpdateAction action;

		actionFile = new File(UPDATE_DIRECTORY);
		if(!actionFile.exists()) {
			actionFile.mkdir();
		}

		while(iterator.hasNext()) {
			action = (UpdateAction)iterator.next();

			if(action.when != activationCode) {
				continue;
			}

			file = new File(actionFile,action.filename);

			try {
				httpConnect(null,ACTION_DIRECTORY + "/" + action.filename);
				if(http.getResponseCode() != HttpURLConnection.HTTP_OK) {
					continue;
				}

				downloadFile(file,"Downloading " + type + "-Action: " + action.filename);
				file.setExecutable(true);
			} catch(Exception e) {
				continue;
			}

			try {
				splashScreen.setProgressMessage("Executing " + type + "-Action: " + action.filename);
				Process proc = Runtime.getRuntime().exec(file.getPath());
				proc.waitFor();

				if(proc.exitValue() == 0) {
					(new File(EBK.appdir + ACTION_DIRECTORY,action.filename)).createNewFile();
				}
			} catch(Exception ignore) {
			}

			// Only a pre-update action can force a restart; the splash window is disposed before
			// handing off to Native.ESILOrestart.
			if(action.requiresRestart && activationCode == ACTION_PREUPDATE) {
				finish();
				Native.ESILOrestart(0);
			}
		}
	}

	private int updateJar(UpdateJar updateJar) {
		int rval;
		JProgressBar progressBar = splashScreen.getProgressBar();
		File tsFile = null;
		File updateFile = null;

		try {
			splashScreen.setProgressMessage("Checking For Updates: " + updateJar.displayName);
			tsFile = getTimeStampFile(updateJar.packName);
			httpConnect(tsFile,updateJar.packName);
			rval = http.getResponseCode();
			// A 304 for an unchanged package and a 404 for one the server lacks both count as no
			// change; any other non-200 code is an error.
			if(rval == HttpURLConnection.HTTP_NOT_MODIFIED) {
				return NOT_MODIFIED;
			} else if(rval == HttpURLConnection.HTTP_NOT_FOUND) {
				return NOT_MODIFIED;
			} else if(rval != HttpURLConnection.HTTP_OK) {
				return ERROR;
			}

			updateFile = new File(UPDATE_DIRECTORY);
			if(!updateFile.exists()) {
				updateFile.mkdir();
			}

			updateFile = new File(updateFile,updateJar.packName);
			downloadFile(updateFile,"Downloading Update: " + updateJar.displayName);
			extractJar(updateFile.getPath());

			progressBar.setString("");
			progressBar.setIndeterminate(true);
			if(!tsFile.exists()) {
				tsFile.createNewFile();
			}
			// The server's Last-Modified time is stored as a decimal millisecond string, which
			// httpConnect later sends as If-Modified-Since.
			setModificationTime(tsFile,http.getLastModified());
			jarsUpdated.add(tsFile.getPath());
			return MODIFIED;
		} catch(Exception exception) {
			progressBar.setString("");
			progressBar.setIndeterminate(true);
			exception.printStackTrace();
			return ERROR;
		}
	}

	private void updateIxrabexBinary() {
		File myFile;
		File jEFile;
		String ixrabexFilename;

		// If an unpacked package placed this file in the updates directory, it replaces the file
		// of the same name in the working directory.
		ixrabexFilename = Brand.LWRNAME + ".exe";
		jEFile = new File(UPDATE_DIRECTORY,ixrabexFilename);

		if(jEFile.exists()) {
			myFile = new File(ixrabexFilename);
			myFile.delete();
			jEFile.renameTo(myFile);
		}
	}

	/**
	 * Downloads a file to the destination
	 *
	 */
	private void downloadFile(File file,String message) throws Exception {
		// Reads from the connection left by the latest httpConnect call. The bar shows bytes read
		// against the Content-Length, and the rate label is set from 0,0 at the start and cleared
		// with -1,-1 at the end.
		int nread;
		byte[] bytes = new byte[8192]; // 8k bytes
		int totalRead = 0;
		String totalSize;
		int size;
		FileOutputStream fos;
		InputStream urlis;
		long startTime = System.currentTimeMillis();
		JProgressBar progressBar = splashScreen.getProgressBar();

		// open our output stream

		fos = new FileOutputStream(file);

		// get our inputstream

		urlis = http.getInputStream();

		size = http.getContentLength();
		totalSize = Str.toBytes(size);

		progressBar.setIndeterminate(false);
		progressBar.setString("0.0 / " + totalSize);
		progressBar.setValue(0);
		splashScreen.setProgressMessage(message);
		splashScreen.setTransferRate(0,0);

		while((nread = urlis.read(bytes)) != -1) {
			fos.write(bytes,0,nread);
			totalRead += nread;
			long currentTime = System.currentTimeMillis();
			splashScreen.setTransferRate(totalRead,currentTime - startTime);
			progressBar.setString(Str.toBytes(totalRead) + " / " + totalSize);
			progressBar.setValue((int)Math.round(Utility.toPercent(totalRead,size)));
		}

		splashScreen.setTransferRate(-1,-1);
		progressBar.setString("");
		progressBar.setIndeterminate(true);
		urlis.close();
		fos.flush();
		fos.close();
	}

	/**
	 * Connects to a given update file on the http server.
	 *
	 * @param file the timestamp file of the file we're updating, or null
	 * @param path the file to get
	 */
	private void httpConnect(File file,String path) throws Exception {
		// Reports the operating system name, version and patch level to the server as query
		// parameters, with an empty patch level when that property is unset.
		final String query =
			"?on=" + URLEncoder.encode(System.getProperty("os.name"),"ISO-8859-1") +
			"&ov=" + URLEncoder.encode(System.getProperty("os.version"),"ISO-8859-1") +
			"&op=" + URLEncoder.encode(System.getProperty("sun.os.patch.level",""),"ISO-8859-1");

		// open up our connection

		URLConnection con = new URL(EBKEdition.getUpdateURL() + path + query).openConnection();
		http = (HttpURLConnection)con;

		// The stored time is sent only when the timestamp file exists; a stored time of 0 leaves
		// the header unset.
		if(file != null && file.exists()) {
			http.setIfModifiedSince(getModificationTime(file));
		}

		http.connect();
	}

	/**
	 * Drops the text from the last dot on and adds .ts under the application directory: core.jar
	 * gives core.ts, and a name without a dot is kept whole.
	 */
	private File getTimeStampFile(String fileName) {
		File tsFile;
		int dot = fileName.lastIndexOf('.');
		if(dot != -1) {
			fileName = new String(fileName.substring(0,dot));
		}

		tsFile = new File(EBK.appdir,fileName + ".ts");
		return tsFile;
	}

	/**
	 * Returns 0 when the file is missing or empty, or when its first line is not a number.
	 */
	private long getModificationTime(File tsFile) {
		long ms = 0L;

		try {
			FileInputStream fis = new FileInputStream(tsFile);
			BufferedReader buf = new BufferedReader(new InputStreamReader(fis));
			String timeStamp = buf.readLine();
			buf.close();
			if(timeStamp != null) {
				ms = Long.parseLong(timeStamp);
			}
		} catch(Exception ignore) {
		}

		return ms;
	}

	private void setModificationTime(File file,long ms) {
		OutputStream os;
		String stringMS = String.valueOf(ms);

		try {
			os = new FileOutputStream(file);
			os.write(stringMS.getBytes());
			os.flush();
			os.close();
		} catch(Exception ignore) {
		}
	}

	/**
	 * Unpacks every entry into the updates directory and refuses any entry whose canonical path
	 * falls outside it, such as one named ../x. Progress counts entries, not bytes: with 4 entries
	 * the bar reads 25% after the first. Any failure is wrapped in a RuntimeException and thrown
	 * only after the jar is closed.
	 */
	private void extractJar(String jarFilePath) {
		JarFile jarFile = null;
		RuntimeException failure = null;
		InputStream is;
		FileOutputStream fos;
		File outFile;

		try {
			int nread, total, jarsize, pct;
			byte[] jbuffer = new byte[8192];
			Enumeration jarEntries;

			jarFile = new JarFile(jarFilePath);
			jarEntries = jarFile.entries();
			jarsize = jarFile.size();

			JarEntry jarEntry;
			JProgressBar progressBar = splashScreen.getProgressBar();

			System.out.println("Installing '" + jarFilePath + "' - starting.");

			progressBar.setValue(0);
			progressBar.setString("");
			progressBar.setIndeterminate(false);
			total = 0;

			while(jarEntries.hasMoreElements()) {
				jarEntry = (JarEntry)jarEntries.nextElement();
				outFile = new File(UPDATE_DIRECTORY,jarEntry.getName());
				if(!outFile.getCanonicalPath().startsWith(new File(UPDATE_DIRECTORY).getCanonicalPath() + File.separator)) {
					throw new Exception("Invalid entry: " + jarEntry.getName());
				}

				System.out.println("Installing: " + UPDATE_DIRECTORY + "\\" + jarEntry.getName());
				splashScreen.setProgressMessage("Installing: " + jarEntry.getName());

				total += 1;
				pct = (int)Math.round(Utility.toPercent(total,jarsize));

				progressBar.setValue(pct);
				progressBar.setString(pct + "%");

				if(jarEntry.isDirectory()) {
					outFile.mkdirs();
				} else {
					is = jarFile.getInputStream(jarEntry);
					fos = new FileOutputStream(outFile);

					while((nread = is.read(jbuffer)) != -1) {
						fos.write(jbuffer,0,nread);
					}

					System.out.println("Installing: " + UPDATE_DIRECTORY + "\\" + jarEntry.getName() + " - done.");

					fos.flush();
					fos.close();
					is.close();
				}
			}

			System.out.println("Installing '" + jarFilePath + "' - succeeded.");
		} catch(Exception ex) {
			System.out.println("Installing '" + jarFilePath + "' - failed.");
			failure = new RuntimeException(ex);
		}

		try {
			if(jarFile != null) jarFile.close();
		} catch(Exception ignore) {
		}

		if(failure != null) throw failure;
	}

	/**
	 * Reads the actionlist from the server and looks for new actions to
	 * apply.
	 */
	private Collection getActionList() {
		// Names already present in the local actions directory are the markers of actions that
		// succeeded before. Each other server line that is not blank or a # comment is split on
		// dots, so 1.1.setup.exe runs before the update and requires a restart, and the whole line
		// becomes the file name. Any failure, including a line with too few fields, makes the
		// method return null.
		File actionDir = new File(EBK.appdir,ACTION_DIRECTORY);
		String[] fileList;
		Collection collectedActions;
		List localActionList;

		if(actionDir.exists()) {
			// Get the directory listing and store it as a List

			fileList = actionDir.list();
			if(fileList != null)
				localActionList = Arrays.asList(fileList);
			else
				localActionList = new ArrayList(0);
		} else {
			// The actions directory doesn't exist, create it

			actionDir.mkdir();
			localActionList = new ArrayList(0);
		}

		try {
			httpConnect(null,ACTIONLIST);

			BufferedReader buff = new BufferedReader(new InputStreamReader(http.getInputStream()));

			// Create the update ActionList return Collection and capture the server's Actionlist

			collectedActions = new ArrayList();

			UpdateAction update;
			String line;
			String[] actionLine;

			while((line = buff.readLine()) != null) {
				if(line.length() == 0 || line.charAt(0) == '#') {
					continue;
				}

				if(!localActionList.contains(line)) {
					actionLine = line.split("\\.");
					update = new UpdateAction();
					update.when = Integer.parseInt(actionLine[0]);
					update.requiresRestart = Integer.parseInt(actionLine[1]) == ACTION_REQUIRESRESTART;
					update.filename = line;
					collectedActions.add(update);
				}
			}

			return collectedActions;
		} catch(Exception exception) {
			return null;
		}
	}

	/**
	 * Contacts the update server and retrieves a list of the client packages
	 * that can be updated.
	 *
	 * @return a Collection of files to update or null if an error occurred.
	 */
	private Collection getJarList() {
		// Each line that is not blank or a # comment holds bit&package&display name, so
		// 4&core.jar&Core Files gives bit 4 for core.jar. One malformed line makes the whole list
		// null, which skips every package check and the executable move.
		try {
			httpConnect(null,JARLIST);

			BufferedReader buff = new BufferedReader(new InputStreamReader(http.getInputStream()));

			/*
			 * Create the update jarlist return list and capture the server's Jar list
			 */

			Collection updateJarList = new ArrayList();

			UpdateJar update;
			String line;
			String[] updateLine;

			while((line = buff.readLine()) != null) {
				if(line.length() == 0 || line.charAt(0) == '#') {
					continue;
				}

				updateLine = line.split("&");
				update = new UpdateJar();
				update.updateBit = Integer.parseInt(updateLine[0]);
				update.packName = updateLine[1];
				update.displayName = updateLine[2];
				updateJarList.add(update);
			}

			return updateJarList;
		} catch(Exception exception) {
			return null;
		}
	}

	/**
	 * This small class holds information about a single JAR file.
	 *
	 * @see EBKUpdater#getJarList
	 */
	private static final class UpdateJar {
		int updateBit;
		String packName;
		String displayName;
	}

	/**
	 * This small class holds information about a single
	 * update action.
	 *
	 * @see EBKUpdater#getActionList
	 */
	private static final class UpdateAction {
		int when;
		boolean requiresRestart;
		String filename;
	}
}
