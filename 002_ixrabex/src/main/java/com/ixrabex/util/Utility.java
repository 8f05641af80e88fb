/*
 * Static general-purpose helpers with no shared state besides the constants: null-tolerant
 * equality, hex encoding and decoding, small arithmetic for padding, percentages and KB/sec rates
 * (the last used by Str.toTransferRate), recursive directory deletion, a sleep that ignores
 * interruption, a network reachability probe and console byte dumps.
 */
package com.ixrabex.util;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Collection;

public final class Utility {

	public static final String BADCHAR_FILENAME = "A Filename cannot contain any of the following characters:\n                                \\ / : * ? \" < > |";

	private Utility() {
	}

	/** Equality test, works with nulls */
	public static boolean equals(Object p_o1, Object p_o2) {
		if (p_o1 == null && p_o2 == null)
			return true;
		if (p_o1 == null && p_o2 != null)
			return false;
		// Here p_o1 is non-null, so a null p_o2 is decided by p_o1's own equals.
		return p_o1.equals(p_o2);
	}
	
    public static boolean collectionEquals(Collection c1,
                                           Collection c2) {
        // Only size and membership are compared, so element order does not matter.
        return (c1.size() == c2.size() && c1.containsAll(c2));
    }

	public static String bytesToHex(final byte[] buf, boolean uppercase) {
		if (buf == null)
			return null;

		StringBuffer sbuf = new StringBuffer(buf.length * 2);
		for (int i = 0; i < buf.length; i++) {
			String hex;
			// Masking with 0xFF gives the unsigned value, so byte -1 becomes "ff"; single-digit
			// values get a leading '0' to keep two characters per byte.
			if ((hex = Integer.toHexString(buf[i] & 0xFF)).length() == 1) {
				sbuf.append('0');
			}
			sbuf.append(hex);
		}

		return (!uppercase) ? sbuf.toString() : sbuf.toString().toUpperCase();
	}

	public static byte[] hexToBytes(final String p_hex) {
		char[] digit = new char[1];
		byte[] b = new byte[p_hex.length() / 2];
		int start = 0;
		// Two characters are consumed per byte. An odd-length string makes the second charAt throw
		// StringIndexOutOfBoundsException, and a non-hex character throws NumberFormatException.
		for (int i = 0; i < p_hex.length();) {
			// shift the first character into the high nibble (<<4)
			digit[0] = p_hex.charAt(i++);
			b[start] = (byte) (Byte.parseByte(new String(digit), 16) << 4);
			// append the second character
			digit[0] = p_hex.charAt(i++);
			b[start] |= Byte.parseByte(new String(digit), 16);
			start++;
		}
		return b;
	}

	/**
	 * Make p_number a multiple of p_multOf (Pads the size)
	 * 
	 * @param p_number
	 *            Number which must be a multiple of
	 * @param p_multOf
	 *            entities of
	 */
	public static long toMultOf(final long p_number, final int p_multOf) {
		int offSet = (int) (p_number % p_multOf);
		// Rounds up to the next multiple, for example 10 with 8 gives offset 2 and returns 16.
		// Exact multiples, and negative numbers (whose remainder is not positive), are returned
		// unchanged.
		return offSet > 0 ? p_number + p_multOf - offSet : p_number;
	}

	public static final double toPercent(long p_val, long p_total) {
		return p_total > 0L ? ((double) (p_val) / p_total) * 100D : 0.00D;
	}

	public static double toKBSec(long p_bytes, long p_milli) {
		double passedSec = p_milli / 1000D; // convert to secs
		// Example: 2048 bytes in 500 ms is 2 KB over 0.5 s, so 4.0. Zero or negative time gives 0.
		return (passedSec > 0D ? ((p_bytes / 1024.00D) / passedSec) : 0.00D);
	}

	/**
	 * 'del /s' command
	 * 
	 * @param dir
	 *            Base directory to delete
	 */
	public static void deltree(File dir) {
		// listFiles returns null for a non-directory or on an I/O error; the loop is then skipped
		// and only dir itself is deleted.
		File[] list = (dir.listFiles());

		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				if (list[i].isDirectory())
					deltree(list[i]);
				else
					list[i].delete();
			}
		}

		// Children are removed first because a directory must be empty to delete; every delete
		// result is ignored.
		dir.delete();
	}
	
    public static void sleep(int millisec) {
        try{ Thread.currentThread().sleep(millisec); }catch (InterruptedException woke){}
    }

    private static final String[] rootNameServer = {
    	"192.112.36.4", "192.33.4.12", "192.203.230.10", "192.5.5.241"
    };
    
    public static boolean haveConnectivity() {
        for(int i=0; i<rootNameServer.length; i++) {
	        try {
		        Socket socket = new Socket();
		        // Addresses are tried in order with a 1.5 s TCP connect timeout on port 53, so the
		        // check returns on the first success and can take about six seconds when all fail.
		        socket.connect(new InetSocketAddress(rootNameServer[i],53), 1500);
		        socket.close();
		        return true;
	        } catch(Exception woops) { }        
        }
        
    	return false;
    }
	
	public static void printBytes(byte[] bytes) {
		if(bytes == null) { System.out.println("Array is null"); return; }
	
		printBytes(bytes, 0, bytes.length);
	}

	public static void printBytes(byte[] bytes, int start, int len) {
		if(bytes == null) { System.out.println("Array is null"); return; }
		if(len == 0) { System.out.println("Array length is 0"); return; }
		
		// len is used as the end index, not a count, so start 2 with len 5 prints indices 2 to 4
		// as unsigned values.
		for(int i=start; i<len; i++) {
			System.out.print((bytes[i]&0xff)+" ");
		}
		System.out.println();
	}	
}
