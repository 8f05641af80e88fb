package com.ixrabex.efs;

import com.ixrabex.crypto.IxrabexCipher;
import com.ixrabex.crypto.OpenSSLCipher;
import com.ixrabex.io.Shell;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.zip.Inflater;

/*************************************************************************************************
 * Efficient file transfer
 *************************************************************************************************/
@SuppressWarnings({
    "WeakerAccess", "UnusedDeclaration"
})
public class EFSFileRestore implements EFSFileTransfer {

    // --------------------------------------------------------------------------------------------

    private Object lock = new String("");
    private Inflater inf;
    private IxrabexCipher decipher;
    private EFSFileTransferHandler handler;
    private EFSFileROpenResponse ropen;
    private EFSFileRead request;
    private EFSFileReadResponse response;
    private byte[] rawbuf;
    // decbuf takes decipher output and infbuf takes inflater output, both for one call.
    private byte[] infbuf = new byte[65535];
    private byte[] decbuf = new byte[65535];
    private EFSFile efsFile;
    private OutputStream out;
    private RandomAccessFile raf;
    private File file;
    private int entriesComplete;
    private boolean abortTransfer;
    private int rawbufSize;

    // Constructors
    // --------------------------------------------------------------------------------------------

    /**
     * Constructs an efficient file restore processor with a 16k buffer and default data handler
     */
    public EFSFileRestore() {
        this(16384);
    }

    /**
     * Constructs an efficient file restore processor
     *
     * @param bufferSize The buffer (in bytes) for transferring data. Min 1024 / Max 65495
     */
    public EFSFileRestore(int bufferSize) {
        this(null, bufferSize); // null Instructs object to use its default data handler
    }

    /**
     * Constructs an efficient file restore processor
     *
     * @param handler    Data handler to use (null for default handler)
     * @param bufferSize The buffer (in bytes) for transferring data. Min 1024 / Max 65495
     */
    public EFSFileRestore(EFSFileTransferHandler handler, int bufferSize) {
        this.ropen = new EFSFileROpenResponse();
        this.request = new EFSFileRead();
        this.response = new EFSFileReadResponse();
        this.inf = new Inflater(); // We need an inflater to decompress the data
        this.decipher = new OpenSSLCipher(3); // We also need a decipher to decrypt the stream
        setBufferSize(bufferSize);
        setTransferHandler(handler);
        this.abortTransfer = false;
    }

    // Methods (Interfaces)
    // --------------------------------------------------------------------------------------------

    @Override
    public EFSFileTransferHandler getTransferHandler() {
        return handler;
    }

    @Override
    public void setTransferHandler(EFSFileTransferHandler handler) {
        if (handler == null) {
            this.handler = new DefaultTransferHandler(); // Use the default data handler
        } else {
            this.handler = handler;
        }
    }

    @Override
    public void setBufferSize(int size) {
        // Example: 100 becomes 1024 and 100000 becomes 65495. rawbuf, which receives server
        // replies, is twice the clamped size.
        rawbufSize = Math.min(65495, Math.max(1024, size));
        rawbuf = new byte[rawbufSize * 2];
    }

    @Override
    public int getBufferSize() {
        return rawbufSize;
    }

    @Override
    public void transfer(File file, EFSFile transferable) throws IOException {
        restore(file, transferable);
    }

    @Override
    public void abort() {
        // Holding the same lock as writeData means a write already in progress finishes before raf
        // is closed. Later writes see abortTransfer and do nothing.
        synchronized (lock) {
            // Reset the entry count, close the file and re-initialize the decipher
            abortTransfer = true;
            try {
                entriesComplete = 0;
                raf.close();
                decipher.init(IxrabexCipher.DECRYPT_MODE, handler.getKey(), IxrabexCipher.DEFAULT_IV);
            } catch (Exception ex) {
                // Ignore...
            }
        }
    }

    // Public Methods
    // --------------------------------------------------------------------------------------------

    /**
     * Reset the processor
     */
    public void reset() {
        try {
            // raf is nulled only when close() throws. The decipher is re-keyed from the handler in
            // either case.
            raf.close(); // Close the random access file
        } catch (Exception ex) {
            raf = null;
        }
        decipher.init(IxrabexCipher.DECRYPT_MODE, handler.getKey(), IxrabexCipher.DEFAULT_IV);
    }

    /**
     * Returns the offset of the current entry by multiplying the number of entries that have
     * completed by the EFS chunk entry size.
     *
     * @return Current file offset
     */
    public long getCurrentEntryOffset() {
        // Both factors are widened so large files don't overflow int.
        return (long) entriesComplete * (long) ropen.chunkEntrySize;
    }

    /**
     * Restore file
     *
     * @param file     An empty file object where the file will be restored
     * @param transferable EFS file to restore
     * @throws IOException If the transfer fails while not aborting
     */
    public void restore(File file, EFSFile transferable) throws IOException {
        if (abortTransfer) {
            return; // Don't do anything when aborting
        }
        handler.began(file, transferable); // Send the "began" message
        initRestore(file, transferable); // Open the file for writing
        // Each read asks the server for up to rawbufSize bytes.
        request.setParams(ropen.key, rawbufSize); // Read key and set the buffer size to read
        response.setParams(rawbuf, 0); // Read buffer and offset where read will start
        // With a zero-length original, nothing is read, but the file is still created, truncated,
        // closed and stamped.
        if (ropen.origFileSize > 0) { // Begin copying file
            // Make sure we're not exceeding the total number of entries
            while (entriesComplete < ropen.entryCount) {
                // Reset the inflater on all entry-start chunks
                inf.reset();
                // The reply to this first read is not written to the file. Only replies inside the
                // loop below are written.
                transferable.send(request, response);
                // Process the current entry
                while (!abortTransfer) {
                    handler.transferMark(); // Mark for abort count
                    transferable.send(request, response);
                    // Check for the end of the entry
                    if (response.isEntryEnd()) {
                        break; // You're DONE...
                    }
                    // Copy entry data
                    handler.transferred(response.len, response.len);
                    writeData(false);
                }
                if (abortTransfer) {
                    break; // Don't finish after an abort
                }

                // Flushes what the decipher still holds and inflates it.
                writeData(true); // End of data, finish the restore

                // Continue restore at next entry
                entriesComplete++;
            }
        }
        try {
            // Resetting to 0 means the next restore starts at the first entry.
            entriesComplete = 0;
            raf.close(); // Close the open file
            transferable.send(new EFSFileClose(ropen.key));
        } catch (IOException ex) {
            if (!abortTransfer) {
                throw ex;
            }
        }
        if (abortTransfer) {
            handler.aborted();
        } else {
            // File attributes and modification time are applied only when the restore was not
            // aborted.
            Shell.setFSA(file.getAbsolutePath(), ropen.fsa);
            file.setLastModified(transferable.lastModified());
            handler.finish();
        }
    }

    /**
     * Initialize all variables for a restore
     *
     * @throws IOException If the file cannot be opened
     */
    private void initRestore(File file, EFSFile transferable) throws IOException {
        this.file = file;
        this.efsFile = transferable;

        // Open file for reading - Read starting from the current entry
        efsFile.send(new EFSFileROpen(efsFile.getEFSPath(), entriesComplete), ropen);

        // We'll only have to do this once per file or per resume
        if (!this.file.exists()) {
            this.file.createNewFile();
        }

        // Initialize a RandomAccessFile so that we can write entries to the correct position in the file
        raf = new RandomAccessFile(this.file, "rw"); // lets begin at the start of a chunk

        // Seek the correct offset of the file if we are not starting at 0, else drop what the file held
        if (entriesComplete > 0) {
            try {
                raf.seek((long) entriesComplete * (long) ropen.chunkEntrySize);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            raf.setLength(0);
        }

        // Initialize the decipher to the decrypt or reset state
        if (!decipher.isInitialized()) {
            decipher.init(IxrabexCipher.DECRYPT_MODE, handler.getKey(), IxrabexCipher.DEFAULT_IV);
        }
    }

    /**
     * Decrypt and decompress
     */
    private int writeData(boolean finish) throws IOException {
        // Shares the lock with abort() so raf is never written after it was closed.
        synchronized(lock) {
            if (abortTransfer) {
                return 0;
            }
            int decbufLen;
            // Decrypt the data
            if (finish) {
                // Finalize the decipher with the remaining buffered data
                decbufLen = decipher.doFinal(decbuf, 0);
            } else {
                decbufLen = decipher.update(decbuf, 0, rawbuf, 0, response.len);
            }
            // Decompress the data (NOTE: DO NOT CALL DECOMPRESSOR FINISH METHOD)
            inf.setInput(decbuf, 0, decbufLen);
            int n;
            do {
                try {
                    // If inflate fills infbuf, more output may be pending, so the loop runs again.
                    // The last count is returned.
                    n = inf.inflate(infbuf);
                } catch (Throwable ex) {
                    // DataFormatException and any other inflater failure surface as IOException.
                    throw new IOException(ex);
                }
                raf.write(infbuf, 0, n);
            }
            while (n == infbuf.length);
            return n;
        }
    }

}
