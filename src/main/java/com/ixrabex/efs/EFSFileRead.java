package com.ixrabex.efs;

/*************************************************************************************************
 * Reads compressed bytes from the file that was specified in an earlier call to FILE_OPEN
 *************************************************************************************************/
@SuppressWarnings("WeakerAccess")
class EFSFileRead extends EFSRequest {

    // Constructors
    // -----------------------------------------------------------------------------------------------------------------

    /**
     * Construct a file read request
     */
    public EFSFileRead() {
        // These are placeholder values. setParams replaces the key and length and clears any
        // digest, so one instance can be sent again with new values.
        this(0, 0);
    }

    /**
     * Construct a file read request
     *
     * @param key Key returned from the server
     * @param len The number of bytes to read
     */
    public EFSFileRead(int key, int len) {
        super(11);
        setParams(key, len);
    }

    // Properties
    // -----------------------------------------------------------------------------------------------------------------

    private int key;
    private int len;
    private byte[] chunkMD5;

    // Methods
    // -----------------------------------------------------------------------------------------------------------------

    /**
     * Set request parameters
     */
    public void setParams(int key, int len) {
        this.key = key;
        this.len = len;
        // Each setParams drops the digest. Call setChunkMD5 after setParams, or the digest is lost
        // and the request goes out without it.
        this.chunkMD5 = null;
    }

    /**
     * Set the MD5 hash of the chunk entry that we are currently at.
     *
     * @param md5 16 byte MD5 digest of current chunk entry or null.
     */
    public void setChunkMD5(byte[] md5) {
        // The array is kept by reference, so changes made to md5 after this call show up when
        // writeData runs. A null digest, or one that is not exactly 16 bytes long, is never
        // written.
        this.chunkMD5 = md5;
    }

    // Standard Methods
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    void writeData(final EFSByteBuffer buf) {
        buf.writeInt1(key);
        buf.writeInt2(len);
        // The digest is only sent when it is a full 16 byte MD5
        if (chunkMD5 != null && chunkMD5.length == 16) {
            // When a digest is present, the body is key, len, a zero byte and then the 16 digest
            // bytes. Without a digest it is only key and len.
            buf.writeInt1(0);
            buf.write(chunkMD5, 0, 16);
        }
    }

}
