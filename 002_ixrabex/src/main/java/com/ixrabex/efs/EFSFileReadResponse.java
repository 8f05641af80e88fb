package com.ixrabex.efs;

/* message sent from server with next set of bytes or next entry MD5 */
class EFSFileReadResponse extends EFSResponse {
    // member variables
    int len; // client managed length
    private byte data[]; // buffer used to store read data
    private int off; // offset into the buffer
    private int flgs; // status and new entry byte

    /* call this before sending the request to set the data buffer */
    void setParams(byte data[], int off) {
	this.data = data;
	this.off = off;
    }

    @Override
    /* read our file return data from server */
    void readData(EFSByteBuffer bb) {
	// Flag bits: 1 marks entry start, 2 entry end, 4 EOF. isEntryData is true only when no bit is
	// set.
	flgs = bb.readInt1();			// new entry?
	len = bb.readInt2();			// num of bytes we will get
	bb.read(data, off, len);		// read the bytes
    }

    boolean isEntryStart() {
	return (flgs & 1) == 1;
    }

    boolean isEntryData() {
	return flgs == 0;
    }

    boolean isEntryEnd() {
	return (flgs & 2) == 2;
    }

    boolean isEOF() {
	return (flgs & 4) == 4;
    }
}
