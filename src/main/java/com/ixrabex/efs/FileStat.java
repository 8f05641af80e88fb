/*
 * Describes one file's attributes, modification time, logical and on-disk lengths and name; the
 * fields are protected and have no setters.
 */
package com.ixrabex.efs;

import java.util.Date;

public class FileStat {

    private static final int SIZE = 22;
    protected int attrs;
    protected long lastModified;
    protected long length;
    protected long disklength;
    protected String name;
    protected boolean isRecursive;

    public FileStat(boolean isRecursive) {
        this.isRecursive = isRecursive;
    }

    public int getByteSize() {
        // Encoded size is 22 fixed bytes, one more when recursive, plus one per name character;
        // name must not be null. Example: "a.txt", non-recursive, gives 27.
        return SIZE + (isRecursive ? 1 : 0) + name.length();
    }

    public int getAttributes() {
        return attrs;
    }

    public long getModifiedTime() {
        return lastModified;
    }

    public long getLength() {
        return length;
    }

    public long getDiskLength() {
        return disklength;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("[fattr=");
        sb.append(attrs);
        sb.append(",mtime=");
        // lastModified is in seconds, so it is scaled to milliseconds for Date.
        sb.append(new Date(lastModified * 1000));
        sb.append(",length=");
        sb.append(length);
        sb.append(",disklength=");
        sb.append(disklength);
        sb.append(",name=");
        sb.append(name);
        sb.append("]");
        return sb.toString();
    }

}
