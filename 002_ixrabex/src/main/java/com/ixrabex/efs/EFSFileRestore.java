package com.ixrabex.efs;

import com.ixrabex.crypto.IxrabexCipher;
import com.ixrabex.crypto.OpenSSLCipher;
import com.ixrabex.io.Shell;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.zip.Inflater;

/**
 * <p>
 * EFSFileRestore implements the EFSFileTransfer interface and
 * provides the method to restore files from a remote EFS file
 * object.
 * </p>
 *
 * @see EFSFileTransfer
 */
public class EFSFileRestore implements EFSFileTransfer {
    private File file; // file to restore file to
    private EFSFile efsFile; // EFS file to restore file from
    private OutputStream out; // output stream for file
    private RandomAccessFile raf; // RAF to restore
    private boolean abortTransfer; // user abort was requested

    private byte rawbuf[]; // raw data buffer
    private byte decbuf[]; // decrypted data
    private byte infbuf[]; // inflator buffer
    private int rawbufSize; // size of rawbuf

    private EFSFileTransferHandler handler; // transfer handler
    private int entriesComplete; // num of entries transferred
    /**
     * Shared by abort and writeData so the file is never closed in the middle of a write.
     */
    private Object lock = new String(""); // transfer/abort sync. lock

    // server response to file open request
    private EFSFileROpenResponse ropen = new EFSFileROpenResponse();

    // default decompressor (inflator)
    private Inflater inf = new Inflater();

    // file write request/response objects
    private EFSFileRead request = new EFSFileRead();
    private EFSFileReadResponse response = new EFSFileReadResponse();

    private IxrabexCipher cipher; // encryption object

    /**
     * Constructs a default file restore handler. The default
     * buffer size is 16K and the default handler is a no-op
     * handler.
     */
    public EFSFileRestore() {
	this(16384);
    }

    /**
     * Constructs a default file restore handler with the specified
     * buffer size. The default buffer size is 16K.
     *
     * @param bufferSize	buffer size to use for the receive buffer
     */
    public EFSFileRestore(int bufferSize) {
	this(null, bufferSize);
    }

    /**
     * Constructs a file restore object with the specified handler and
     * receive buffer size.
     *
     * @param handler		handler to use for this transfer history.
     *				If <code>null</code> is passed in this
     *				uses the no-op DefaultTransferHandler
     * @param bufferSize	size in bytes of the receive buffer
     */
    public EFSFileRestore(EFSFileTransferHandler handler, int bufferSize) {
	infbuf = new byte[0xffff];
	decbuf = new byte[0xffff];
	cipher = new OpenSSLCipher(3);
	setBufferSize(bufferSize);
	setTransferHandler(handler);
	abortTransfer = false;
    }

    /**
     * Gets the transfer history handler for this file transfer
     * object.
     *
     * @return			transfer history handler
     */
    @Override
    public EFSFileTransferHandler getTransferHandler() {
	return handler;
    }

    /**
     * Sets the transfer history handler for this file transfer object.
     * A transfer history handler is used as a callback for transfer
     * events and provides the options for this transfer. If the
     * <code>handler</code> is <code>null</code> then a default handler
     * is used instead.
     *
     * @param handler		transfer history handler
     */
    @Override
    public void setTransferHandler(EFSFileTransferHandler handler) {
	if(handler != null)
	    this.handler = handler;
	else
	    this.handler = new DefaultTransferHandler();
    }

    /**
     * Sets the length of the receive buffer for this restore handler.
     *
     * @param size		receive buffer length in bytes
     */
    @Override
    public void setBufferSize(int size) {
	// Clamped to 1024..65495, so 500 becomes 1024; rawbuf is allocated at twice that size.
	rawbufSize = Math.min(65495,
		Math.max(1024, size));
	rawbuf = new byte[rawbufSize * 2];
    }

    /**
     * Gets the length of the receive buffer for this restore handler.
     *
     * @return			receive buffer length in bytes
     */
    @Override
    public int getBufferSize() {
	return rawbufSize;
    }

    /**
     * Transfers a file from a remote server to the local machine
     * using the specified EFS file object.
     *
     * @param file		file to restore as
     * @param dst		EFS file object to restore file from
     *
     * @throws IOException	unable to transfer file
     */
    @Override
    public void transfer(File file, EFSFile dst) throws IOException {
	restore(file, dst);
    }

    /**
     * Aborts a transfer.
     */
    @Override
    public void abort() {
        // Zeroing the entry count and re-initialising the cipher make the next restore start from
        // the first entry. Errors such as a null raf are swallowed.
        synchronized(lock) {
	    abortTransfer = true;
	    try {
		entriesComplete = 0;
		raf.close();
		cipher.init(
			0,
			handler.getKey(),
			IxrabexCipher.DEFAULT_IV);
	    }
	    catch (Exception ex) { }
        }
    }

    /**
     * Resets the transfer. The next restore call on this transfer
     * instance will start from the beginning of the file. This allows
     * different EFSFile objects to be used in the mean time.
     */
    public void reset() {
	// Does not clear entriesComplete; restarting from the beginning relies on restore having
	// zeroed it when it finished.
	try {
	    raf.close();
	}
	catch (Exception ex) {
	    raf = null;
	}
	cipher.init(0,
		handler.getKey(), IxrabexCipher.DEFAULT_IV);
    }

    /**
     * Gets current file restore entry offset. Note: this is not the
     * exact offset into the file, however it does provide a guideline.
     *
     * @return			current file entry offset in bytes
     */
    public long getCurrentEntryOffset() {
	// The long cast keeps large entry counts times entry sizes from overflowing int.
	return (long) entriesComplete * ropen.chunkEntrySize;
    }

    /**
     * Restores a remote EFS file to the local file specified.
     *
     * @param saveFile		file to save to
     * @param efsFile		EFS server file to restore
     *
     * @throw IOException	unable to transfer file
     */
    public void restore(File saveFile, EFSFile efsFile) throws IOException {
	// Once aborted, this object stays aborted.
	if (abortTransfer)
	    return;

	handler.began(saveFile, efsFile);
	initRestore(saveFile, efsFile);
	// Every read request asks for rawbufSize bytes, and every reply lands at rawbuf[0].
	request.setParams(ropen.key, rawbufSize);
	response.setParams(rawbuf, 0);

	// An empty original file reads no entries; initRestore has already truncated the local file,
	// and the attributes are still applied.
	if(ropen.origFileSize > 0) {
	    while (entriesComplete < ropen.entryCount) {
		// Each entry is its own deflate stream.
		inf.reset();
		// Opens the entry; the bytes of this first reply are not passed to writeData.
		efsFile.send(request, response);

		while(!abortTransfer) {
		    handler.transferMark();
		    efsFile.send(request, response);
		    // The end-of-entry reply is not decrypted as data; writeData(true) then finishes the
		    // cipher.
		    if(response.isEntryEnd())
			break;

		    // len shouldn't change
		    handler.transferred(response.len, response.len);
		    writeData(false);
		}

		if(abortTransfer)
		    break;

		writeData(true);
		++entriesComplete;
	    }
	}

	try { // try to close file and close chunk
	    // Zeroed so the next restore starts at entry 0 and truncates the file.
	    entriesComplete = 0;
	    raf.close();
	    efsFile.send(new EFSFileClose(ropen.key));
	}
	catch (IOException ex) {
	    // After an abort, close errors are expected because abort has already closed raf.
	    if(!abortTransfer)
		throw ex;
	}

	if (abortTransfer)
	    handler.aborted();
	else {
	    // Attributes and modification time are restored only on a successful finish.
	    Shell.setFSA(saveFile.getAbsolutePath(), ropen.fsa);
	    saveFile.setLastModified(efsFile.lastModified());
	    handler.finish();
	}
    }

    /**
     * Initializes the local/remote file objects and the cipher.
     *
     * @param file		local file to save file as
     * @param efsFile		EFS file object to restore file from
     *
     * @throws IOException	unable to initialize restoring
     */
    private void initRestore(File file, EFSFile efsFile) throws IOException {
	this.file = file;
	this.efsFile = efsFile;
	// Sending entriesComplete lets the server resume at that entry.
	this.efsFile.send(new EFSFileROpen(this.efsFile.getEFSPath(),
		    entriesComplete), ropen);
	if(!this.file.exists())
	    this.file.createNewFile();
	raf = new RandomAccessFile(this.file, "rw");
	// A fresh restore truncates existing content; a resumed one seeks to entriesComplete *
	// chunkEntrySize.
	if (entriesComplete == 0)
	    raf.setLength(0);
	if (entriesComplete > 0) {
	    try {
		raf.seek((long) entriesComplete * ropen.chunkEntrySize);
	    }
	    catch (Exception ex) {
		ex.printStackTrace();
	    }
	}
	if(!cipher.isInitialized())
	    cipher.init(0,
		    handler.getKey(), IxrabexCipher.DEFAULT_IV);
    }

    // writes a byte buffer of data to the file
    // return: number of bytes from the last inflate written to the file
    // throws: IOException - could not write data buffer
    private int writeData(boolean noDataLeft) throws IOException {
	// Holds the same lock as abort and returns 0 once an abort has happened.
	synchronized (lock) {
	    if (abortTransfer)
		return 0;

	    // decrypt raw data
	    int decLen;
	    if(noDataLeft)
		decLen = cipher.doFinal(decbuf, 0);
	    else
		decLen = cipher.update(decbuf, 0, rawbuf, 0, response.len);

	    inf.setInput(decbuf, 0, decLen);

	    int num;
	    do { // decompress into output file
		try {
		    // Any inflate failure, including corrupt input, is rethrown as IOException.
		    num = inf.inflate(infbuf);
		}
		catch (Throwable t) {
		    throw new IOException("unable to decompress entry", t);
		}
		raf.write(infbuf, 0, num);
	    } while (num == infbuf.length); // write until inflator needs more
	    return num;
	}
    }
}
