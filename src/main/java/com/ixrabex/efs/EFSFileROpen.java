package com.ixrabex.efs;

/*************************************************************************************************
 * Requests a file for reading starting at the specified chunk offset
 *************************************************************************************************/
@SuppressWarnings("WeakerAccess")
class EFSFileROpen extends EFSRequest {

    // Constructors
    // -----------------------------------------------------------------------------------------------------------------

    /**
     * Construct a file read open request
     *
     * @param path         The EFS-formatted file path
     */
    public EFSFileROpen(String path) {
        // Opens at chunk entry number 0.
        this(path, 0);
    }

    /**
     * Construct a file read open request
     *
     * @param path         The EFS-formatted file path
     * @param chunk_ent_num Chunk entry reference number
     */
    public EFSFileROpen(String path, int chunk_ent_num) {
        super(18);
        this.path = path;
        this.chunk_ent_num = chunk_ent_num;
    }

    // Properties
    // -----------------------------------------------------------------------------------------------------------------

    private String path;
    private int chunk_ent_num;

    // Standard Methods
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    void writeData(final EFSByteBuffer buf) {
        buf.writePath(path);
        // The path goes first and the chunk entry number second. The entry number is written with
        // writeInt2, so it gets the same two-byte-wide field as other Int2 values.
        buf.writeInt2(chunk_ent_num);
    }

}
