/*
 * Activation details read from a server buffer: first name, last name and email, then the fields
 * AccountBillingInfo reads, then a public key.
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
	 * The reads must follow the buffer's order. The key is built from the bytes of a String2
	 * value; if that fails, the key stays null and the other fields are kept.
	 */
	void readData(EFSByteBuffer buffer)
	{
		this.firstname = buffer.readString1();
		this.lastname  = buffer.readString1();
		this.email     = buffer.readString1();
		super.readData(buffer);

		try
		{
			byte [] array = buffer.readString2().getBytes();
			this.carlosPubkey = new RSAPublicKey(array);
		}		
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public RSAPublicKey getCarlosPubkey()
	{
		return this.carlosPubkey;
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
