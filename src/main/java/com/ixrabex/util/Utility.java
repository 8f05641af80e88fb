package com.ixrabex.util;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Collection;

public final class Utility {

    public static boolean equals(Object obj1, Object obj2) {
        if (obj1 == null && obj2 == null)
            return true;
        else if (obj1 == null && obj2 != null)
            return false;
        // Only obj1 is checked for null above; from here on obj1's equals decides.
        return obj1.equals(obj2);
    }

    /**
     * Converts the byte array to its hex string representation.
     *
     * @param bytes  The byte array to create the hex string from.
     * @param upper Converts the hex string representation to upper case.
     * @return The hex string representation of the byte array.
     */
    public static String bytesToHex(byte[] bytes, boolean upper) {
        if (bytes == null)
            return null;
        // Each byte gives two digits, so {0x0a, (byte) 0xff} gives "0aff".
        StringBuffer sb = new StringBuffer(bytes.length * 2);
        String part;
        for (int i = 0; i < bytes.length; i++) {
            part = Integer.toHexString(0xFF & bytes[i]);
            if (part.length() == 1)
                sb.append('0');
            sb.append(part);
        }
        return upper ? sb.toString().toUpperCase() : sb.toString();
    }

    /**
     * Converts a string representation of a string of hex numbers to a byte array.
     *
     * @param text The string to convert to a byte array.
     * @return The byte array representation of the string.
     */
    public static byte[] hexToBytes(String text) {
        // Expects an even count of hex digits. Each digit is parsed alone as 0..15, so "0aff"
        // gives {10, -1}.
        char[] chars = new char[1];
        byte[] bytes = new byte[text.length() / 2];
        int index = 0;
        for (int i = 0; i < text.length(); i += 2) {
            chars[0] = text.charAt(i);
            bytes[index] = (byte) (Byte.parseByte(new String(chars), 16) << 4);
            chars[0] = text.charAt(i + 1);
            bytes[index] |= Byte.parseByte(new String(chars), 16);
            index++;
        }
        return bytes;
    }

    public static long toMultOf(long val, int mult) {
        // Rounds up to a multiple of mult: val 10 and mult 4 give 12, and exact multiples stay. A
        // negative remainder leaves val unchanged, and a mult of 0 throws.
        int rem = (int) (val % mult);
        return rem > 0 ? val + (mult - rem) : val;
    }

    public static final double toPercent(long val, long total) {
        // A total of zero or less gives 0; 25 of 200 gives 12.5.
        return (total <= 0 ? 0 : (val / (double) total) * 100);
    }

    public static double toKBSec(long bytes, long millis) {
        // 2048 bytes in 500 ms gives 4.0 KB/s; zero or negative time gives 0.
        double secs = millis / 1000.0;
        if (secs <= 0) {
            return 0;
        }
        return (bytes / 1024.0) / secs;
    }

    public static void deltree(File dir) {
        // Children go first, because a folder must be empty before delete can remove it. Failed
        // deletes are ignored.
        File[] files = dir.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory())
                    deltree(files[i]);
                else
                    files[i].delete();
            }
        }
        dir.delete();
    }

    public static final String BADCHAR_FILENAME = "A Filename cannot contain any of the following characters:\n                                " +
            "\\ / : * ? \" < > |";

    public static void sleep(int millis) {
        // An interruption ends the sleep early and is swallowed.
        try {
            Thread.currentThread().sleep(millis);
        } catch (InterruptedException ie) {
        }
    }

    private static final String[] rootNameServer = {
            "192.112.36.4",     //    g.root-servers.net
            "192.33.4.12",      //    c.root-servers.net
            "192.203.230.10",   //    e.root-servers.net
            "192.5.5.241"       //    f.root-servers.net
    };

    /**
     * The addresses probed: the setting "ebk.connectivity.hosts" (a system
     * property, comma separated) where it is given, else the root name servers.
     */
    private static String[] probeHosts() {
        String hosts = System.getProperty("ebk.connectivity.hosts");
        return hosts == null ? rootNameServer : hosts.split(",");
    }

    /**
     * Tries each host in order on port 53 (DNS), with a 1.5 s connect timeout. The first
     * connection that succeeds gives true, and every failure is ignored.
     */
    public static boolean haveConnectivity() {
        Socket s;
        String[] hosts = probeHosts();
        for (int i = 0; i < hosts.length; i++) {
            try {
                s = new Socket();
                s.connect(new InetSocketAddress(hosts[i], 53), 1500);
                s.close();
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    public static void printBytes(byte[] bytes) {
        if (bytes == null) {
            System.out.println("Array is null");
            return;
        }
        printBytes(bytes, 0, bytes.length);
    }

    /**
     * Prints each byte as 0..255, separated by spaces.
     */
    public static void printBytes(byte[] bytes, int index, int len) {
        if (bytes == null) {
            System.out.println("Array is null");
            return;
        }
        if (len == 0) {
            System.out.println("Array length is 0");
            return;
        }
        for (int i = index; i < index + len; i++)
            System.out.print((bytes[i] & 0xFF) + " ");
        System.out.println();
    }

    private Utility() {
    }

    public static boolean collectionEquals(Collection col1, Collection col2) {
        return col1.size() == col2.size() ? col1.containsAll(col2) : false;
    }
}
