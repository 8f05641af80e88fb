package com.ixrabex.crypto;

import com.ixrabex.util.Utility;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decrypts as it reads: plainBuf from bufpos up to buflen holds decrypted bytes not yet returned,
 * and a new chunk is read and run through the cipher once that range is empty.
 */
public class IxrabexCipherInputStream
	extends FilterInputStream
{

	/*
		guarantee that we have a default buffer size, used if no
			buffsize is specified and we don't need controll of it 
	*/
	private static final int DEFAULT_BUFSIZE = 4096;

	private byte[] readBuf;
	private boolean EOF;
	private byte[] plainBuf;
	private int bufpos;
	private int buflen;

	private IxrabexCipher cipher;

	/**
	 * Constructs an IxrabexCipherInputStream from an inputstream,
	 * IxrabexCipher and defaults the buffersize to DEFAULT_BUFSIZE
	 * of 4096 bytes
	 *
	 */
	public IxrabexCipherInputStream(InputStream is,IxrabexCipher cipher)
		throws NullPointerException
	{
		this(is,cipher,DEFAULT_BUFSIZE);
	}

	/**
	 * Constructs an IxrabexCipherInputStream from an inputstream and
	 * IxrabexCipher object.
	 *
	 */
	public IxrabexCipherInputStream(InputStream is,IxrabexCipher cipher,int buffsize)
		throws NullPointerException
	{
		super(is);
		if( null==cipher )
		{
			throw new NullPointerException("cipher cannot be null");
		}
		
		/*
			assign controlled cipher block size to buffer sizes
		*/
		buffsize = (int)Utility.toMultOf(buffsize,cipher.getBlockSize());

		this.readBuf = new byte[buffsize];
		this.plainBuf = new byte[buffsize];
		this.EOF = false;
		
		/*
			zero out buffer range by default
		*/
		this.buflen = 0;
		this.bufpos = 0;

		this.cipher = cipher;
	}

	/**
	 * Reads a byte from the decrypted stream. If no bytes
	 * have been decrypted the method will attept to crypt
	 * some bytes from the underlying stream
	 *
	 */
	public int read()
		throws IOException
	{
		if(this.bufpos >= this.buflen )
		{
			byte[] tmp = new byte[1];
			if( this.read(tmp,0,1) == -1 )
			{
				return -1;
			}
			return tmp[0]&0xff;
		}
		return this.plainBuf[this.bufpos++]&0xff;
	}

	/**
	 * Reads a byte[] from the decrypted stream. Each call to this
	 * method is analogous to the read(byte[],0,b.length).
	 *
	 */
	public int read(byte[] b)
		throws IOException
	{	
		return this.read(b,0,b.length);
	}

	/**
	 * Reads, a specified amount of bytes 'len' into 'b' starting 
	 * at some requested offset.
	 * EOF is maintained in the reading of bytes, if the end of
	 * the current stream can no longer reliably output contents.
	 *
	 */
	public int read(byte[] b,int off,int len)
		throws IOException
	{
		int ret = 0;
		int remain = len;
		// -1 is returned only when nothing was copied in this call, as InputStream expects.
		int texErr = -1;
		int size = texErr;

		while(remain>0)
		{
			if((size=(this.buflen-this.bufpos))<=0)
			{
				/*
					read data from underlying input stream and update
					offset to maintain an internal rotating stream buffer
					while also asserting an open ended amount of decryption
					operations through the cipher (once per read chunk)
				*/
				if( (size=this.in.read(this.readBuf,0,this.readBuf.length-this.cipher.getBlockSize())) == -1 )
				{
					this.bufpos = this.buflen = 0;
					/*
						flag and check for EOF to ensure final is not doubly
						called and thus performed ex: CLOSED CIPHER EXCEPTIONS
					*/
					if(this.EOF)
					{
						return ret>0 ? ret : texErr;
					}
					else
					{
						this.EOF = true;						
						if( (size=this.cipher.doFinal(this.plainBuf,this.bufpos)) == 0 )
						{
							return ret>0 ? ret : texErr;
						}						
						this.buflen = size;
					}
				}
				else
				{
					this.bufpos = 0;
					// update may return 0 while it holds back a partial block; the loop then reads
					// again.
					this.buflen = this.cipher.update(this.plainBuf,this.bufpos,this.readBuf,0,size);	
				}				
			}
			else
			{
				size = Math.min(size,remain);
				System.arraycopy(this.plainBuf,this.bufpos,b,off,size);
				ret += size;
				
				// Request met, so the remaining bytes stay for the next call; otherwise the whole
				// buffer was drained.
				if(size == remain )
				{
					this.bufpos += size;
					break;
				}
				else
				{
					off += size;
					remain -= size;					
					this.bufpos = this.buflen = 0;	
				}
			}			
		}
		return ret;
	}

	/**
	 * Skips specified amount of bytes into the decrypted input stream.
	 * Any successfully skipped positions are reutrned.
	 *
	 */
	public long skip(long ret)
		throws IOException
	{
		// Skips only within already decrypted bytes and never reads from the stream, so it can
		// return 0 before the end.
		int remain = this.buflen - this.bufpos;
		if( ret > remain )
			ret = remain;
		if( ret < 0L )
			return 0L;
		this.bufpos += (int)ret;
		return ret;
	}

	/**
	 * Estimates the amount of plain bytes available before
	 * successive update calls to the cipher must be preformed
	 *
	 */
	public int available()
		throws IOException
	{
		return this.buflen - this.bufpos;
	}

	/**
	 * Closes the CipherInputStream
	 *
	 */
	public void close()
		throws IOException
	{
		this.in.close();

		// Finishes the cipher unless doFinal already ran at end of stream.
		if( !this.EOF )
			this.cipher.doFinal();
		
		this.bufpos = this.buflen = 0;
	}

	public boolean markSupported()
	{
		/*
			mark not supported on cipherstream
		*/
		return false;
	}
}
