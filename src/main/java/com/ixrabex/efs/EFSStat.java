/*
 * Request type 3: writes the recursion flag as an Int1 (1 for recursive, 0 otherwise), followed by
 * the path.
 */
package com.ixrabex.efs;

class EFSStat extends EFSRequest {
    private int flgs;
    private String path;

    EFSStat(String path, boolean isRecursive) {
        super(3);
        this.path = path;
        this.flgs = isRecursive ? 1 : 0;
    }

    void writeData(EFSByteBuffer s) {
        s.writeInt1(this.flgs);
        s.writePath(this.path);
    }

}
