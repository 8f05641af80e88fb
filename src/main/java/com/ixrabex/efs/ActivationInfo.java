/*
 * Activation details read from a server reply: name, email, the fields of the inherited billing
 * info, and an RSA public key.
 */
package com.ixrabex.efs;

import com.ixrabex.crypto.RSAPublicKey;

public class ActivationInfo extends AccountBillingInfo
{
	String firstname;
	String lastname;
	String email;
	RSAPublicKey carlosPubkey;

	/**
	 * Fields must be read in this order: three 1-length-prefixed strings, then the superclass
	 * fields, then the key as a 2-length-prefixed string. If the key fails to parse, the error is
	 * printed and the key field stays null.
	 */
	@Override
	void	readData(EFSByteBuffer bb)
	{
		firstname = bb.readString1();
		lastname = bb.readString1();
		email = bb.readString1();
		super.readData(bb);
		try { carlosPubkey = new RSAPublicKey(bb.readString2().getBytes()); } catch (Exception e) { e.printStackTrace(); }
	}

	public RSAPublicKey getCarlosPubkey()
	{
		return carlosPubkey;
	}

	public String getFirstname()
	{
		return firstname;
	}

	public String getLastname()
	{
		return lastname;
	}

	public String getEmail()
	{
		return email;
	}
}
