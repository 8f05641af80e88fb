package com.ixrabex.crypto;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Each write passes its bytes through cipher.update and writes whatever comes back at once. Bytes
 * the cipher holds back reach the stream only at close, through doFinal.
 */
public class IxrabexCipherOutputStream
	extends FilterOutputStream
{

	private IxrabexCipher cipher;

	/**
	 * tmpbyte is reused by every write(int) call, so one stream must not be written from several
	 * threads at once.
	 */
	private byte[] tmpbyte;
	private byte[] wrbuf;

	/**
	 * Creates an IxrabexCipherOutputStream to a specified OutputStream.
	 *
	 */
	public IxrabexCipherOutputStream(OutputStream os,IxrabexCipher cipher)
		throws NullPointerException
	{
		super(os);
		if( null == cipher )
		{
			throw new NullPointerException("cipher cannot be null");
		}

		/*
			re-used every time write(int) is called, thus it does not need to
				be created with a size parameter, it will be taken care of each
				time write(int) is invoked. this maintains efficiency in the
				write method.
		*/
		this.tmpbyte = new byte[1];
		this.cipher = cipher;
	}

	/**
	 * Writes the specified byte to the encrypted output stream.
	 * The tmp byte array is updated and the result of the update to the
	 * cipher is made. If the result is not null it is written to the
	 * underlying output stream.\n\n
	 * Be cautious of using this method to do your ciphering, it seems
	 * easy, but in fact carries lots of overhead with all the objects and
	 * calls it is abstracting to get the operation done.
	 *
	 */
	public void write(int in)
		throws IOException
	{
		this.tmpbyte[0] = (byte)in;

		// A null result means the cipher produced no output yet, for example while it holds back a
		// partial block; nothing is written then.
		if((this.wrbuf = this.cipher.update(this.tmpbyte,0,1)) != null)
		{
			this.out.write(this.wrbuf);
			this.wrbuf = null;
		}
	}

	/**
	 * Writes 'b.length' amount of bytes to the encrypted output stream.
	 *
	 */
	public void write(byte[] b)
		throws IOException
	{
		// A null array throws NullPointerException here.
		this.write(b,0,b.length);
	}

	/**
	 * Writes data that will be encrypted by the initialized cipher.
	 * Any data in the input array is delivered to the cipher and the
	 * update results are written out if they are not null.
	 *
	 */
	public void write(byte[] b,int off,int len)
		throws IOException
	{
		if((this.wrbuf = this.cipher.update(b,off,len)) != null )
		{
			this.out.write(this.wrbuf);
			this.wrbuf = null;
		}
	}

	/**
	 * Flushes any updates to the output stream and if certain bytes
	 * have been recently obtained they are written to the output stream
	 *
	 */
	public void flush()
		throws IOException
	{
		// Outside close, wrbuf is always null here, because every write clears it after writing.
		if( this.wrbuf != null )
		{			
			this.out.write(this.wrbuf);
			this.wrbuf = null;
		}
		this.out.flush();
	}

	/**
	 * Closes an encryptoutputstream and writes the final bytes
	 * produced from the cipher to the underlying output stream.
	 * The underlying stream is closed even when the flush fails.
	 *
	 */
	public void close()
		throws IOException
	{
		// The doFinal output is parked in wrbuf so the flush below writes it before the stream
		// closes.
		this.wrbuf = this.cipher.doFinal();
		try
		{
			this.flush();
		}
		finally
		{
			// Runs even if flush throws, so the underlying stream is always closed once doFinal
			// has returned.
			this.out.close();
		}
	}
}
