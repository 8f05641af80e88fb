package com.ixrabex.efs;

import java.io.File;

/*************************************************************************************************
 * Classes implementing this interface will be able to assist in partial file transfers.
 *************************************************************************************************/
public interface EFSFileTransferHandler {

    public byte[] getKey();

    public void began(File local, EFSFile remote);

    public void skipEntry(long bytes);

    public void skipChunk();

    /**
     * Receives two counts, the transferred size and the compressed size, which need not be equal.
     */
    public void transferred(int transferSize, int compressedSize);

    public void transferMark();

    public void finish();

    public void aborted();

}
