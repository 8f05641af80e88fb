/*
 * Describes one storage volume by its label, path, file system type, id string and a media type
 * code from 0 to 6. Volumes sort by media type first and then by path.
 */
package com.ixrabex.io;

public class Volume implements Comparable
{
	public static final int UNKNOWN = 0;
	public static final int FLOPPY = 1;
	public static final int FIXED = 2;
	public static final int CDROM = 3;
	public static final int REMOVABLE = 4;
	public static final int RAMDISK = 5;
	public static final int REMOTE = 6;
	/**
	 * This is the highest code, so a table indexed by media type needs MAX_MEDIATYPE_VALUE+1
	 * slots.
	 */
	public static final int MAX_MEDIATYPE_VALUE = REMOTE;
	
	private String label, path, fsType, idStr;
	private int mediaType;
	
	public Volume(String label, String path, String fsType, String idStr, int mediaType)
	{
		this.label = label;
		this.path = path;
		this.fsType = fsType;
		this.idStr = idStr;
		this.mediaType = mediaType;		
	}
	
	public String getLabel() {return label;}
	public String getPath() {return path;}
	public String getFsType() {return fsType;}
	public String getIdStr() {return idStr;}
	public int getMediaType() {return mediaType;}
	public String getMediaString()
	{ 
		return getMediaString(mediaType); 
	}

	public static String getMediaString(int mediaType)
	{ 
		switch(mediaType)
		{
			case REMOVABLE: 
			    return "Removable Drive";
			case CDROM: 
				return "CDROM/DVD Drive";
			case RAMDISK: 
				return "RAM Disk";
			case FLOPPY: 
				return "Floppy Drive";
			case REMOTE: 
				return "Remote Drive";
			case FIXED: 
				return "Fixed Drive";
			// Any code outside 1 to 6, UNKNOWN included, gets this text.
			default: 
				return "Unknown Drive";
		}
	}

	public int hashCode()
	{
		// Only fields that equals also compares are used, so equal volumes hash alike; a null
		// path, idStr or label throws NullPointerException here.
		return path.hashCode() + idStr.hashCode() + label.hashCode();
	}

	public boolean equals(Object obj)
	{
		if(obj == null || (obj instanceof Volume) == false)
			return false;

		Volume rset = (Volume)obj;

		return (rset.mediaType == mediaType &&
		   rset.label.equals(label) &&
		   rset.path.equals(path) &&
		   rset.fsType.equals(fsType) &&
		   rset.idStr.equals(idStr));
	}

	public String toString(){
		return new StringBuffer().append(
		   "[label=").append(label).append(
		   ", path=").append(path).append(
		   ", fsType=").append(fsType).append(
		   ", idStr=").append(idStr).append(
		   ", mediaType=").append(getMediaString()).append("]").toString();
	}

	public int compareTo(Volume vol)
	{
		// For example, a FLOPPY (1) volume sorts before a FIXED (2) one whatever their paths, and
		// two FIXED volumes order by case-sensitive path comparison.
		return (mediaType < vol.mediaType ? -1 : 
			 mediaType == vol.mediaType ? path.compareTo(vol.path) : 1);
	}
	
	public int compareTo(Object obj)
	{
		// The cast is unchecked, so a non-Volume argument throws ClassCastException.
		return compareTo((Volume)obj);
	}
}
