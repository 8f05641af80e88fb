package com.ixrabex.efs;

/* create a directory on the server */
class EFSMakeDir extends EFSRequest {
    private String path;
    private int attrs;

    // constructor
    // path: path of the directory to create
    // attrs: attributes of the new directory
    public EFSMakeDir(String path, int attrs) {
	super(7);
	this.attrs = attrs;
	this.path = path;
    }

    @Override
    /* write our message data */
    void writeData(EFSByteBuffer bb) {
	// Attributes go on the wire before the path, the reverse of the constructor's argument order.
	bb.writeInt1(attrs);
	bb.writePath(path);
    }
}
