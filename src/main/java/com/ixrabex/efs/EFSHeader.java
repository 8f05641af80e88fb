package com.ixrabex.efs;

/**
 * Header for all EFS types
 */
class EFSHeader {

    // Constructors
    // -----------------------------------------------------------------------------------------------------------------

    EFSHeader() {
    }

    /**
     * Copies the four int values, so later changes to init do not affect this header.
     */
    EFSHeader(final EFSHeader init) {
        set(init);
    }

    // Properties
    // -----------------------------------------------------------------------------------------------------------------

    int len, type, reqID, errID;

    // Methods
    // -----------------------------------------------------------------------------------------------------------------

    /**
     * Set header properties
     *
     * @param init Header to copy the values from
     */
    void set(final EFSHeader init) {
        set(init.len, init.type, init.reqID, init.errID);
    }

    /**
     * Set header properties
     */
    void set(int len, int type, int reqID, int errID) {
        // The parameter order is len, type, reqID, errID, the same as the order of the fields
        // copied by set(EFSHeader).
        this.len = len;
        this.type = type;
        this.reqID = reqID;
        this.errID = errID;
    }

    /**
     * Reset header values to zero
     */
    void reset() {
        // Same result as set(0, 0, 0, 0).
        this.len = 0;
        this.type = 0;
        this.reqID = 0;
        this.errID = 0;
    }

    // Standard Methods
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public String toString() {
        // Type and error ID are shown as names looked up through EFS, while len and reqID are
        // shown as raw numbers.
        return "LEN[" + this.len + "], " + "TYPE["
            + EFS.toTypeName(this.type) + "], " + "RID["
            + this.reqID + "], " + "EID["
            + EFS.toErrorName(this.errID) + "]";
    }

}
