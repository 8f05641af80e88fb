/*
 * Decodes a write reply, which carries only a two-byte count of the bytes written.
 */
package com.ixrabex.efs;

/*************************************************************************************************
 * Write Response
 *************************************************************************************************/
class EFSFileWriteResponse extends EFSResponse {

    // Standard Methods
    // -----------------------------------------------------------------------------------------------------------------

    int bytesWritten;

    @Override
    void readData(final EFSByteBuffer buf) {
        bytesWritten = buf.readInt2();
    }

}
