/*
 * Holds one read reply: a flag byte, a two-byte length, and a payload copied into a buffer the
 * caller supplies. The flag tests then sort the chunk into entry start, plain data, entry end or
 * end of file.
 */
package com.ixrabex.efs;

/*************************************************************************************************
 * Read Response Header
 *************************************************************************************************/
@SuppressWarnings("WeakerAccess")
class EFSFileReadResponse extends EFSResponse {

    // Methods
    // -----------------------------------------------------------------------------------------------------------------

    void setParams(final byte[] buf, final int off) {
        this.data = buf;
        this.off = off;
    }

    // Return Values
    // -------------------------------------------------------------------------------------------------

    int len;

    // Standard Methods
    // -----------------------------------------------------------------------------------------------------------------

    private byte[] data;
    private int off;
    private int flgs;

    @Override
    void readData(final EFSByteBuffer buf) {
        flgs = buf.readInt1();
        len = buf.readInt2();
        // Copies len payload bytes into the array given to setParams, starting at off. setParams
        // must therefore run first, and that array must hold at least off + len bytes.
        buf.read(data, off, len);
    }

    boolean isEntryStart() {
        return (flgs & 0x01) == 1;
    }

    boolean isEntryData() {
        // Unlike the bit tests, this one needs the whole byte to be zero. For example, flgs 0x01
        // makes isEntryStart true and isEntryData false.
        return flgs == 0x0;
    }

    boolean isEntryEnd() {
        return (flgs & 0x02) == 2;
    }

    boolean isEOF() {
        return (flgs & 0x04) == 4;
    }

}
