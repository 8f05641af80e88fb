package com.ixrabex.efs;

/*************************************************************************************************
 * Writes bytes to the open file
 *************************************************************************************************/
@SuppressWarnings("WeakerAccess")
class EFSFileWrite extends EFSRequest {

    // Constructors
    // -----------------------------------------------------------------------------------------------------------------

    /**
     * Construct a file write request
     */
    public EFSFileWrite() {
        // This uses a null buffer with length 0. Call setParams before sending.
        this(0, 0, null, 0, 0);
    }

    /**
     * Construct a file write request
     *
     * @param key Key returned from the server
     * @param flgs Write flags
     */
    public EFSFileWrite(final int key, final int flgs, final byte[] buf, final int off, final int len) {
        super(12);
        setParams(key, flgs, buf, off, len);
    }

    // Properties
    // -----------------------------------------------------------------------------------------------------------------

    private int key;
    private int flgs;
    private byte[] data;
    private int off;
    private int len;

    // Methods
    // -----------------------------------------------------------------------------------------------------------------

    /**
     * Set request parameters
     */
    public void setParams(final byte[] buf, final int off, final int len) {
        // Keeps the current key and flgs and replaces only the buffer slice, so repeated writes to
        // the same open file carry the same key.
        setParams(key, flgs, buf, off, len);
    }

    /**
     * Set request parameters
     */
    public void setParams(final int key, final int flgs, final byte[] buf, final int off, final int len) {
        this.key = key;
        this.flgs = flgs;
        // The buffer is held by reference, not copied. Its bytes are read only when writeData
        // runs, so they must not change before then.
        this.data = buf;
        this.off = off;
        this.len = len;
    }

    // Standard Methods
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    void writeData(final EFSByteBuffer ebuf) {
        ebuf.writeInt1(key);
        ebuf.writeInt1(flgs);
        // The length field is followed by exactly len bytes taken from data starting at off, so
        // off + len must not exceed data.length. For example, off 100 and len 512 sends data[100]
        // through data[611].
        ebuf.writeInt2(len);
        ebuf.write(data, off, len);
    }

}
