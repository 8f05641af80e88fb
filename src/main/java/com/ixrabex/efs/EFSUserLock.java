/*
 * Request type 21: a boolean that is true when uids is null, otherwise false followed by an int2
 * count and each uid as int4; for example, {7,9} gives false, 2, 7, 9.
 */
package com.ixrabex.efs;

class EFSUserLock extends EFSRequest {

    private int[] uids;

    EFSUserLock() {
        this(null);
    }

    EFSUserLock(int[] uids) {
        super(21);
        this.uids = uids;
    }

    void writeData(EFSByteBuffer s) {
        s.writeBoolean(uids == null); // true when no uid list follows
        if (uids != null) {
            s.writeInt2(uids.length);
            for (int i = 0;i < uids.length;i++) {
                s.writeInt4(uids[i]);
            }
        }
    }

}
