package com.ixrabex.efs;

import com.ixrabex.io.Shell;

import java.io.File;

/* open up a file in the archive for writing */
class EFSFileWOpen extends EFSRequest {
    // member variables
    private File srcFile; // file we are trying to backup
    private String dstPath; // general destination path on server

    // constructor
    // dstPath: general destination path on server
    // file: the file to backup
    public EFSFileWOpen(File srcFile, String dstPath) {
	super(17);
	this.srcFile = srcFile;
	this.dstPath = dstPath;
    }

    @Override
    /* write our message data */
    void writeData(EFSByteBuffer bb) {
	// Wire order: attributes, modification time, path, size, then a length-prefixed attribute
	// block.
	bb.writeInt1(EFSFile.getEFSAttributes(srcFile));
	// Milliseconds converted to whole seconds and cast to int.
	bb.writeInt4((int) (srcFile.lastModified() / 1000));
	bb.writePath(dstPath);
	bb.writeLong(srcFile.length());
	byte fsa[] = Shell.getFSA(srcFile.getAbsolutePath());
	// Missing attributes are sent as a zero-length block, so the length prefix is always present.
	if(fsa == null)
	    fsa = new byte[0];
	bb.writeInt2(fsa.length);
	bb.write(fsa);
    }
}
