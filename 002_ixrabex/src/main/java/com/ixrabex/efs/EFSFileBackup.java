package com.ixrabex.efs;

import com.ixrabex.crypto.IxrabexCipher;
import com.ixrabex.crypto.OpenSSLCipher;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.DigestException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.zip.Deflater;

/**
 * Backs up a local file to the server one entry at a time. An entry is entrySize bytes; it may be
 * checksummed and compared with the server, then deflated, encrypted and sent in pieces no larger
 * than the send buffer.
 */
public class EFSFileBackup implements EFSFileTransfer {
    private MessageDigest md5; // MD5 checksum algorithm
    private EFSFile efsFile; // EFS file to backup file to
    private RandomAccessFile in; // RAF to backup
    private boolean abortTransfer; // user abort was requested

    private byte csumBuf[]; // checksum buffer
    private byte rawbuf[]; // raw data buffer
    private byte sndbuf[]; // buffer for sending data to server
    private byte defbuf[]; // buffer for deflator output
    private byte encbuf[]; // buffer for encrypted data
    private int bufferSize; // send buffer size

    private EFSFileTransferHandler handler; // transfer handler
    private int entriesComplete; // num of entries transferred
    private int logicalLen; // logical chunk length
    private int pos; // buffer position

    // server response to file open request
    private EFSFileWOpenResponse wopen = new EFSFileWOpenResponse();

    // default compressor
    private Deflater def = new Deflater(Deflater.BEST_COMPRESSION);

    // file write request/response objects
    private EFSFileWrite request = new EFSFileWrite();
    private EFSFileWriteResponse response = new EFSFileWriteResponse();

    private IxrabexCipher cipher; // encryption object

    /**
     * Constructs a default file backup handler. The default
     * buffer size is 16K and the default handler is a no-op
     * handler.
     */
    public EFSFileBackup() {
	this(16384);
    }

    /**
     * Constructs a default file backup handler with the specified
     * buffer size. The default buffer size if 16K.
     *
     * @param bufferSize	buffer size to use for the send buffer
     */
    public EFSFileBackup(int bufferSize) {
	this(null, bufferSize);
    }

    /**
     * Constructs a file backup object with the specified handler and
     * send buffer size.
     *
     * @param handler		handler to use for this transfer history.
     *				If <code>null</code> is passed in this
     *				uses the DefaultTransferHandler
     * @param bufferSize	size in bytes of the send buffer
     */
    public EFSFileBackup(EFSFileTransferHandler handler, int bufferSize) {
	abortTransfer = false;
	// rawbuf stays at 16384 bytes whatever the send buffer size is; the read loops trim the last
	// read to the entry boundary.
	rawbuf = new byte[16384];
	defbuf = new byte[0xffff];
	encbuf = new byte[0xffff];
	// Holds exactly one MD5 digest, which is 16 bytes.
	csumBuf = new byte[16];
	setTransferHandler(handler);
	setBufferSize(bufferSize);
	createMD5();
	cipher = new OpenSSLCipher(3);
    }

    /**
     * Gets the transfer history handler for this file transfer
     * object.
     *
     * @return			transfer history handler
     */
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
    public void setTransferHandler(EFSFileTransferHandler handler) {
	if(handler != null)
	    this.handler = handler;
	else
	    this.handler = new DefaultTransferHandler();
    }

    /**
     * Sets the length of the send buffer for this backup handler.
     *
     * @param size		send buffer length in bytes
     */
    public void setBufferSize(int size) {
	// Clamped to 1024..65494, so 500 becomes 1024 and 100000 becomes 65494. sndbuf is allocated at
	// twice that size.
	bufferSize = Math.min(65494,
		Math.max(1024, size));
	sndbuf = new byte[bufferSize * 2];
    }

    /**
     * Gets the length of the send buffer for this backup handler.
     *
     * @return			send buffer length in bytes
     */
    public int getBufferSize() {
	return bufferSize;
    }

    /**
     * Transfers a file to a remote server and stores the
     * file using the specified EFS file object.
     *
     * @param file		file to transfer
     * @param dst		EFS file object to store file to
     *
     * @throws IOException	unable to transfer file
     */
    public void transfer(File file, EFSFile dst) throws IOException {
	backup(dst, file);
    }

    /**
     * Aborts a transfer.
     */
    public void abort() {
	// The flag is set before closing so the backup loop stops at its next check.
	abortTransfer = true;
	close();
    }

    /* private */
    private synchronized void close() {
	try {
	    if (in != null) {
		efsFile.send(new EFSFileClose(wopen.key));
		in.close();
	    }
	}
	catch (Exception ex) {
	    ex.printStackTrace();
	}
	in = null;
    }

    /* backup a file */
    public void backup(EFSFile dst, File srcFile) throws IOException {
	byte md[] = null;
	int num = 0;
	int outLen = 0;
	int readLen = 0;
	int totalLen = 0;

	// Once aborted, this object stays aborted, and later calls return without starting.
	if (abortTransfer)
	    return;

	handler.began(srcFile, dst);

	try {
	    initBackup(dst, srcFile);
	}
	catch (EFSException ex) { // file error
	    // in is null if the open itself failed, and the catch absorbs that. Error 17 is reported
	    // as a skipped chunk instead of being thrown.
	    try { in.close(); } catch (Exception ey) { }
	    if(ex.getErrorID() == 17) {
		handler.skipChunk();
		return;
	    }
	    throw ex; // pass others back to caller
	}

	// entriesComplete is the index of the current entry; each pass seeks to entrySize *
	// entriesComplete.
	while(!abortTransfer && entriesComplete < wopen.entryCount) {
	    md = null;
	    num = 0;
	    outLen = 0;
	    seek();
	    // Each entry is compressed as its own deflate stream.
	    def.reset();

	    // Only the first checksumCount entries are digested before sending, so the server can
	    // report them as unchanged.
	    if(entriesComplete < wopen.checksumCount) {
		totalLen = 0;
		while(!abortTransfer && totalLen < wopen.entrySize &&
			    	    ((readLen = in.read(rawbuf)) != -1)) {
		    totalLen += readLen;
		    // Trims the final read to the entry boundary. With entrySize 20000 and 16384-byte
		    // reads, the second read makes totalLen 32768, and readLen becomes 16384 - 12768 =
		    // 3616.
		    if(totalLen > wopen.entrySize)
			readLen -= totalLen - wopen.entrySize;
		    md5.update(rawbuf, 0, readLen);
		}
		md = getDigest();
		// Rewinds to the entry start so the data pass rereads the same bytes.
		seek();
	    }

	    if(abortTransfer)
		break;

	    // The server is asked even when md is null; only an error 17 reply skips the entry.
	    if(isUp2date(md)) {
		++entriesComplete;
		handler.skipEntry(wopen.entrySize);
		continue;
	    }

	    totalLen = 0;
	    while(!abortTransfer && totalLen < wopen.entrySize &&
			((readLen = in.read(rawbuf)) != -1)) {
		totalLen += readLen;
		if(totalLen > wopen.entrySize)
		    readLen -= totalLen - wopen.entrySize;
		// With no digest taken yet, sendData digests the data as it goes, but only for multi-entry
		// files.
		sendData(rawbuf, 0, readLen, (md == null));
	    }

	    if(abortTransfer)
		break;

	    // finish() drains the rest of the deflate output, and doFinal() then closes the cipher
	    // stream for this entry.
	    def.finish();
	    num = def.deflate(defbuf);
	    if(num > 0)
		outLen = cipher.update(encbuf, defbuf, num);
	    outLen += cipher.doFinal(encbuf, outLen);
	    // Output that does not fit in the space left in the send buffer goes through flush(int),
	    // as in sendData.
	    if(pos + outLen > bufferSize)
		flush(outLen);
	    else
		write(encbuf, 0, outLen);
	    // All entry data is sent before the flag 2 message that closes the entry.
	    flush();

	    if(wopen.entryCount > 1 && md == null) {
		md = getDigest();
	    }

	    // The 16-byte digest is attached when one exists; otherwise this message carries no
	    // payload.
	    request.setParams(wopen.key, 2, md,
			0, (md == null) ? 0 : 16);
	    dst.send(request, response);
	    ++entriesComplete;
	}

	if(abortTransfer) {
	    if(in != null)
		close();
	    handler.aborted();
	}
        else {
	    close();
	    handler.finish();
	}
    }

    /* open up file and init fields */
    private void initBackup(EFSFile dst, File srcFile) throws IOException {
	// Any failure to open is turned into error 17, which backup reports as a skipped chunk.
	try {
	    in = new RandomAccessFile(srcFile, "r");
	}
	catch (Exception ex) { // catch file errors here
	    throw new EFSException(17);
	}
	efsFile = dst;
	// The reply fills wopen with the key, entry size and counts that drive the whole loop.
	efsFile.send(new EFSFileWOpen(srcFile, efsFile.getEFSPath()), wopen);
	entriesComplete = pos = logicalLen = 0;
	Arrays.fill(csumBuf, (byte) 0);
	// The cipher is initialised once per object and then reused for every later file.
	if(!cipher.isInitialized())
	    cipher.init(1,
		    handler.getKey(), IxrabexCipher.DEFAULT_IV);
    }

    /* send a buffer of data */
    private void sendData(byte rawbuf[], int offset, int len,
	    boolean noMD5) throws IOException {

	int num = 0;
	int outLen = 0;

	// Single-entry files never get a digest, because md stays null for them when the entry ends.
	if(wopen.entryCount > 1 && noMD5) // need to calculate MD5?
	    md5.update(rawbuf, offset, len);
	def.setInput(rawbuf, offset, len);
	logicalLen += len;

	// A completely filled defbuf means more deflate output may be pending, so the loop deflates
	// again.
	do {
	    num = def.deflate(defbuf);
	    if(num > 0)
		outLen = cipher.update(encbuf, 0, defbuf, 0, num);

	    if(pos + outLen > bufferSize) // may overflow, flush now
		flush(outLen);
	    else // copy output to send buffer
		write(encbuf, 0, outLen);
	} while (num == defbuf.length); // write until framework needs more
    }

    /* flush data buf to server when over buffer capacity */
    private void flush(int num) throws IOException {
	// Tops the send buffer up to exactly bufferSize, sends full bufferSize pieces, and keeps at
	// most bufferSize bytes buffered. With bufferSize 16384, pos 10000 and num 30000: 6384 are
	// sent with the buffered data, then 16384, and 7232 stay buffered.
	int outLen;
	int outPos = 0;

	int spaceLeft = bufferSize - pos; // finish last buf
	write(encbuf, 0, spaceLeft);
	flush();
	outPos += spaceLeft;

	num -= spaceLeft;
	while(num > bufferSize) { // send while more than buf size
	    write(encbuf, outPos, bufferSize);
	    flush();
	    num -= bufferSize;
	    outPos += bufferSize;
	}
	write(encbuf, outPos, num); // write remaining in to buf
    }

    /* add data from encbuf to snd buf */
    private void write(byte encbuf[], int encpos, int len) {
	// Zero or negative lengths copy nothing.
	if(len > 0) {
	    System.arraycopy(encbuf, encpos, sndbuf, pos, len);
	    pos += len;
	}
    }

    /* flush data in send buffer to the server */
    private void flush() throws IOException {
	// An empty buffer sends nothing. logicalLen counts raw bytes consumed since the last send, and
	// pos counts the bytes going over the wire.
	if(pos > 0) {
	    request.setParams(wopen.key, 0, sndbuf, 0, pos);
	    handler.transferMark();
	    efsFile.send(request, response);
	    handler.transferred(logicalLen, pos);
	    pos = logicalLen = 0;
	}
    }

    /* check if server file is up to date with our local file check sums */
    private boolean isUp2date(byte md[]) throws EFSException {
	// Flag 1 asks whether the entry matches; an error 17 reply means it does.
	request.setParams(wopen.key, 1, md, 0,
					(md == null) ? 0 : md.length);
	try {
	    efsFile.send(request, response);
	    return false;
	}
	catch (EFSException ex) {
	    if(ex.getErrorID() == 17)
		return true;
	    throw ex;
	}
    }

    /* seek to the correct part of the file */
    private void seek() {
	try {
	    // The long cast keeps the product from overflowing int, e.g. 1048576 * 3000. Seek errors
	    // are ignored.
	    in.seek((long) wopen.entrySize * entriesComplete);
	}
	catch (Exception ex) {
	}
    }

    /* get the check sum digest */
    private byte [] getDigest() {
	// digest() also resets md5 for the next entry. csumBuf is shared across entries, so its
	// contents must be used before the next call.
	try { md5.digest(csumBuf, 0, csumBuf.length); }
	catch (DigestException ex) { }
	return csumBuf;
    }

    /* init the MD5 digest algorithm */
    private void createMD5() {
	// If MD5 is unavailable, md5 stays null.
	try { md5 = MessageDigest.getInstance("MD5"); }
	catch (Exception ex) { }
    }
}
