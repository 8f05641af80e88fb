/*
 * Checks that RSAPublicKey, loaded from either a "PUBLIC KEY" (SubjectPublicKeyInfo) or an "RSA
 * PUBLIC KEY" (PKCS#1) PEM, encrypts data that the JDK decrypts with the matching private key
 * under OAEP with SHA-1.
 */
package com.ixrabex.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ixrabex.Native;

import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * RSAPublicKey on the native library: OAEP (SHA-1) that the JDK decrypts.
 */
public class RSAPublicKeyTest
{
	@BeforeClass
	public static void loadNative() throws Throwable
	{
		Native.init();
	}

	@Test
	public void encryptsForThePrivateKeyFromEitherPemForm() throws Exception
	{
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(2048);
		KeyPair kp = g.generateKeyPair();
		byte[] spki = kp.getPublic().getEncoded();
		// a 2048 bit SubjectPublicKeyInfo is a 24 byte header over the PKCS#1 key
		byte[][] pems = {pem("PUBLIC KEY", spki), pem("RSA PUBLIC KEY", Arrays.copyOfRange(spki, 24, spki.length))};
		Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
		rsa.init(Cipher.DECRYPT_MODE, kp.getPrivate());
		// 214 bytes is the most OAEP with SHA-1 takes under a 2048 bit key: 256 - 2*20 - 2.
		byte[] plain = Rand.get(214);
		for (int i = 0; i < pems.length; i++)
		{
			byte[] out = new byte[RSAPublicKey.OUTSIZE];
			// encrypt must report OUTSIZE bytes written, and the JDK must recover the exact input
			// from them.
			assertEquals(RSAPublicKey.OUTSIZE, new RSAPublicKey(pems[i]).encrypt(out, 0, plain, plain.length));
			assertArrayEquals(plain, rsa.doFinal(out));
		}
	}

	@Test(expected = IOException.class)
	public void badKeyIsRefused() throws IOException
	{
		new RSAPublicKey(pem("PUBLIC KEY", new byte[100]));
	}

	private static byte[] pem(String type, byte[] der)
	{
		// Encodes the DER as MIME Base64 in 64 character lines split by \n, between BEGIN and END
		// lines that name the type.
		return ("-----BEGIN " + type + "-----\n" + Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(der)
				+ "\n-----END " + type + "-----\n").getBytes();
	}
}
