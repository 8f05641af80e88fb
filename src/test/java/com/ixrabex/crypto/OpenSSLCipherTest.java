/*
 * Round-trips random data of several sizes through OpenSSLCipher for each algorithm id from NULL
 * up to IDEA (IDEA itself is not reached), writing through IxrabexCipherOutputStream and reading
 * back through IxrabexCipherInputStream. The cipher text is also compared with the JDK's output
 * for the same transformation, key and IV where JCE names one. A second test checks that a wrong
 * key does not return the data and that cut data fails to decrypt.
 */
package com.ixrabex.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.ixrabex.Native;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * OpenSSLCipher on the native library, through the cipher streams.
 */
public class OpenSSLCipherTest
{
	/**
	 * Sizes around one 16 byte block, plus empty and a large input, exercise padding edge cases.
	 */
	private static final int[] SIZES = {0, 1, 15, 16, 17, 100000};

	/* the same cipher in the JDK, by IxrabexCipher id (none for Triple DES 168 and IDEA) */
	private static final String[] JCE = {null, "Blowfish/CBC/PKCS5Padding", "AES/CBC/PKCS5Padding",
			"AES/CBC/PKCS5Padding", null, "ARCFOUR", null};

	@BeforeClass
	public static void loadNative() throws Throwable
	{
		Native.init();
	}

	@Test
	public void streamsRoundTripEachAlgorithmAndSize() throws Exception
	{
		// The loop index doubles as the index into JCE, so JCE must stay in the same order as the
		// IxrabexCipher ids.
		for (int alg = IxrabexCipher.NULL; alg < IxrabexCipher.IDEA; alg++)
			for (int i = 0; i < SIZES.length; i++)
			{
				byte[] plain = Rand.get(SIZES[i]);
				OpenSSLCipher enc = new OpenSSLCipher(alg);
				enc.init(IxrabexCipher.ENCRYPT_MODE); // random key and iv
				String what = enc.getAlgorithmName() + ", " + plain.length + " bytes";
				byte[] data = encrypt(enc, plain);
				int bs = enc.getBlockSize();
				// Block ciphers pad with 1 to bs bytes: with bs 16, 0 bytes give 16, 16 give 32
				// and 17 give 32; a stream cipher (bs 1) keeps the length.
				assertEquals(what, bs == 1 ? plain.length : (plain.length / bs + 1) * bs, data.length);
				assertArrayEquals(what, data, encrypt(enc, plain)); // reset after the final
				if (JCE[alg] != null)
					assertArrayEquals(what, jce(JCE[alg], enc.getKey(), Arrays.copyOf(enc.getIV(), bs), plain), data);

				OpenSSLCipher dec = new OpenSSLCipher(alg);
				dec.init(IxrabexCipher.DECRYPT_MODE, enc.getKey(), enc.getIV());
				assertArrayEquals(what, plain, decrypt(dec, data));
			}
	}

	@Test
	public void wrongKeyOrDamagedDataDoesNotGiveTheDataBack() throws IOException
	{
		byte[] plain = Rand.get(1000);
		OpenSSLCipher enc = new OpenSSLCipher();
		enc.init(IxrabexCipher.ENCRYPT_MODE, Rand.get(32), IxrabexCipher.DEFAULT_IV);
		byte[] data = encrypt(enc, plain);

		OpenSSLCipher dec = new OpenSSLCipher();
		dec.init(IxrabexCipher.DECRYPT_MODE, Rand.get(32), IxrabexCipher.DEFAULT_IV);
		try
		{
			// A wrong key may fail on padding, caught here, or decrypt to other bytes; either way
			// the data must not come back.
			assertFalse(Arrays.equals(plain, decrypt(dec, data)));
		}
		catch (IOException badPadding)
		{
		}

		dec.init(IxrabexCipher.DECRYPT_MODE, enc.getKey(), IxrabexCipher.DEFAULT_IV);
		try
		{
			// Dropping the last byte leaves a length that is not a whole number of blocks, so
			// decryption must throw.
			decrypt(dec, Arrays.copyOf(data, data.length - 1));
			fail("cut data decrypted");
		}
		catch (IOException expected)
		{
		}
	}

	private static byte[] encrypt(IxrabexCipher cipher, byte[] plain) throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		OutputStream os = new IxrabexCipherOutputStream(bos, cipher);
		os.write(plain);
		os.close();
		// The bytes are taken only after close, so anything the stream writes on close is
		// included.
		return bos.toByteArray();
	}

	private static byte[] decrypt(IxrabexCipher cipher, byte[] data) throws IOException
	{
		InputStream is = new IxrabexCipherInputStream(new ByteArrayInputStream(data), cipher);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[1000];
		// Reads in 1000 byte chunks until end of stream.
		for (int n; (n = is.read(buf)) != -1; )
			bos.write(buf, 0, n);
		is.close();
		return bos.toByteArray();
	}

	private static byte[] jce(String transformation, byte[] key, byte[] iv, byte[] plain) throws Exception
	{
		// The key algorithm name is the first part of the transformation, such as AES in
		// "AES/CBC/PKCS5Padding".
		String name = transformation.split("/")[0];
		Cipher c = Cipher.getInstance(transformation);
		if (iv.length > 1)
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, name), new IvParameterSpec(iv));
		else
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, name));
		return c.doFinal(plain);
	}
}
