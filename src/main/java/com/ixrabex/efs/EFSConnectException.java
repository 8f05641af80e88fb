/*
 * Connection exception built with error ID 1002 and an empty message.
 */
package com.ixrabex.efs;

public class EFSConnectException extends EFSException
{
	public EFSConnectException()
	{
		super(1002, "");
	}
}
