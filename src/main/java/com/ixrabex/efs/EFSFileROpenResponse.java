/*
 * Decodes the reply to a read-open request into fields a restore reads directly. These are the
 * one-byte key that later read and close requests reuse, the chunk-entry size and count, the
 * original size, and a length-prefixed fsa blob.
 */
package com.ixrabex.efs;

/*************************************************************************************************
 * File Open For Read Response
 *************************************************************************************************/
@SuppressWarnings("WeakerAccess")
class EFSFileROpenResponse extends EFSResponse {

    // Standard Methods
    // -----------------------------------------------------------------------------------------------------------------

    int key;
    int chunkEntrySize;
    int entryCount;
    long origFileSize;
    byte[] fsa;

    @Override
    void readData(final EFSByteBuffer buf) {
        key = buf.readInt1();
        chunkEntrySize = buf.readInt4();
        entryCount = buf.readInt2();
        origFileSize = buf.readInt8();
        int nfsaBytes = buf.readInt2();
        // The two-byte count sizes the array exactly, so a zero count gives an empty array, not
        // null.
        fsa = new byte[nfsaBytes];
        buf.read(fsa, 0, fsa.length);
    }

}
