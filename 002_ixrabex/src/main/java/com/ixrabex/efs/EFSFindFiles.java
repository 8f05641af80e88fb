package com.ixrabex.efs;

/* find files on the server */
class EFSFindFiles extends EFSRequest {
    int fkey = 0; // return multiple items with this key
    private int flgs = 0; // search flags
    private String path; // absolute path to the file/dir
    private String pattern;

    // constructor
    // path: absolute path to the file/dir
    // pattern: file name pattern to search for
    // flgs: search flags
    public EFSFindFiles(String path, String pattern, int flgs) {
	super(8);
	this.flgs = flgs;
	this.path = path;
	this.pattern = pattern;
    }

    @Override
    /* write our message data */
    void writeData(EFSByteBuffer bb) {
	// A nonzero fkey continues an earlier search, so only the key is sent; the criteria go out
	// only on the first request.
	bb.writeInt1(fkey);
	if(fkey == 0) {
	    bb.writeInt1(flgs);
	    bb.writeString1(pattern);
	    bb.writePath(path);
	}
    }
}
