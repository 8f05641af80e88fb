package com.ixrabex.efs;

import com.ixrabex.util.Str;

/* find users on the server */
class EFSFindUsers extends EFSRequest {
    int fkey = 0; // return multiple items with this key
    private int flgs; // search flags
    private int userID; // user ID to search for
    private int statusID; /* status of user */
    private String uname; /* username of user */
    private String email; /* email of user */
    private String fname; /* first name of user */
    private String lname; /* last name of user */

    // constructor
    // userID: user ID of user being searched for
    EFSFindUsers(int userID, boolean multiSearch) {
	super(16);
	this.userID = userID;
	setMultiSearchEnabled(multiSearch);
    }

    @Override
    /* write our message data */
    void writeData(EFSByteBuffer bb) {
	// A nonzero fkey continues an earlier search and sends only the key.
	bb.writeInt1(fkey);
	if(fkey == 0) {
	    bb.writeInt4(userID);
	    // Properties are written only for a multi-search, in the order 4, 8, 2, 0x10, 0x20, which
	    // is the wire order and not bit order.
	    if((flgs & 1) != 0) {
		bb.writeInt1(flgs);
		if((flgs & 4) != 0)
		    bb.writeString1(uname);
		if((flgs & 8) != 0)
		    bb.writeString1(email);
		if((flgs & 2) != 0)
		    bb.writeInt1(statusID);
		if((flgs & 0x10) != 0)
		    bb.writeString1(fname);
		if((flgs & 0x20) != 0)
		    bb.writeString1(lname);
	    } else
		bb.writeInt1(0);
	}
    }

    /* sets the multi-search enabled flag if the specified
     * val is true. If val is false the search is reset to
     * a single search.
     */
    void setMultiSearchEnabled(boolean val) {
	// Turning multi-search off clears only bit 1; any property bits stay set, but writeData then
	// sends 0 instead.
	if(val)
	    flgs |= 1;
	else
	    flgs &= ~1;
    }

    /* adds another property to the search */
    void addPropertySearch(int prop, Object val) {
	// Properties are ignored unless multi-search is on, and null or empty strings are ignored as
	// well.
	if((flgs & 1) == 0 || val == null ||
		val instanceof String && Str.isEmpty((String) val))
	    return;
	String data = val.toString();
	switch(prop) {
	    case 2:
		// The status value must be an Integer; any other type throws ClassCastException.
		statusID = ((Integer) val).intValue();
		break;
	    case 4:
		uname = data;
		break;
	    case 8:
		email = data;
		break;
	    case 16:
		fname = data;
		break;
	    case 32:
		lname = data;
		break;
	    default:
		// An unknown prop leaves flgs unchanged.
		return;
	}
	flgs |= prop;
    }
}
