/*
 * Response with no body; toString reports the header error ID.
 */
package com.ixrabex.efs;

class EFSEmailResponse extends EFSResponse
{
	void	readData(EFSByteBuffer bb)
	{
	}

	public String toString()
	{
		return getClass().getName() + "[Err=" + getErrorID() + "]";
	}
}
