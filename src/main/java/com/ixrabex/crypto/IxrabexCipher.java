package com.ixrabex.crypto;

import java.security.InvalidParameterException;

/**
 * 	\brief	This class is best used for decryption and encryption of data, that
 *			requires the performance of what one could consider a 'mac' algorithm
 *			that utilizes a pre-shared key. Some key exchange methods, that negiotate
 *         a shared-key between parties can utilize this class such as
 *			Diffie-Hellman. There is no support in this class for asymetric
 *			keys (public / private) only one key can be utilized in this class.
 *			Even though each algorithm has its own preferences to an IV size etc,
 *			a general mechanism could be used to auto-resize the key/iv by
 *			referencing the predefined AlgorithmSpec associated with each
 *			algorithm and conforming their data to fit the specific needs of each
 *			algorithm that must be used to ensure the key does not become invalid
 *			or cause a Security option to be thrown.\n\n
 *			DEFAULT_IV - a default 0 filled iv to easily be used in
 *                    cipher inits.
 *			algSpecs[] - an array of AlgorithmSpec objects that mirror the
 *                       int values of the algorithm types\n\n
 *			NULL - simply outputs unmodified input directly to output buffer
 *			     - algorithm specs still respected
 *			BLOWFISH - blowfish cipher
 *			AES128 - 128bit key aes-r-j cipher
 *			AES256 - 256bit key aes-r-j cipher
 *			TRIPLEDES - triple des key length
 *			RC4 - rc4 algorithm
 *			IDEA - IDEA cipher algorithm\n\n
 *			ENCRYPT_MODE - key mode used to perform encryption operation
 *			DECRYPT_MODE - key mode used to perform decryption operation
 *
 */
public abstract class IxrabexCipher
{

	/**
	 * Each id is also the index of its entry in algSpecs, e.g. AES256 = 3 selects "AES (Rijndael)
	 * 256". The order of these constants and of the array must stay in step.
	 */
	public static final int NULL = 0;
	public static final int BLOWFISH = 1;
	public static final int AES128 = 2;
	public static final int AES256 = 3;
	public static final int TRIPLEDES = 4;
	public static final int RC4 = 5;
	public static final int IDEA = 6;

	/**
	 * Upper bound used by algcheck. Adding an algorithm means a new constant, a new algSpecs entry
	 * at that index, and moving this bound.
	 */
	public static final int MAX_ALGORITHM = IDEA;

	/**
	 * These two values are the only modes OpenSSLCipher.init accepts, and they are passed straight
	 * to the native init.
	 */
	public static final int ENCRYPT_MODE = 1;
	public static final int DECRYPT_MODE = 0;

	/*
		if your looking to increase the number of algorithms this object
		supports, by modifying this array. Change the static int to support
		altered algorithm count (currently supports NULL,BLOW,AES*2,DES,RC4,IDEA
	 */
	protected static final AlgorithmSpec algSpecs[] = {new AlgorithmSpec("NULL", 1, 0), new AlgorithmSpec("Blowfish 128", 8, 16), new AlgorithmSpec("AES (Rijndael) 128", 16, 16), new AlgorithmSpec("AES (Rijndael) 256", 16, 32), new AlgorithmSpec("Triple DES 168", 8, 21), new AlgorithmSpec("RC4 128", 1, 16), new AlgorithmSpec("IDEA 128", 8, 16)};

	/*
		default 0 filled 16byte iv
	 */
	public static final byte DEFAULT_IV[] = new byte[16];

	/**
	 * Stays false until a subclass init completes; initCheck throws IllegalStateException while it
	 * is false.
	 */
	protected boolean initialized;
	protected int mode;
	protected byte[] key;
	protected byte[] iv;

	/*
		algorithm type and spec details
	 */
	protected String name;
	/**
	 * Always within 0..MAX_ALGORITHM, because it is only assigned after algcheck passes.
	 */
	protected int algorithm;
	/**
	 * The base class never sets blockSize, keySize or name; a subclass setAlgorithm must fill them
	 * from algSpecs.
	 */
	protected int blockSize;
	protected int keySize;

	/**
	 * setAlgorithm is overridable and runs here, before subclass field initializers. An override
	 * may only touch fields declared in this class.
	 */
	protected IxrabexCipher(int algorithm)
	{
		this.initialized = false;
		setAlgorithm(algorithm);
	}

	/**
	 *	Allows the caller to initialize the cipher in ENCRYPT_MODE or DECRYPT_MODE
	 * for the initialized algorithm. A default key must be initialized in this
	 * method
	 *
	 */
	public void init(int mode)
		throws InvalidParameterException
	{
		// A null key is left to the subclass. OpenSSLCipher replaces it with random bytes, so the
		// key must be read back with getKey to decrypt later.
		init(mode, null);
	}

	/**
	 *	Allows the caller to initialize the cipher using their own key and still
	 * remain in the currently initialized/set algorithm type
	 *
	 */
	public void init(int mode, byte[] key)
		throws InvalidParameterException
	{
		init(mode, key, null);
	}

	/**
	 *	Allows the caller to init the cipher with a specific key and iv data.
	 * If the key size exceeds the requested algorithms key buffer the
	 * supplied key is trimmed instead of throwing expensive exceptions.
	 * \warning	the key and iv is not cloned in this method, so you had better
	 * 				be sure to make copies of your data before you init
	 *
	 */
	public void init(int mode, byte[] key, byte[] iv)
		throws InvalidParameterException
	{
		// Keeps the current algorithm, so only the key, iv and mode change.
		init(mode, key, iv, this.algorithm);
	}

	/**
	 *	Initialize the same instance of the cipher with new algorithmic data.
	 * Will not blindly assume your algorithm is usable
	 *
	 */
	public abstract void init(int mode, byte[] key, byte[] iv, int algorithmType)
		throws InvalidParameterException;

	/**
	 * Updates the cipher object with an array of bytes present in
	 * the input array. The bytes resulting from this operation
	 * are returned to the caller. A null input returns null.
	 *
	 */
	public byte[] update(byte[] inp)
		throws IllegalStateException
	{
		/*
			test for data presence in the input buffer
		 */
		if (inp == null)
			return null;

		// An empty array passes size 0, which OpenSSLCipher answers with null without touching the
		// native context.
		return update(inp, 0, inp.length);
	}

	/**
	 *  Updates a cipher and outputs the encrypted/decrypted bytes
	 * into the specified output buffer
	 * \warning	It is assumed that the client closely monitors the
	 * 				cipher input and output buffers.
	 *
	 */
	public int update(byte[] out, byte[] inp)
		throws IllegalStateException
	{
		// inp must be non-null. out must have room from offset 0 for everything the cipher emits
		// for this input.
		return update(out, 0, inp, 0, inp.length);
	}

	/**
	 * Updates a cipher. This method should be used to chain updates
	 * to a cipher. As with other update methods, the return value of
	 * this method could differ from the specified size
	 *
	 */
	public int update(byte[] out, byte[] inp, int size)
		throws IllegalStateException
	{
		return update(out, 0, inp, 0, size);
	}

	/**
	 *	Updates a cipher with a specific input offset.
	 * \warning	arrays are not validated
	 *
	 */
	public abstract byte[] update(byte[] inp, int off, int size)
		throws IllegalStateException;

	/**
	 * Updates a cipher with specific input/output offsets.
	 * This method is excellent for communication update/final
	 * calls with cipherinstreams and outstreams, as the data still
	 * retains the correct offsets (processing at the same position
	 * in the data stream as the method is called across.)
	 *
	 */
	public abstract int update(byte[] out, int outOff, byte[] inp, int inpOff, int size)
		throws IllegalStateException;

	/**
	 * Returns the bytes that might still be waiting in the cipher.
	 *
	 */
	public abstract byte[] doFinal()
		throws IllegalStateException;

	/**
	 * Using the current lifespan of the cipher and the contents of
	 * the provided input array, the bytes that might still be waiting
	 * in the cipher are returned.
	 *
	 */
	public abstract byte[] doFinal(byte[] inp, int off, int size)
		throws IllegalStateException;

	/**
	 * Fill the final bytes of the cipher into the client output/work
	 * buffer, which the client pre-allocated with the knowledge of
	 * blocksize and amount of data the cipher was updated with
	 *
	 */
	public abstract int doFinal(byte[] buf, int off)
		throws IllegalStateException;

	public boolean isInitialized()
	{
		return this.initialized;
	}

	public int getAlgorithm()
	{
		return this.algorithm;
	}

	public String getAlgorithmName()
	{
		return this.name;
	}

	public int getBlockSize()
	{
		return this.blockSize;
	}

	public int getKeySize()
	{
		return this.keySize;
	}

	public byte[] getKey()
	{
		// Returns a copy, so changing the result does not alter the key held by the cipher. Null
		// stays null.
		return copyBytes(this.key);
	}

	public byte[] getIV()
	{
		return copyBytes(this.iv);
	}

	public String toString()
	{
		// Key and iv are left out of the text on purpose, so logging a cipher does not reveal
		// them.
		return "[id=" + this.algorithm + ",name=" + this.name + ",mode=" + this.mode + ",blockSize=" + this.blockSize + ",initialized=" + isInitialized() + "]";
	}

	protected void initCheck()
		throws IllegalStateException
	{
		/*
			default check to see if class has been initialized
		 */
		if (!isInitialized())
		{
			throw new IllegalStateException("Cipher not initialized");
		}
	}

	protected void setAlgorithm(int algorithm)
	{
		/*
			check for valid algorithm, throws illegal state exception
			when algorithm type in invalid
		 */
		algcheck(algorithm);

		this.algorithm = algorithm;
	}

	public static AlgorithmSpec getAlgorithmSpec(int algorithm)
	{
		// An unknown id throws IllegalStateException here, not IllegalArgumentException.
		algcheck(algorithm);
		/*
			an object conataining algorithm specs must be returned, as user is
			expecting to have a new copy to move off with and manipulate as they
			wish, like a java Cloneable object.
		 */
		return new AlgorithmSpec(algSpecs[algorithm]);
	}

	/*
		as reuse of array framework is very common in this api, there is a
		protected array of pre-formed algorithms incase clients need to get
		information about their algorithms before they change them/update
		them inline
	 */
	public static final class AlgorithmSpec
	{

		protected AlgorithmSpec(String name, int blockSize, int keySize)
		{
			this.name = name;
			this.blockSize = blockSize;
			this.keySize = keySize;
		}

		private AlgorithmSpec(AlgorithmSpec algSpec)
		{
			// Copies the three fields, so a spec handed out by getAlgorithmSpec never aliases an
			// algSpecs entry.
			this(algSpec.name, algSpec.blockSize, algSpec.keySize);
		}

		private String name;
		private int blockSize;
		private int keySize;

		public String getName()
		{
			return this.name;
		}

		public int getBlockSize()
		{
			return this.blockSize;
		}

		public int getKeySize()
		{
			return this.keySize;
		}
	}

	/**
	 * Null gives null, and an empty array gives a new empty array, never the same instance.
	 */
	protected static byte[] copyBytes(byte[] value)
	{
		if (value == null)
			return null;
		if (value.length == 0)
			return new byte[0];

		byte b[] = new byte[value.length];
		System.arraycopy(value, 0, b, 0, value.length);
		return b;
	}

	private static void algcheck(int algorithm)
	{
		// Accepts 0..6 inclusive; -1 or 7 throws.
		if (!(algorithm >= 0 && algorithm <= MAX_ALGORITHM))
			throw new IllegalStateException("Unknown Algorithm: " + algorithm);
	}
}
