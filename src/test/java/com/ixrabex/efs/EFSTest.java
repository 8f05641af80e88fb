/*
 * Checks each account field validator of EFS just inside and just outside its limits. Also checks
 * that the error, type and management type names come from the protocol constants, and that a code
 * with no name gives an "Unknown ..." text instead of null.
 */
package com.ixrabex.efs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixrabex.Native;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The account field rules and the protocol names, from the native library.
 */
public class EFSTest
{
	@BeforeClass
	public static void loadNative() throws Throwable
	{
		// The validators and names come from the native library, so it is loaded once before any
		// test of the class.
		Native.init();
	}

	@Test
	public void fieldRulesHoldAtTheirBounds()
	{
		// Usernames of 4 and 20 characters are accepted.
		assertTrue(EFS.isValidUsername("ab12") && EFS.isValidUsername(text(20)));
		// A name of 3 or 21 characters is refused, as is one with an underscore or with a
		// non-ASCII letter, even at an accepted length.
		assertFalse(EFS.isValidUsername("ab1") || EFS.isValidUsername(text(21)) || EFS.isValidUsername("ab_12")
				|| EFS.isValidUsername("ab\u00e912"));
		assertTrue(EFS.isValidPassword("p@ss w") && EFS.isValidPassword(text(20)));
		// Passwords must be 6 to 20 characters, so 5 and 21 are refused.
		assertFalse(EFS.isValidPassword(text(5)) || EFS.isValidPassword(text(21)));
		assertTrue(EFS.isValidFirstname("a") && EFS.isValidFirstname(text(25)) && !EFS.isValidFirstname(text(26)));
		assertTrue(EFS.isValidLastname("a") && EFS.isValidLastname(text(40)) && !EFS.isValidLastname(text(41)));
		assertTrue(EFS.isValidAccountName("a") && EFS.isValidAccountName(text(125)) && !EFS.isValidAccountName(text(126)));
		// An empty first name and a null account name are both refused.
		assertFalse(EFS.isValidFirstname("") || EFS.isValidAccountName(null));
		assertTrue(EFS.isValidHisnum(1) && EFS.isValidHisnum(65535));
		// The history count must be 1 to 65535, so 0 and 65536 are refused.
		assertFalse(EFS.isValidHisnum(0) || EFS.isValidHisnum(65536));
		assertTrue(EFS.isValidPhone(0) && EFS.isValidPhone(9999999999L) && EFS.isValidFax(9999999999L));
		// Phone and fax allow 0 up to ten digits; -1 and 10000000000 (eleven digits) are refused.
		assertFalse(EFS.isValidPhone(-1) || EFS.isValidPhone(10000000000L) || EFS.isValidFax(10000000000L));
	}

	@Test
	public void namesComeFromTheProtocolAndAreNeverNull()
	{
		assertEquals("ERR_BADPATH", EFS.toErrorName(EFSProtocol.ERR_BADPATH));
		assertEquals("Unknown error 123", EFS.toErrorName(123));
		assertEquals("Unknown error 123", EFS.toErrorDescription(123));
		assertEquals("EFS_SESSION_HANDSHAKE", EFS.toTypeName(EFSProtocol.EFS_SESSION_HANDSHAKE));
		assertEquals("EFS_STAT_RESPONSE", EFS.toTypeName(EFSProtocol.EFS_STAT_RESPONSE));
		// 14 has no type name here, so the fallback text holds the number.
		assertEquals("Unknown type 14", EFS.toTypeName(14));
		assertEquals("MGNT_A_USER_ACCESSIBLE_LIST_SET", EFS.toMGNTTypeName(EFSProtocol.MGNT_A_USER_ACCESSIBLE_LIST_SET));
		assertEquals("Unknown mgnt type 25", EFS.toMGNTTypeName(25));
	}

	private static String text(int length)
	{
		// Fills a char array of NULs with 'a', so text(3) is "aaa".
		return new String(new char[length]).replace('\0', 'a');
	}
}
