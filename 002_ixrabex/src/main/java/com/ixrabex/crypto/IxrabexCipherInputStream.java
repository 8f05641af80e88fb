/*
 * Runs data read from the wrapped stream through an IxrabexCipher: input is pulled into readBuf,
 * passed to the cipher's update, and the output is served from plainBuf, whose unread region runs
 * from bufpos to buflen. When the wrapped stream ends, doFinal is called once to collect the
 * cipher's last bytes, and EOF records that this has happened.
 */
package com.ixrabex.crypto;

import com.ixrabex.util.Utility;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class IxrabexCipherInputStream extends FilterInputStream {
	
	private static final int DEFAULT_BUFSIZE = 4096;
	
	private IxrabexCipher c;
	private byte[] readBuf;
	private byte[] plainBuf;
	private int buflen, bufpos;
	/**
	 * True once doFinal has run at end of input; after that an empty buffer means the stream is
	 * finished.
	 */
	private boolean EOF;

	public IxrabexCipherInputStream(InputStream is, IxrabexCipher c) {
		this(is,c,DEFAULT_BUFSIZE);
	}
	
	public IxrabexCipherInputStream(InputStream is, IxrabexCipher c, int bufsize) {
		super(is);
		if(c==null) throw new NullPointerException("cipher cannot be null");
		// Both buffers share this size, derived by Utility.toMultOf from the requested size and
		// the cipher block size.
		bufsize = (int)Utility.toMultOf(bufsize, c.getBlockSize());
		readBuf = new byte[bufsize];
		plainBuf = new byte[bufsize];
		EOF = false;
		buflen=0;
		bufpos=0;
		this.c = c;
	}
	
	public int read() throws IOException {
		if(bufpos>=buflen) {
			byte[] tmp = new byte[1];
			if(read(tmp,0,1)==-1) return -1;
			else return tmp[0]&0xFF;
		} else return plainBuf[bufpos++] & 0xFF;
	}
	
	public int read(byte[] b) throws IOException {
		return read(b,0,b.length);
	}

	public int read(byte[] b, int off, int len) throws IOException {
		int bytesToDo = len, bytesDone=0, bytesRead;
		while(bytesToDo > 0) {
			if((buflen-bufpos)<=0) { //Need more crypted data
				// Reads one block less than the buffer holds, leaving a block of room in the
				// equally sized plainBuf for cipher output longer than its input.
				bytesRead=in.read(readBuf,0,readBuf.length-c.getBlockSize());
				bufpos=0;buflen=0;
				if(bytesRead==-1) { //Stream finished
					if(EOF) { //cipher already finished
						return ((bytesDone>0)?bytesDone:-1);
					} else { //finish cipher
						EOF=true;
						int nbytes = c.doFinal(plainBuf,bufpos);
						if(nbytes==0) return ((bytesDone>0)?bytesDone:-1);
						else buflen+=nbytes;
					}
				} else { //decrypt what was read
					bytesRead = c.update(plainBuf,bufpos,readBuf,0,bytesRead);
					buflen+=bytesRead;
				}
			} else { //Data available, fill out output buffer as much as possible
				int n = Math.min((buflen-bufpos),bytesToDo);
				System.arraycopy(plainBuf,bufpos,b,off,n);
				bytesDone+=n;
				// If the request is met, the rest of plainBuf stays buffered for the next read;
				// otherwise the buffer was used up and is reset before refilling.
				if(n==bytesToDo) {
					bufpos+=n;return bytesDone;
				} else {
					off+=n;
					bytesToDo-=n;
					buflen=0;bufpos=0;
				}
			}
		}
		return bytesDone;
	}

	/**
	 * Only already buffered output is skipped; for example buflen 10 and bufpos 4 make skip(100)
	 * return 6, and a negative n returns 0.
	 */
	public long skip(long n) throws IOException {
		int remain = buflen-bufpos;
		if(n>remain) n = remain;
		if(n<0) n = 0;
		bufpos+=n;
		return n;
	}

	public int available() throws IOException {
		return (buflen-bufpos); //not including ones in in stream.
	}

	public void close() throws IOException {
		in.close();
		// Runs doFinal when end of input was never reached, discarding its output, so the cipher
		// is not left partway through.
		if(!EOF) c.doFinal();
		buflen=0;bufpos=0;
	}

	public boolean markSupported() {
		return false;
	}

}
