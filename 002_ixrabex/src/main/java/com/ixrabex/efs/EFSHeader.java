package com.ixrabex.efs;

/**
 * Header carried by every message: length, type, a request id that pairs replies with requests,
 * and an error id.
 */
class EFSHeader {
    int len; // length of message
    int type; // command type
    int reqID; // request ID for connection/thread multiplexing
    int errID; // error id of message, nothing if no error

    EFSHeader() { /* default */ }

    /**
     * Copies the values, so later changes to the source header do not affect this one.
     */
    EFSHeader(EFSHeader header) { // copy header
	set(header);
    }

    // copy member variables with existing header
    void set(EFSHeader header) {
	set(header.len, header.type, header.reqID, header.errID);
    }

    // set all member variables of header
    void set(int len, int type, int reqID, int errID) {
	this.len = len;
	this.type = type;
	this.reqID = reqID;
	this.errID = errID;
    }

    // reset header
    void reset() {
	len = type = reqID = errID = 0;
    }

    public String toString() {
	// Type and error are printed by name through the EFS lookups.
	StringBuffer sb = new StringBuffer();
	sb.append("LEN[").append(len).append("], ");
	sb.append("TYPE[").append(EFS.toTypeName(type)).append("], ");
	sb.append("RID[").append(reqID).append("], ");
	sb.append("EID[").append(EFS.toErrorName(errID)).append("]");
	return sb.toString();
    }
}
