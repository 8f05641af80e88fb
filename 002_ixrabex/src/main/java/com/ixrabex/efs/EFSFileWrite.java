package com.ixrabex.efs;

/* general purpose file sending function */
class EFSFileWrite extends EFSRequest {
    // member variables
    private int key; // opened chunk key
    private int flgs; // message flags/options
    private byte data[]; // user/client data buffer
    private int off; // offset into data[]
    private int len; // len in bytes of message

    /**
     * Starts with no data and a zero length; the real values are supplied later through setParams.
     */
    public EFSFileWrite() { this(0, 0, null, 0, 0); }

    // constructor
    // key: opened chunk key
    // flgs: new message flags/options
    // len: new message length
    public EFSFileWrite(int key, int flgs, byte data[], int off, int len) {
	super(12);
	setParams(key, flgs, data, off, len);
    }

    // set our parameters (keeps key and flags the same)
    // data: user/client data buffer
    // off: offset into data[]
    // len: len in bytes of message
    public void setParams(byte data[], int off, int len) {
	setParams(key, this.flgs, data, off, len);
    }

    // set our parameters
    // key: opened chunk key
    // flgs: new message flags/options
    // data: user/client data buffer
    // off: offset into data[]
    // len: len in bytes of message
    public void setParams(int key, int flgs, byte data[], int off, int len) {
        this.key = key;
	this.flgs = flgs;
	this.data = data;
	this.off = off;
	this.len = len;
    }

    @Override
    /* write our message data */
    void writeData(EFSByteBuffer bb) {
	// Layout is key, flags, length, then len bytes of data starting at off.
	bb.writeInt1(key);
	bb.writeInt1(flgs);
	bb.writeInt2(len);
	bb.write(data, off, len);
    }
}
