package com.ixrabex.efs;

/*************************************************************************************************
 * Find Files
 *************************************************************************************************/
class EFSFindFiles extends EFSRequest {
    /**
     * Construct Find Files Request
     *
     * @param path    The path to search
     * @param pattern Search pattern
     * @param flgs    Search flags
     */
    public EFSFindFiles(String path, String pattern, int flgs) {
        super(8);
        this.flgs = flgs;
        this.path = path;
        this.pattern = pattern;
    }

    // Properties
    // -----------------------------------------------------------------------------------------------------------------

    int fkey = 0;
    private int flgs = 0;
    private String path;
    private String pattern;

    // Standard Methods
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    void writeData(final EFSByteBuffer buf) {
        buf.writeInt1(fkey);
        if (fkey == 0) {
            // Wire order is flgs, then pattern, then path. This differs from the constructor's
            // parameter order.
            buf.writeInt1(flgs);
            buf.writeString1(pattern);
            buf.writePath(path);
        }
    }

}
