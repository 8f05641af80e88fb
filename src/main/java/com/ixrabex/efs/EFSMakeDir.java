package com.ixrabex.efs;

/*************************************************************************************************
 * Make Directory
 *************************************************************************************************/
class EFSMakeDir extends EFSRequest {

    // Constructors
    // -----------------------------------------------------------------------------------------------------------------

    /**
     * Construct Make Directory Request
     *
     * @param path The path of the directory to create
     * @param attrs Directory Attributes
     */
    public EFSMakeDir(String path, int attrs) {
        super(7);
        this.attrs = attrs;
        this.path = path;
    }

    // Properties
    // -----------------------------------------------------------------------------------------------------------------

    private int attrs;
    private String path;

    // Standard Methods
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    void writeData(final EFSByteBuffer buf) {
        // Wire order is attrs, then path, the reverse of the constructor's parameter order. attrs
        // is written with writeInt1.
        buf.writeInt1(attrs);
        buf.writePath(path);
    }

}
