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

/** EFS Backup transfers files to EFS. Entries that are already up to date
 * on the server are skipped, the rest is sent compressed and encrypted.
 *
 * <p>Just pass the files to be sent into the <code>backup</code> method
 * one at a time and they get automatically be uploaded, in compressed form.
 * The status of transfer can be gained by implementing the
 * {@link EFSFileTransferHandler StatusHandler} interface.
 *
 * <p>Each EFSFileBackup maintains it's own resources and can handle multiple
 * file transfers.
 */
public class EFSFileBackup implements EFSFileTransfer {
	/**
	 * Clamped copy of the requested size; see setBufferSize.
	 */
	private int bufferSize;

    /**
     * Uncompressed bytes fed to the deflater since the last chunk was sent. It is reported to the
     * handler by flush() and then reset.
     */
    private int logicalLen;
    /**
     * Fill level of sndbuf. It is separate from the local pos counters inside backup().
     */
    private int pos;
	private EFSFileWOpenResponse wopen;
    private int entriesComplete;
    private EFSFile efsFile;
    private RandomAccessFile in;
    private EFSFileWrite request;
    private EFSFileWriteResponse response;
    private MessageDigest md5;
	private byte[] csumBuf;
    private byte[] sndbuf;
    /**
     * rawbuf holds file reads; defbuf takes deflater output; encbuf takes cipher output for one
     * deflate call.
     */
    private byte[] rawbuf = new byte[16*1024];
    private byte[] defbuf = new byte[65535];
    private byte[] encbuf = new byte[65535];
    private Deflater def;
	private IxrabexCipher cipher;
	private EFSFileTransferHandler handler;
	private boolean abortTransfer;

	// Create a backup session
    public EFSFileBackup() {
        this(16*1024);
    }

    public EFSFileBackup(int bufferSize) {
		this(null,bufferSize);
    }

    public EFSFileBackup(EFSFileTransferHandler handler, int bufferSize) {
		wopen = new EFSFileWOpenResponse();
		def = new Deflater(Deflater.BEST_COMPRESSION);
		this.request = new EFSFileWrite();
		this.response = new EFSFileWriteResponse();
		this.csumBuf = new byte[16];
		this.abortTransfer = false;

		// Set transfer things
		setTransferHandler(handler);
		setBufferSize(bufferSize);

		createMD5();
		this.cipher = new OpenSSLCipher(3);
    }

	/** Get the active status handler for the this backup session.
	 */
	public EFSFileTransferHandler getTransferHandler() {
		return this.handler;
	}

	/** Set the status handler for the backup session, will receive information
	 * about what is being transferred.
	 * A default handler will be used if null is used.
	 *
	 * @param handler Status handler for the copy session.
	 *
	 * @see EFSFileTransferHandler
	 */
	public void setTransferHandler(EFSFileTransferHandler handler) {
		if (handler == null) {
			this.handler = new DefaultTransferHandler();
		}
		else {
			this.handler = handler;
		}
	}

	/** Set the number of bytes to send in one transfer, limited to the
	 * range 1024 to 65494.
	 */
	public void setBufferSize(int bufferSize) {
		// Example: 500 becomes 1024 and 70000 becomes 65494. sndbuf is sized at twice the clamped
		// value.
		this.bufferSize = Math.min(65494,Math.max(1024,bufferSize));
		this.sndbuf = new byte[this.bufferSize*2];
	}

	public int getBufferSize() {
		return this.bufferSize;
	}

	/** Back up <code>from</code> as regular file to <code>to</code>
	 * on the server.
	 *
	 * @param from File to upload
	 * @param to A client target file ready to be opened
	 * @see EFSFileBackup#setTransferHandler
	 * @see #abort()
     */
    public void transfer(File from, EFSFile to) throws IOException {
		backup(to,from);
	}

	/**
	 * @see #abort()
	 */
	public void abort() {
		this.abortTransfer = true;
		close();
	}

	private synchronized void close() {
	    try {
	    	if (this.in!=null) {
	    		// Only an opened local file means a remote write-open was sent. in is nulled
	    		// afterwards, so a second close() sends nothing.
	    		this.efsFile.send(new EFSFileClose(this.wopen.key));
			    this.in.close();
		    }
	    } catch (Exception ex) {
	    	ex.printStackTrace();
	    }
	    this.in = null;
	}

	/** Back up a file from disk to server.
	 *
	 * @param efsFile Server File to back up
	 * @param file File to be backed up
	 */
	public void backup(EFSFile efsFile, File file) throws IOException {
		if (this.abortTransfer)
			return;

		// Notify transfer handler
		this.handler.began(file, efsFile);

		try {
			// Error 17 here means the local file could not be opened. The file is skipped and no
			// exception is thrown.
			initBackup(efsFile, file);
		} catch (EFSException ex) {
			// Close file
			try { in.close(); } catch (Exception ex1) {}
			// local file could not be opened, skip it
			if (ex.getErrorID() == 17) {
				this.handler.skipChunk();
				return;
			}
			throw ex;
		}

		int rawlen, sndlen;
		int pos;
		while ( !this.abortTransfer &&
			this.entriesComplete < this.wopen.entryCount) {
			// Seek to entry and reset compression
			seek();
			this.def.reset();
			byte[] csum = null;

			// Only the first checksumCount entries are hashed before sending. Later entries are
			// asked about with no checksum.
			if (this.entriesComplete < this.wopen.checksumCount){
				// Calc checksum
				pos = 0;
				while (!this.abortTransfer && pos < this.wopen.entrySize &&
					  ((rawlen = this.in.read(this.rawbuf)) != -1)) {
					// A read can cross into the next entry, so the tail is clipped. Example:
					// entrySize 40000 with 16384-byte reads gives 16384, 16384 and then 7232.
					if (pos + rawlen > this.wopen.entrySize)
						rawlen = this.wopen.entrySize - pos;
					this.md5.update(this.rawbuf,0,rawlen);
					pos += rawlen;
				}

				// Get checksum
				csum = getDigest();
				// Seek back to entry start pos
				seek();
			}

			if (this.abortTransfer)
				break;

			// Get if entry is already up 2 date
			if (isUp2date(csum)) {
				this.entriesComplete++;
				this.handler.skipEntry(this.wopen.entrySize);
				continue;
			}

			// Send data in entry (compute chksum while sending if none yet)
			pos = 0;
			while (!this.abortTransfer && pos < this.wopen.entrySize &&
				  ((rawlen = this.in.read(this.rawbuf)) != -1)) {
				if (pos + rawlen > this.wopen.entrySize)
					rawlen = this.wopen.entrySize - pos;

				// When no checksum exists yet, the digest is built while sending. sendData only
				// does this for multi-entry files.
				sendData(this.rawbuf,0,rawlen,csum==null);
				pos += rawlen;
			}

			if (this.abortTransfer)
				break;

			// End encryption and compression
			this.def.finish();
			sndlen = 0;

			// Compress
			if ((rawlen = this.def.deflate(this.defbuf)) > 0) {
				// Encrypt
				sndlen = this.cipher.update(this.encbuf, this.defbuf, rawlen);
			}

			// Flush
			sndlen += this.cipher.doFinal(this.encbuf,sndlen);
			if (this.pos + sndlen > this.bufferSize) {
				flush(sndlen);
			}
			else {
				write(this.encbuf, 0, sndlen);
			}

			flush();

			// Check csum
			if (this.wopen.entryCount > 1 && csum==null)
				csum = getDigest();

			// Send entry data stream end
			this.request.setParams(this.wopen.key, 2, csum,
				0, csum==null ? 0 : 16);
			this.efsFile.send(this.request, this.response);

			// Goto next entry
			this.entriesComplete++;
		}

		if (this.abortTransfer) {
			if (this.in != null)
				close();
			this.handler.aborted();
		}
		else {
			close();
			this.handler.finish();
		}
	}

	// Initiate backup transaction
	private void initBackup(EFSFile efsFile, File file) throws IOException {
		// Open reader
		try {
			this.in = new RandomAccessFile(file,"r");
		} catch (Exception ex) {
			// Any failure to open the local file is reported as error 17, which backup() treats as
			// "skip this file".
			throw new EFSException(17);
		}

		// Open remote file
		this.efsFile = efsFile;
	    this.efsFile.send(new EFSFileWOpen(file, this.efsFile.getEFSPath()),
			this.wopen);

		// Init some stuff
		this.entriesComplete = 0;
		this.logicalLen = 0;

		this.pos = 0;
		// csumBuf is reused for every digest, so a returned checksum is overwritten by the next
		// getDigest().
		Arrays.fill(this.csumBuf, (byte)0);
		// The key comes from the handler only on first use. Later files on this object continue
		// the same cipher state.
		if (!this.cipher.isInitialized()) {
			this.cipher.init(IxrabexCipher.ENCRYPT_MODE,
				this.handler.getKey(), IxrabexCipher.DEFAULT_IV);
		}
	}

	// Send chunk to server in one entry
	private void sendData(byte[] b, int start, int len, boolean createDigest)
		throws IOException {
		int sndlen = 0;
		// Calc MD5 only if doing multiple blocks
		if (this.wopen.entryCount > 1 && createDigest)
			this.md5.update(b,start,len);

		// Set data to compress
		this.def.setInput(b, start, len);

		// Add to stats
		this.logicalLen += len;

		int rawlen;
		// If deflate fills defbuf completely, more output may be pending, so the loop runs again.
		do {
			// Get data
			if ((rawlen = this.def.deflate(this.defbuf)) > 0) {
				// Encrypt and colelct the encrypted data
				sndlen = this.cipher.update(this.encbuf, 0, this.defbuf, 0, rawlen);
			}

			// Flush data
			if (this.pos + sndlen > this.bufferSize) {
				flush(sndlen);
			} else {
				write(this.encbuf, 0, sndlen);
			}

		} while (rawlen == this.defbuf.length);
	}

	/**
	 * Sends the pending chunk topped up to exactly bufferSize, then whole chunks, and keeps the
	 * rest buffered. Example: bufferSize 16384, pos 10000, sndlen 30000: 6384 bytes complete the
	 * first chunk, the next 16384 bytes go as a second chunk, and 7232 bytes stay in sndbuf.
	 */
	private void flush(int sndlen) throws IOException {
		// Number of bytes remaining to be sent
		int rem;
		// Offset into buffer
		int boff = 0;

		// Flush pending contents
		rem = this.bufferSize - this.pos;

		write(this.encbuf, boff, rem);
	    flush();
		boff += rem;
		sndlen -= rem;

		// Flush one data buffer of data at a time
		while (sndlen > this.bufferSize) {
			write(this.encbuf, boff, this.bufferSize);
			flush();
			boff += this.bufferSize;
			sndlen -= this.bufferSize;
		}

		// Copy remaining data to buffer
		rem = sndlen;
		write(this.encbuf, boff, rem);
	}

	private void write(byte[] b, int off, int len) {
		if (len > 0) {
			// Copy data to buffer
			System.arraycopy(b, off, this.sndbuf, this.pos, len);
			this.pos += len;
		}
	}

	/**
	 * Request type 0 carries one data chunk. Empty buffers are never sent.
	 */
	private void flush() throws IOException {
		// Anything to send?
		if (this.pos > 0) {
			// Send chunk
			this.request.setParams(this.wopen.key, 0,
				this.sndbuf, 0, this.pos);
			this.handler.transferMark();
			// Blocking call
			this.efsFile.send(this.request, this.response);

			// Notify handler
			this.handler.transferred(this.logicalLen, this.pos);

			this.pos = 0;
			this.logicalLen = 0;
		}
	}

	/**
	 * Request type 1 asks whether the entry matches. The server's error 17 means "up to date"; any
	 * other error propagates.
	 */
	private boolean isUp2date(byte[] csum) throws EFSException {
		// See if we can continue to next entry/trans
		this.request.setParams(this.wopen.key, 1, csum,0,
			csum==null ? 0 : 16);
		try {
		    this.efsFile.send(this.request, this.response);
		    return false;
		}
		catch (EFSException ex) {
		    // Error 17 means the entry is already up to date
		    if (ex.getErrorID() == 17) {
				return true;
			}
			throw ex;
		}
	}

	// Seek to entry start
	private void seek() {
		try {
			// The long cast keeps large offsets from overflowing int. Seek failures are ignored.
			this.in.seek((long) this.entriesComplete * this.wopen.entrySize);
		} catch (Exception ex) {
		}
	}

	// Get resulting digest
	private byte[] getDigest() {
		try {
			// MessageDigest.digest also resets md5, ready for the next entry.
			this.md5.digest(this.csumBuf,0,16);
		}
		catch (DigestException ex) { }
		return this.csumBuf;
	}

	// Create MD5 digest
	private void createMD5() {
		try {
			// If MD5 is unavailable, md5 stays null.
			this.md5 = MessageDigest.getInstance("MD5");
		}
		catch (Exception ex) { }
	}
}
