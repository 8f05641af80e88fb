package com.ixrabex.efs;

/**
 * The name and billing address of an account, as the server sends it in
 * an activation reply and in the account billing management replies.
 */
public class AccountBillingInfo
{
	String accountName;
	String address;
	String city;
	String stateAbbr;
	String zip;

	/**
	 * Fields are read in the same order writeData writes them, and each is a one-string field.
	 * Reordering either method alone breaks the wire format.
	 */
	void	readData(EFSByteBuffer bb)
	{
		accountName = bb.readString1();
		address = bb.readString1();
		city = bb.readString1();
		stateAbbr = bb.readString1();
		zip = bb.readString1();
	}

	void	writeData(EFSByteBuffer bb)
	{
		bb.writeString1(accountName);
		bb.writeString1(address);
		bb.writeString1(city);
		bb.writeString1(stateAbbr);
		bb.writeString1(zip);
	}

	public String getAccountName()
	{
		return accountName;
	}

	public String getAddress()
	{
		return address;
	}

	public String getCity()
	{
		return city;
	}

	public String getStateAbbr()
	{
		return stateAbbr;
	}

	public String getZip()
	{
		return zip;
	}
}
