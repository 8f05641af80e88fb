/*
 * A drive or mount point described by label, path, file-system type, id string and one of the
 * media-type constants 0 through 6. Ordering by media type and then path lets Shell.updateVolumes
 * group volumes by type after sorting. equals compares all five fields, while hashCode combines
 * only path, id string and label.
 */
package com.ixrabex.io;

public class Volume implements Comparable {

	public static final int	UNKNOWN = 0, FLOPPY = 1, FIXED = 2, CDROM = 3, REMOVABLE = 4, RAMDISK = 5, REMOTE = 6;
	public static final int MAX_MEDIATYPE_VALUE = 6;

	private String label, path, fsType, idStr;
	private int mediaType;

	public Volume(String label, String path, String fsType, String idStr, int mediaType) {
		this.label = label;
		this.path = path;
		this.fsType = fsType;
		this.idStr = idStr;
		this.mediaType = mediaType;
	}

	public String	getLabel	() { return label; }
	public String	getPath		() { return path; }
	public String	getFsType	() { return fsType; }
	public String	getIdStr	() { return idStr; }
	public int		getMediaType() { return mediaType; }

	public String getMediaString() { return getMediaString(mediaType); }
	
	public static String getMediaString(int mediaType) {
		// Any value outside the listed constants falls back to the UNKNOWN text.
		switch (mediaType) {
		case UNKNOWN:	return "Unknown Drive";
		case FLOPPY: 	return "Floppy Drive";
		case CDROM: 	return "CDROM/DVD Drive";
		case RAMDISK:	return "RAM Disk";
		case REMOVABLE: return "Removable Drive";
		case FIXED: 	return "Fixed Drive";
		case REMOTE: 	return "Remote Drive";
		}
		
		return "Unknown Drive";
	}

	public int hashCode() {
		return path.hashCode() + idStr.hashCode() + label.hashCode();
	}
	
	public boolean equals(Object o) {
		if (o == null || !(o instanceof Volume)) return false;
		final Volume v = (Volume)o;
		return	v.mediaType == mediaType &&
				v.label.equals(label) &&
				v.path.equals(path) &&
				v.fsType.equals(fsType) &&
				v.idStr.equals(idStr);
				
	}
	
	public String toString() {
		return	"[label=" + label + ", " +
				"path=" + path + ", " +
				"fsType=" + fsType + ", " +
				"idStr=" + idStr + ", " +
				"mediaType=" + getMediaString() + "]";
	}

	public int compareTo(Volume v) {
		// Media type decides first, and path order breaks ties. A FIXED volume (2) sorts before
		// any CDROM (3), and two FIXED volumes sort by path.
		return mediaType < v.mediaType ? -1 : (mediaType == v.mediaType ? path.compareTo(v.path) : 1);
	}

	public int compareTo(Object o) {
		return compareTo((Volume)o);
	}
}
