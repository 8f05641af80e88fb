package com.ixrabex.crypto;

import com.ixrabex.Native;
import com.ixrabex.util.Utility;

import java.security.InvalidParameterException;

/**
 * 	Ixrabex OpenSSL C Crypto Library Wrapper
 *
 */
public final class OpenSSLCipher
	extends IxrabexCipher
{
	/**
	 * Native context owned by this instance. It is created in the constructor and freed only in
	 * finalize; init and doFinal reuse it.
	 */
	private long ctxPtr;

	/*
		work buffer is used in small update/final methods to generate
		work arrays
	*/
	private byte workBuf[];

	/**
	 * Creates a cipher with the default ixrabex ciphertype AES256
	 *
	 */
	public OpenSSLCipher()
	{
		// AES256 gives a 16-byte block and a 32-byte key.
		this(IxrabexCipher.AES256);
	}

	/**
	 * Creates an OpenSSLCipher object with ixrabex ciphertype of type
	 * specified by the 'algorithm' parameter. Every instance of OpenSSLCipher
	 * makes a call to CIPHERcreate to get a native cipher context.
	 *
	 */
	public OpenSSLCipher(int algorithm)
	{
		super(algorithm);

		/*
			allocate a pointer to the native cipher context
		*/
		this.ctxPtr = Native.CIPHERcreate();

		/*
			work/out buffer only needs to be blocksize but we shouldnt be
				producing too much memory waste, thus keeping this buffer
				really small will not cause low memory problems
		*/
		this.workBuf = new byte[1024];
	}

	/**
	 * A cipher must be initialized before it can be used to decrypt
	 * or encrypt. A null key or iv is replaced by random bytes.
	 *
	 */
	public void init(int mode, byte[] key, byte[] iv, int algorithmType)
		throws InvalidParameterException
	{
		// Only ENCRYPT_MODE (1) and DECRYPT_MODE (0) are accepted.
		if(mode != IxrabexCipher.ENCRYPT_MODE && mode != IxrabexCipher.DECRYPT_MODE )
		{
			throw new InvalidParameterException("Invalid operation mode");
		}

		/*
			update cipher algorithm for the openssl cipher blocksize/ks update
		*/
		if(this.algorithm != algorithmType)
		{
			// Must run before generateKeyIV, because the key and iv are sized from the keySize set
			// here.
			setAlgorithm(algorithmType);
		}

		/*
			initialize/update key, iv for this cipher
		*/
		this.generateKeyIV(key,iv);

		/*
			initialize cipher context native structure
		*/
		Native.CIPHERinit(this.ctxPtr,this.algorithm,this.key,this.iv,mode);

		// Set only after the native init returns, so doFinal re-inits with the mode that actually
		// took effect.
		this.mode = mode;
		this.initialized = true;
	}

	/**
	 * Updates an OpenSSLCipher to encrypt or decrypt specified data.
	 * A cipher must be in the initialized state
	 *
	 */
	public int update(byte[] out,int outOff, byte[] in, int inOff,int len)
		throws IllegalStateException
	{
		this.initCheck();

		/*
			if a byte[] is requested of 0 length, we shouldnt waste
				any of our resources processing
		*/
		if( len == 0 )
		{
			// Answered after initCheck, so an uninitialized cipher still throws even for zero
			// bytes.
			return 0;
		}

		return Native.CIPHERupdate(this.ctxPtr,out,outOff,in,inOff,len);
	}

	/**
	 * Updates an OpenSSLCipher to encrypt or decrypt specified data.
	 * The work buffer is resized to a multiple of the blocksize large
	 * enough for the update. The update works in the lifespan
	 * of the cipher object and no rollback mechanisms are provided.
	  *
	 */
	public byte[] update(byte[] in, int inOff, int len)
		throws IllegalStateException
	{
		/*
			if a byte[] is requested of 0 length, we shouldnt waste
				any of our resources processing
		*/
		if( len == 0 )
		{
			// This path skips initCheck, so a zero-length call returns null even when the cipher
			// is not initialized.
			return null;
		}
		
		/*
			cipher buffers will be sized at certain size dictated by multiples of
				the blocksize this cipher uses.
		*/
		int bufLen = (int)Utility.toMultOf(len,this.blockSize);

		/*
			update workbuffer to ensure that any data used in the cipher
				update method is safe and is not overflowing its bounds
		*/
		if(this.workBuf.length < bufLen )
			this.workBuf = new byte[bufLen];

		int ret = 0;
		// Zero output returns null instead of an empty array; callers such as
		// IxrabexCipherOutputStream rely on the null.
		if((ret=this.update(this.workBuf,0,in,inOff,len)) == 0)
		{
			return null;
		}

		/*
			some cipher methods produce less data then initialized worked buffer
				array creates, thus a correct buffer array is created and
				returned
		*/
		byte[] out = new byte[ret];
		System.arraycopy(this.workBuf,0,out,0,ret);

		return out;
	}

	/**
	 * Returns the final buffered bytes for an OpenSSLCipher
	 *
	 */
	public final byte[] doFinal()
		throws IllegalStateException
	{
		int len = 0;
		if((len=this.doFinal(this.workBuf,0)) == 0)
		{
			return null;
		}
		/*
			some cipher methods produce less data then initialized worked buffer
				array creates, thus a correct buffer array is created and
				returned
		*/
		byte[] out = new byte[len];
		System.arraycopy(this.workBuf,0,out,0,len);

		return out;
	}

	/**
	 * Updates and returns the final buffered bytes
	 * for an OpenSSLCipher based off of the specified input data
	 *
	 */
	public final byte[] doFinal(byte[] in, int off, int len)
		throws IllegalStateException
	{
		// Null or empty input returns null without calling final. Bytes buffered by earlier
		// updates stay in the cipher, and it is not re-initialized.
		if(in == null || len == 0 )
		{
			return null;
		}

		/*
			work buffer must hold the update output plus the final padded block
		*/
		int bufLen = (int)Utility.toMultOf(len,this.blockSize) + this.blockSize;
		if(this.workBuf.length < bufLen )
			this.workBuf = new byte[bufLen];

		int uplen = this.update(this.workBuf,0,in,off,len);

		// The final bytes go directly after the update output, so the buffer holds one contiguous
		// result of uplen + fnlen bytes.
		int fnlen = this.doFinal(this.workBuf,uplen);
		if((uplen+fnlen) == 0)
		{
			return null;
		}

		byte[] out = new byte[uplen+fnlen];
		System.arraycopy(this.workBuf,0,out,0,uplen+fnlen);

		return out;
	}

	/**
	 * Produces the final buffer of bytes that may be left in the OpenSSLCipher.
	 * The cipher is then re-initialized with the same key/iv so it can
	 * be used again.
	 *
	 */
	public final int doFinal(byte[] buf, int off)
		throws IllegalStateException
	{
		this.initCheck();

		int ret = 0;
		ret = Native.CIPHERfinal(this.ctxPtr,buf,off);

		/*
			call native init method, to retype the cipher with the same
			key/iv data will will in-essence reset the cipher to the state
			directly after the regular init method is called. this state
			is used in the scenario of the cipherupdate sequences being
			stopped and the final method being done to allow the cipher's
			buffer to be sent to the client and the cipher state to be
			reverted back to the original initialized state so subsequent
			changes are made to the cipher in update calls ONLY
		*/
		Native.CIPHERinit(this.ctxPtr,this.algorithm,this.key,this.iv,this.mode);

		return ret;
	}

	/**
	 * This is the only place the native context is released.
	 */
	public void finalize()
		throws Throwable
	{
		/*
			free cipher context structure
		*/
		Native.CIPHERfree(this.ctxPtr);
		super.finalize();
	}

	/**
	 * 	Updates the current algorithm and its name, blocksize and keysize
	 * specs. The key/iv attributes are left untouched.
	 *
	 */
	protected void setAlgorithm(int algorithm)
	{
		// The superclass checks the id first, so the algSpecs lookup below cannot go out of range.
		super.setAlgorithm(algorithm);
		/*
			reflect back the new algorithm type and update blocksize specs, but
			we should note that data buffers are being recycled. we cannot clear
			out data. we need to at least return the last used keys. forcing the
			user to grab their/this key whenever some new trivial cipher method
			is invoked is ridiculous and thus data can stick around until
			garbage collection is invoked
		 */
		AlgorithmSpec algSpec = algSpecs[this.algorithm];
		this.name = algSpec.getName();
		this.blockSize = algSpec.getBlockSize();
		this.keySize = algSpec.getKeySize();
	}

	private void generateKeyIV(byte[] key, byte[] iv)
	{
		/*
			random key if param is null, otherwise fitted to the size
				requested by cipher
		*/
		this.key = normalizeBytes(key,this.keySize);

		/**
			if the algorithm does not utilze an iv then we should not
			need to include any random bytes for the unecessary iv.
		*/
		this.iv = normalizeBytes(iv,this.keySize == 0 ? 0 : DEFAULT_IV.length);
	}

	/**
	 * Returns a buffer of the requested size: random bytes for null
	 * input, otherwise the input trimmed or zero padded.
	 *
	 */
	private static byte[] normalizeBytes(byte[] daBytes, int requestedSize)
	{
		byte[] tmp = null;
		// A size of 0 always yields an empty array, even when bytes were supplied.
		if( requestedSize == 0 )
			return new byte[0];

		/*
			null buffer requires new creation,
				and we must request random data for each new key
		*/
		if(daBytes == null )
		{
			return com.ixrabex.crypto.Rand.get(requestedSize);
		}
		else
		{
			if(daBytes.length == requestedSize)
			{
				// An exact-length array is returned as is, not copied, so the cipher keeps the
				// caller's array.
				return daBytes;
			}
		}
		tmp = new byte[requestedSize];

		/*
			src and arg buffer does not match in size. we then need to either
				arraycopy the max contents or leave the rest zero filled
		*/
		System.arraycopy(daBytes,0,tmp,0,daBytes.length > requestedSize ? requestedSize: daBytes.length);

		return tmp;
	}
}
