/*
 * Runs bytes through an IxrabexCipher on their way to the wrapped stream: each write passes the
 * data to update and forwards whatever output comes back, and close calls doFinal so the cipher's
 * last bytes are written before the stream closes.
 */
package com.ixrabex.crypto;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class IxrabexCipherOutputStream extends FilterOutputStream {
	private IxrabexCipher c;
	private byte[] tmpbyte;
	private byte[] wrbuf;
	public IxrabexCipherOutputStream(OutputStream o, IxrabexCipher c) {
		super(o);
		if(c==null)throw new NullPointerException("cipher cannot be null");
		tmpbyte = new byte[1];
		this.c=c;
	}

	public void write(int b) throws IOException {
		tmpbyte[0] = (byte)b;
		wrbuf = c.update(tmpbyte,0,1);
		// update returns null when it produced no output, in which case nothing is written.
		if(wrbuf!=null){ out.write(wrbuf);wrbuf=null; }
	}

	public void write(byte[] b) throws IOException {
		write(b,0,b.length);
	}
	
	public void write(byte[] b, int off, int len) throws IOException {
		wrbuf = c.update(b,off,len);
		if(wrbuf!=null){ out.write(wrbuf);wrbuf=null; }
	}

	public void flush() throws IOException {
		if(wrbuf!=null){ out.write(wrbuf);wrbuf=null; }
		out.flush();
	}

	public void close() throws IOException {
		// The doFinal output is parked in wrbuf so flush writes it; the finally block closes the
		// wrapped stream even if that write throws.
		wrbuf = c.doFinal();
		try{ flush(); }
		finally{ out.close(); }
	}	
	
}
