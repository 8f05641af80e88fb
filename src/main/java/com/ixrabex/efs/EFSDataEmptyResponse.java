/*
 * A response with no body; only its header error ID is exposed.
 */
package com.ixrabex.efs;

public class EFSDataEmptyResponse
	extends EFSResponse
{
	void readData(EFSByteBuffer bb)
	{
	}
	
	public int getErrorID()
	{
		return header.errID;
	}
}
