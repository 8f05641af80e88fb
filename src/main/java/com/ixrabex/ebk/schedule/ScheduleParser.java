package com.ixrabex.ebk.schedule;

import com.ixrabex.crypto.IxrabexCipher;
import com.ixrabex.crypto.IxrabexCipherInputStream;
import com.ixrabex.crypto.IxrabexCipherOutputStream;
import com.ixrabex.ebk.EBK;
import com.ixrabex.util.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Vector;

/**
 * Class which provides utilities for parsing
 * Schedule data to and from a file.
 */
public final class ScheduleParser {
	private static final String[] FILE_WEEKDAYS = 
		new String[] {"sun", "mon", "tue", "wed", "thu", "fri", "sat"};

	/**
	 * Check if there is a valid header for the schedule file 
	 * 
	 * @param reader Reader of the schedule file
	 * @return true if there is a valid header, otherwise false
	 * @throws IOException If an I/O error occurs
	 */
	public static boolean hasValidHeader(Reader reader) throws IOException {
		// The header must match exactly, trailing newline included. Short reads are repeated until
		// the header length is filled or the stream ends.
		String header = "# ixraBex Backup Schedule\n";
		char[] headerChars = new char[header.length()];
		
		// Copy the header chars
		int read, offset;
		for (offset=0; offset < headerChars.length; ) {
			read = reader.read(headerChars, offset, headerChars.length - offset);
			if (read == -1) {
				break;
			}
			offset += read;
		}
		
		return (offset == headerChars.length && (new String(headerChars)).equals(header));
	}
	
	/**
	 * Skips the token and one separator character, so ("userid", "userid=42") gives "42". Never
	 * returns null; a line shorter than the token plus one throws.
	 */
	public static String getTokenValue(String token, String line) {
		return new String(line.substring(token.length()+1));
	}
	
	/**
	 * Reads the schedule file of the specified schedule into that schedule.
	 * If data was previously loaded into this schedule, it is unspecified
	 * whether this schedule will be overwritten or added to with the new data.
	 * <p>
	 * If the file still uses the old email format, the schedule is
	 * written back in the current format.
	 * 
	 * @param schedule Schedule to read into
	 * @return true if the file had a valid header, otherwise false
	 * @throws IOException If an I/O error occurs
	 */
	static boolean read(Schedule schedule) throws IOException {
		BufferedReader reader;
		InputStream in;
		
		String line, token;
		boolean emailHTMLSet, rewriteSchedule = false;
		String[] emailValues = null;
		
		in = new IxrabexCipherInputStream(new FileInputStream(schedule.getScheduleFile()), EBK.createCipher(IxrabexCipher.DECRYPT_MODE));
		reader = new BufferedReader(new InputStreamReader(in));
		
		if (!hasValidHeader(reader)) {
			try{ in.close(); } catch(Exception e){};
			return false;
		}
		
		// Old-format emails default to HTML when no "html" line is present.
		emailHTMLSet = true;
		// Reset so a file without a "mirror" line loads as not mirrored.
		schedule.setMirror(false);
		while ((line = reader.readLine()) != null) {
			// Keys are matched case-insensitively, but values come from the original line with
			// their case kept. Branch order matters where one key is a prefix of another.
			token = line.toLowerCase();
			if (token.startsWith("src")) {
				// Source file
				schedule.addSourceFile(getTokenValue("src",line));
				
			} else if (token.startsWith("xsrc")) {
				// Exclude Source File
				schedule.addExcludeSourceFile(getTokenValue("xsrc",line));
				
			} else if (token.startsWith("sync")) {
				schedule.addSyncFile(getTokenValue("sync", line));
			
			} else if (token.startsWith("filter")) {
				String value = getTokenValue("filter", line);
				if (value != null) {
					String[] filterValues = value.split("\\|");
					// Format is dir|flags|filters, e.g. "C:\data|3|*.tmp" gives flags 3 and
					// filters "*.tmp". Fewer than three parts or non-numeric flags throw.
					schedule.addFilteredFile(filterValues[0], filterValues[2], Integer.parseInt(filterValues[1]));
				}
				
			} else if (token.startsWith("schedule_email")) {
				String value = getTokenValue("schedule_email", line);
				if (value != null) {
					String[] emailData = value.split(",");
					ScheduleEmail scheduleEmail;
					// Value is "options,address". Lines that do not split into exactly two parts
					// are ignored, so an address containing a comma is dropped.
					if (emailData.length == 2) {
						scheduleEmail = new ScheduleEmail(emailData[1], Integer.parseInt(emailData[0]));
						schedule.addScheduleEmail(scheduleEmail);
					}
				}
				
			} else if (token.startsWith("schedule")) {
				parseScheduleLine(schedule, line);
				
			} else if (token.startsWith("enabled")) {
				// Enabled
				String enabledValue = getTokenValue("enabled", line);
				if (enabledValue != null) {
					// Only a leading '1' means true; an empty value throws.
					schedule.setEnabled(enabledValue.charAt(0) == '1');
				}
			
			} else if (token.startsWith("fatalprecmd")) {
				String cmdValue = getTokenValue("fatalprecmd", line);
				if (cmdValue != null) {
					schedule.setPreCmdFatal(cmdValue.charAt(0) == '1');
				}
				
			} else if (token.startsWith("autoremove")) {
				String autoRemove = getTokenValue("autoremove", line);
				if (autoRemove != null) {
					schedule.setAutoRemove(autoRemove.charAt(0) == '1');
				}
				
			} else if (token.startsWith("userid")) {
				String userID = getTokenValue("userid", line);
				if (userID != null) {
					schedule.setUserID(Integer.parseInt(userID));
				}
				
			} else if (token.startsWith("accountid")) {
				String accountID = getTokenValue("accountid", line);
				if (accountID != null) {
					schedule.setAccountID(Integer.parseInt(accountID));
				}
				
			} else if (token.startsWith("name")) {
				schedule.setName(getTokenValue("name", line));
			
			} else if (token.startsWith("precmd")) {
				schedule.setPreCommand(getTokenValue("precmd", line));
				
			} else if (token.startsWith("postcmd")) {
				schedule.setPostCommand(getTokenValue("postcmd", line));
			
			} else if (token.startsWith("dest")) {
				schedule.setDestinationPath(getTokenValue("dest", line));
				
			} else if (token.startsWith("mirror")) {
				String mirrorFlag = getTokenValue("mirror", line);
				if (mirrorFlag != null) {
					schedule.setMirror(mirrorFlag.charAt(0) == '1');
				}
				
			} else if (token.startsWith("html")) {
				// Email HTML format
				String htmlValue = getTokenValue("html", line);
				if (htmlValue != null) {
					emailHTMLSet = (htmlValue.charAt(0) == '1');
				}
				
			} else if (token.startsWith("email")) {
				// Email list (don't create the emails until we know the HTML setting)
				String emailValue = getTokenValue("email", line);
				if (emailValue != null) {
					emailValues = emailValue.split(",");
				}
			}
		}
		
		try{ in.close(); } catch(Exception e){};
		
		// Finish reading emails from the old format
		if (emailValues != null) {
			ScheduleEmail email;
			rewriteSchedule = true;
			// Old-format addresses replace every email already on the schedule, including any read
			// from schedule_email lines.
			schedule.emails.clear();
			for (int i=0; i < emailValues.length; i++) {
				email = new ScheduleEmail(emailValues[i]);
				email.setHTMLFormat(emailHTMLSet);
				schedule.addScheduleEmail(email);
			}
		}
		
		// The file used the old email format, so rewrite it
		if (rewriteSchedule) {
			write(schedule);
		}
		
		return true;
	}
	
	/**
	 * Write the schedule information to its schedule file 
	 * 
	 * @param schedule Schedule to write
	 * @throws IOException If an I/O error occurs
	 */
	static void write(Schedule schedule) throws IOException {
		// Output is encrypted with a new cipher and replaces the existing file. Text is encoded as
		// US-ASCII, so any other character is written as '?'.
		IxrabexCipherOutputStream out;
		
		// Initialize the output streams
		out = new IxrabexCipherOutputStream(new FileOutputStream(schedule.getScheduleFile()),
									EBK.createCipher(IxrabexCipher.ENCRYPT_MODE));
		
		// Write the data
		out.write(toFileFormat(schedule).getBytes("US-ASCII"));
		
		// Close the file
		try{ out.flush(); } finally { out.close(); }
	}
	
	/**
	 * Produces the text read() parses back: the header, then one key=value per line. The schedule
	 * line holds minute, hours, days, months and a wildcard, e.g. "schedule=30 2,14 mon,fri * *".
	 */
	static String toFileFormat(Schedule schedule) {
		StringBuffer data = new StringBuffer();
		
		// Header
		data.append("# ixraBex Backup Schedule\n");
		// SCHEDULE
		data.append("schedule").append('=');
		data.append(schedule.getMinute()).append(' ');
		// Hour
		entryListToString(schedule, 0, data).append(' ');
		
		// Check for weekday & mday both being checked/unchecked at the same time
		Vector days = schedule.entryList[1];
		Vector weekdays = schedule.entryList[2];
		int dayCount = days.size(), weekdayCount = weekdays.size();
		
		// Days of month and weekdays share one field. Both empty or both full give "*"; otherwise
		// month days come first, e.g. "1,15,mon". A list counts as full when its size equals its
		// capacity.
		if (dayCount + weekdayCount == 0 ||
			(dayCount + weekdayCount == days.capacity() + weekdays.capacity()))
		{
			data.append("* ");
		} else {
			for (int i=0; i < dayCount; i++) {
				data.append(days.get(i));
				if (i + 1 < dayCount || weekdayCount > 0) {
					data.append(',');
				}
			}
			
			for (int i=0; i < weekdayCount; i++) {
				// Weekday entries are indexes into FILE_WEEKDAYS, 0 being "sun".
				data.append(FILE_WEEKDAYS[((Integer)weekdays.get(i)).intValue()]);
				if (i + 1 < weekdayCount) {
					data.append(',');
				}
			}
			
			data.append(' ');
		}
		
		// Month
		entryListToString(schedule, 3, data).append(' ');
		// wday, always written as a wildcard
		data.append('*').append('\n');
		
		// NAME
		data.append("name").append('=').append(schedule.getName()).append('\n');
		
		// PRE-COMMAND
		String preCommand = schedule.getPreCommand();
		if (preCommand != null && preCommand.length() > 0) {
			data.append("precmd").append('=').append(preCommand).append('\n');
		}
		
		// PRE-COMMAND FATAL FLAG
		data.append("fatalprecmd").append('=').append(schedule.isPreCmdFatal() ? 1 : 0).append('\n');

		// POST-COMMAND
		String postCommand = schedule.getPostCommand();
		if (postCommand != null && postCommand.length() > 0) {
			data.append("postcmd").append('=').append(postCommand).append('\n');
		}
		
		// ENABLED
		data.append("enabled").append('=').append(schedule.isEnabled() ? 1 : 0).append('\n');
		
		// USER ID
		data.append("accountid").append('=').append(schedule.getAccountID()).append('\n');
		data.append("userid").append('=').append(schedule.getUserID()).append('\n');
		
		// MIRROR SCHEDULE
		data.append("autoremove").append('=').append(schedule.isAutoRemove() ? 1 : 0).append('\n');
		data.append("mirror").append('=').append(schedule.isMirror() ? 1 : 0).append('\n');
		
		// EMAILS
		if (schedule.hasEmails()) {
			int emailCount = schedule.getEmailCount();
			ScheduleEmail scheduleEmail;
			for (int i=0; i < emailCount; i++) {
				scheduleEmail = schedule.getEmail(i);
				data.append("schedule_email").append('=');
				data.append(scheduleEmail.options).append(',').append(scheduleEmail.getEmail());
				data.append('\n');
			}
		}
		
		// ACCOUNT KEY
		String keyValue = Utility.bytesToHex(EBK.getEncryptionKey().getKey(), false);
		data.append("acckey").append('=').append(keyValue).append('\n');
		
		// ACCOUNT DATA
		data.append("dest").append('=').append(schedule.getDestinationPath()).append('\n');
		
		// SOURCE FILES
		int sourceFileCount = schedule.getSourceFileCount();
		File file;
		for (int i=0; i < sourceFileCount; i++) {
			file = schedule.getSourceFile(i);
			data.append("src").append('=').append(file.getPath()).append('\n');
		}
		
		// EXCLUDE SOURCE FILES
		sourceFileCount = schedule.getExcludeSourceFileCount();
		for (int i=0; i < sourceFileCount; i++) {
			file = schedule.getExcludeSourceFile(i);
			data.append("xsrc").append('=').append(file.getPath()).append('\n');
		}
		
		// SYNC FILES
		sourceFileCount = schedule.getSyncFileCount();
		for (int i=0; i < sourceFileCount; i++) {
			file = schedule.getSyncFile(i);
			data.append("sync").append('=').append(file.getPath()).append('\n');
		}
		
		// FILTERED FILES
		sourceFileCount = schedule.getFilteredFileCount();
		ScheduleFilter filter;
		for (int i=0; i < sourceFileCount; i++) {
			filter = schedule.getFilteredFile(i);
			data.append("filter").append('=').append(filter.getDir().getPath());
			data.append("|").append(filter.flags).append("|").append(filter.getFilters()).append('\n');
		}
		
		// MISSING SOURCE FILES
		if (!schedule.isAutoRemove() && schedule.hasMissingFiles()) {
			int missingCount = schedule.getMissingFileCount();
			for (int i=0; i < missingCount; i++) {
				file = schedule.getMissingFile(i);
				data.append("src").append('=').append(file.getPath()).append('\n');
			}
		}

		return data.toString();
	}
	
	/**
	 * Writes "*" when the list is empty or full (size equals capacity), otherwise the entries
	 * comma-separated.
	 */
	private static StringBuffer entryListToString(Schedule schedule, int field, StringBuffer out) {
		Vector v = schedule.entryList[field];
		int entryCount = v.size();
		if (entryCount == 0 || (entryCount == v.capacity())) {
			out.append("*");
		} else {
			for (int i=0; i < entryCount; i++) {
				out.append(v.get(i));
				if (i + 1 < entryCount) {
					out.append(',');
				}
			}
		}
		
		return out;
	}
	
	/**
	 * Fields are split on single spaces and read by position; fewer than four throws, and the
	 * trailing weekday wildcard is ignored. Entries are added to the lists already on the
	 * schedule.
	 */
	private static void parseScheduleLine(Schedule schedule, String line) {
		int entry;
		String scheduleValue = new String(line.substring(line.indexOf('=')+1));
		String[] scheduleSplit, entrySplit;

		scheduleSplit = scheduleValue.split(" ");

		// Minute
		entrySplit = scheduleSplit[0].split(",");
		// Only the first minute value is kept; "*" means minute 0.
		if (entrySplit[0].equals("*")) {
			schedule.setMinute(0);
		} else {
			schedule.setMinute(Integer.parseInt(entrySplit[0]));
		}

		// Hour
		entrySplit = scheduleSplit[1].split(",");
		if (entrySplit[0].equals("*")) {
			schedule.addAllEntries(0);
		} else {
			for (int i=0; i < entrySplit.length; i++) {
				schedule.addEntry(0, Integer.parseInt(entrySplit[i]));
			}
		}
		
		// Day (of month and of week)
		entrySplit = scheduleSplit[2].split(",");
		// "*" selects every weekday and every day of the month.
		if (entrySplit[0].equals("*")) {
			schedule.addAllEntries(2);
			schedule.addAllEntries(1);
		} else {
			for (int i=0; i < entrySplit.length; i++) {
				// A non-digit entry must name a weekday; an unknown name is skipped silently.
				if (!Character.isDigit(entrySplit[i].charAt(0))) {
					for (int j=0; j < FILE_WEEKDAYS.length; j++) {
						if (entrySplit[i].equalsIgnoreCase(FILE_WEEKDAYS[j])) {
							schedule.addEntry(2, j);
							break;
						}
					}
				} else {
					entry = Integer.parseInt(entrySplit[i]);
					schedule.addEntry(1, entry);
				}
			}
		}
		
		// Month
		entrySplit = scheduleSplit[3].split(",");
		if (entrySplit[0].equals("*")) {
			schedule.addAllEntries(3);
		} else {
			for (int i=0; i < entrySplit.length; i++) {
				schedule.addEntry(3, Integer.parseInt(entrySplit[i]));
			}
		}
	}
}
