/*
 * Decodes the reply to a write-open request: a one-byte key, then a checksum count, the entry size
 * and the entry count.
 */
package com.ixrabex.efs;

/*************************************************************************************************
 * File Open for Write Response
 *************************************************************************************************/
class EFSFileWOpenResponse extends EFSResponse {

    // Standard Methods
    // -----------------------------------------------------------------------------------------------------------------

    int key;
    int checksumCount;
    int entryCount;
    int entrySize;

    @Override
    void readData(final EFSByteBuffer buf) {
        key = buf.readInt1();
        checksumCount = buf.readInt2();
        // On the wire entrySize comes before entryCount, the reverse of the field declaration
        // order.
        entrySize = buf.readInt4();
        entryCount = buf.readInt2();
    }

}
