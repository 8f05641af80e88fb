/*
 * Static gateway to the native EFS validation and naming routines, plus a SHA-1 token helper. The
 * string validators return false for empty input before they call into native code. The numeric
 * validators and the name lookups pass their values straight to Native. Instances carry only a
 * fresh EFSHeader.
 */
package com.ixrabex.efs;

import com.ixrabex.Native;
import com.ixrabex.util.Str;

import java.security.MessageDigest;

public class EFS implements EFSProtocol
{
	EFSHeader header;
	
	EFS()
	{
		header = new EFSHeader();
	}

	/**
	 * Str.isEmpty is checked first so that native code never sees an empty username; the same
	 * pattern repeats for password, first name, last name and account name.
	 */
	public final static boolean isValidUsername(String username)
	{
		if (Str.isEmpty(username))
			return false;
		return Native.EFSisValidUsername(username);
	}
	
	public final static boolean isValidPassword(String password)
	{
		if (Str.isEmpty(password))
			return false;
		return Native.EFSisValidPassword(password);
	}

	public final static boolean isValidFirstname(String firstname)
	{
		if (Str.isEmpty(firstname))
			return false;
		return Native.EFSisValidFirstname(firstname);
	}
	
	public final static boolean isValidLastname(String lastname)
	{
		if (Str.isEmpty(lastname))
			return false;
		return Native.EFSisValidLastname(lastname);
	}

	/**
	 * The phone, fax and hisnum checks have no Java-side pre-check, so every value, including 0 or
	 * a negative, goes to native code.
	 */
	public final static boolean isValidPhone(long phone)
	{
		return Native.EFSisValidPhone(phone);
	}

	public final static boolean isValidFax(long fax)
	{
		return Native.EFSisValidFax(fax);
	}

	public final static boolean isValidHisnum(int hisnum)
	{
		return Native.EFSisValidHisnum(hisnum);
	}

	public final static boolean isValidAccountName(String accountName)
	{
		if (Str.isEmpty(accountName))
			return false;
		return Native.EFSisValidAccountName(accountName);
	}
	
	public final static String toErrorName(int errorId)
	{
		return Native.EFSerrorName(errorId);
	}
	
	public final static String toErrorDescription(int errorId)
	{
		return Native.EFSerrorDescription(errorId);
	}

	public final static String toTypeName(int type)
	{
		return Native.EFStypeName(type);
	}

	public final static String toMGNTTypeName(int type)
	{
		return Native.EFSmgntTypeName(type);
	}

	/**
	 * The result is 20 bytes on both paths, because a SHA-1 digest is 20 bytes and the fallback
	 * matches that length.
	 */
	public static byte[]	toToken(byte[] data)
	{
		try
		{
			return MessageDigest.getInstance("SHA-1").digest(data);
		} catch (Exception e)
		{
			// zeroed token of SHA-1 digest length
			return new byte[20];
		}
	}
}
