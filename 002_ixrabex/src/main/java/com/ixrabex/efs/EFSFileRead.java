package com.ixrabex.efs;

/* request next set of bytes or next chunk */
class EFSFileRead extends EFSRequest {
    // member variables
    private int key; // opened chunk key
    private int len; // num of bytes in next message
    private byte chunkMD5[]; // MD5 of requested chunk

    public EFSFileRead() { this(0, 0); }

    // constructor
    // key: opened chunk key
    // len: num of bytes in next message
    public EFSFileRead(int key, int len) {
	super(11);
	setParams(key, len);
    }

    // set our parameters
    // key: opened chunk key
    // len: num of bytes in next message
    public void setParams(int key, int len) {
        this.key = key;
	this.len = len;
	// Every setParams clears the digest, so setChunkMD5 must be called after it.
	chunkMD5 = null;
    }

    // set the MD5 of chunk being reported
    // md5: MD5 of entry being reported
    public void setChunkMD5(byte md5[]) {
	this.chunkMD5 = md5;
    }

    @Override
    /* write our message data */
    void writeData(EFSByteBuffer bb) {
	bb.writeInt1(key);
	bb.writeInt2(len);
	// The digest is appended after a zero byte only when it is exactly 16 bytes; otherwise only
	// the key and length go out.
	if(chunkMD5 != null && chunkMD5.length == 16) {
	    bb.writeInt1(0);
	    bb.write(chunkMD5, 0, chunkMD5.length);
	}
    }
}
