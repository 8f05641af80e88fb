/*
 * Checks that EBKActivationPassword turns 8 hex digits, in either case, into 4 bytes and gives
 * null for any other text.
 */
package com.ixrabex.ebk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The activation password: 8 hex characters sent as 4 bytes.
 */
public class EBKActivationPasswordTest
{
	@Test
	public void hexTextBecomesBytes()
	{
		assertArrayEquals(new byte[] {0x0a, 0x1b, 0x2c, (byte)0xd3},
				EBKActivationPassword.getInstance("0a1B2cD3").getPassword());
	}

	@Test
	public void otherTextIsRefused()
	{
		// Empty, 7 and 9 digits, a non-hex letter and an inner space must each give null.
		String[] bad = {"", "1234567", "123456789", "1234567g", "1234 567"};
		for (int i = 0; i < bad.length; i++)
			assertNull(bad[i], EBKActivationPassword.getInstance(bad[i]));
	}
}
