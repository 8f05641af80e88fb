package com.ixrabex.efs;

import com.ixrabex.io.Shell;

import java.io.File;

/*************************************************************************************************
 * File Open for Write
 *************************************************************************************************/
class EFSFileWOpen extends EFSRequest {

    // Constructors
    // -----------------------------------------------------------------------------------------------------------------

    /**
     * Construct a file open for write request
     *
     * @param srcFile     Source File
     * @param dstPath     Destination Path
     */
    public EFSFileWOpen(File srcFile, String dstPath) {
        super(17);
        this.srcFile = srcFile;
        this.dstPath = dstPath;
    }

    // Properties
    // -----------------------------------------------------------------------------------------------------------------

    private File srcFile;
    private String dstPath;

    // Standard Methods
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    void writeData(final EFSByteBuffer buf) {
        // The fields go out in this order: attributes, modification time, path, size, then the fsa
        // length followed by the fsa bytes.
        buf.writeInt1(EFSFile.getEFSAttributes(srcFile)); // Attributes
        // lastModified is in milliseconds and is cut to whole seconds before the int cast. For
        // example, 1700000000500 ms is sent as 1700000000.
        buf.writeInt4((int) (srcFile.lastModified() / 1000L)); // Modification time in seconds
        buf.writePath(dstPath); // A path to the file
        // The size is written as a full long. File.length() returns 0 for a file that does not
        // exist.
        buf.writeLong(srcFile.length()); // File size
        byte[] fsa = Shell.getFSA(srcFile.getAbsolutePath()); // FSA
        // A missing fsa still sends a zero length with no bytes after it, so the length field is
        // always present.
        if (fsa == null) {
            fsa = new byte[0];
        }
        buf.writeInt2(fsa.length);
        buf.write(fsa);
    }

}
