package com.ixrabex.crypto;

import com.ixrabex.Native;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class RSAPublicKey
{
	public static final int OUTSIZE = 256;

	/**
	 * Maximum input size sent to the native encrypt method
	 *
	 */
	public static final int MAX_INSIZE = 215;

	/**
	 * Native key handle, freed in finalize; not valid after that.
	 */
	private final long rsaPtr;

	/**
	 * Inititializes an RSAPublicKey Object with a path specifying
	 * a PEM formatted ASCII RSA Key.
	 *
	 */
	public RSAPublicKey(File f)
		throws IOException
	{
		this.rsaPtr = Native.RSAPUBLICKEYcreate(f.getCanonicalPath());
	}

	public RSAPublicKey(byte[] pemData)
		throws IOException
	{
		// The native create call takes only a path, so the PEM bytes go through a temporary file.
		final File f = File.createTempFile("pem",".pem");
		final FileOutputStream fos = new FileOutputStream(f);
		
		fos.write(pemData);
		fos.flush();
		fos.close();
		
		this.rsaPtr = Native.RSAPUBLICKEYcreate(f.getCanonicalPath());
		
		/*
			attempt to delete the file, the native side only
			accepts a file path
		*/
		f.delete();
	}


	/**
	 * Encrypts the data present in input of outLen length and
	 * stores it in the output array.
	 *
	 */
	public final int encrypt(byte[] input,byte[] output, int outLen)
	{
		return Native.RSAPUBLICKEYencrypt(this.rsaPtr,input,0,output,outLen);
	}

	public final int encrypt(byte[] input,int inOff,byte[] output, int outLen)
	{
		// The length is capped at MAX_INSIZE, so at most 215 bytes are encrypted per call.
		return Native.RSAPUBLICKEYencrypt(this.rsaPtr,input,inOff,output,Math.min(outLen,MAX_INSIZE));
	}

	public void finalize()
		throws Throwable
	{
		Native.RSAPUBLICKEYfree(this.rsaPtr);
		super.finalize();
	}

}
