/*
 * Wraps a native RSA public key loaded from a PEM file, forwards encryption calls to the native
 * layer and frees the key pointer in finalize.
 */
package com.ixrabex.crypto;

import com.ixrabex.Native;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class RSAPublicKey { 
	public static final int OUTSIZE = 256;
	public static final int MAX_INSIZE = 215;
	private final long rsaptr;
	
	public RSAPublicKey(File pemfile) throws IOException {
		rsaptr = Native.RSAPUBLICKEYcreate(pemfile.getCanonicalPath());
	}
	
	public RSAPublicKey(byte[] pem) throws IOException {
		// The native loader takes a path, so the PEM bytes are first written to a temp file that
		// is deleted once loading returns.
		File tmpfile = File.createTempFile("pem",".pem");
		FileOutputStream fos = new FileOutputStream(tmpfile);
		fos.write(pem);
		fos.flush();
		fos.close();
		rsaptr = Native.RSAPUBLICKEYcreate(tmpfile.getCanonicalPath());
		tmpfile.delete(); //Remove temp file
	}

	public final int encrypt(final byte[] from, 
							  final byte[] to,
							  final int flen) {
		return Native.RSAPUBLICKEYencrypt(rsaptr,from,0,to,flen);
	}

	public final int encrypt(final byte[] from,
							 final int from_offset, 
							 final byte[] to, 
							 final int flen) {
		// Longer lengths are capped at MAX_INSIZE, so flen 300 is passed on as 215.
		return Native.RSAPUBLICKEYencrypt(rsaptr,from,from_offset,to,Math.min(flen,MAX_INSIZE));
	}	
	
	public void finalize() throws Throwable {
		Native.RSAPUBLICKEYfree(rsaptr);
		super.finalize();
	}
}
