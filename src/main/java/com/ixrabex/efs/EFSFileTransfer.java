package com.ixrabex.efs;

import java.io.File;
import java.io.IOException;

/**
 * Copies an EFS file to a local file and reports progress through the handler set by
 * setTransferHandler. The documented buffer size range is 1024 to 65495 bytes. abort stops the
 * transfer in progress.
 */
public interface EFSFileTransfer {

    // --------------------------------------------------------------------------------------------

    /**
     * @return Handler object that returns data for transfer as well as
     *         feedback on currently set transfer.
     */
    public EFSFileTransferHandler getTransferHandler();

    /**
     * @param handler Handler class that processes each data item in a transfer.
     */
    public void setTransferHandler(EFSFileTransferHandler handler);

    /**
     * Set the buffer size for data transfer.
     *
     * @param size Size in bytes. Ranges from 1024 to 65495 bytes;
     */
    public void setBufferSize(int size);

    /**
     * Returns the buffer size used for data transfer.
     *
     * @return Buffer size in bytes.
     */
    public int getBufferSize();

    /**
     * Transfer an EFS file to a local file.
     *
     * @throws IOException If the transfer fails
     */
    public void transfer(File local, EFSFile remote) throws IOException;

    /**
     * Aborts the current transfer process.
     */
    public void abort();

}
