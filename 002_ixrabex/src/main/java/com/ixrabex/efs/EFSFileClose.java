package com.ixrabex.efs;

/* close a file */
class EFSFileClose extends EFSRequest {
    // member variables
    private int key; // key to writing file

    // constructor
    // key: key to writing file
    public EFSFileClose(int key) {
	// Type 13 request whose only payload is the open file key.
	super(13);
	this.key = key;
    }

    @Override
    /* write our message data */
    void writeData(EFSByteBuffer bb) {
	bb.writeInt1(key);
    }
}
