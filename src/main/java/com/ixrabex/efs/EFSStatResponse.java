/*
 * Parses a stat reply: a DirStat when built as recursive, otherwise a single non-recursive
 * FileStat; the other field stays null.
 */
package com.ixrabex.efs;

import com.ixrabex.io.DirStat;

class EFSStatResponse extends EFSResponse {
    boolean isRecursive;
    FileStat stat;
    DirStat dirStat;

    EFSStatResponse(boolean isRecursive) {
        this.isRecursive = isRecursive;
    }

    void readData(EFSByteBuffer s) {
        if (this.isRecursive) {
            this.dirStat = s.readDirStat();
        } else {
            this.stat = s.readFileStat(false);
        }
    }
}
