/*
 * A numbered, titled list of entries, each pairing an IP spec with a comment.
 */
package com.ixrabex.efs;

public class IPLock {

    int id;
    String title;
    IPLockEntry[] entries;

    public static class IPLockEntry {
        String comment;
        String ipSpec;
    }

}
