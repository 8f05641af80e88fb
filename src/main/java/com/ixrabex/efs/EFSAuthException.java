/*
 * Authentication exception; the no-argument form uses error ID 21.
 */
package com.ixrabex.efs;

public class EFSAuthException extends EFSException
{
	public EFSAuthException()
	{
		this(21);
	}

	public EFSAuthException(int errID)
	{
		super(errID);
	}
}
