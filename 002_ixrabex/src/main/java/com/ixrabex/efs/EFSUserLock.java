/*
 * A type-21 request with an optional integer ID list: writeData sends a true flag when the list is
 * null, otherwise false, a two-byte count and four-byte IDs.
 */
package com.ixrabex.efs;

//////////////////////////////////////////////////////////////////////////////////////////

class EFSUserLock extends EFSRequest
{
	private int[] uids;

	EFSUserLock()
	{
		this(null);
	}

	EFSUserLock(int[] uids)
	{
		super(21);
		this.uids = uids;
	}

	void writeData(EFSByteBuffer out)
	{
		out.writeBoolean(uids == null);
		if (uids != null)
		{
			out.writeInt2(uids.length);
			for (int i = 0; i < uids.length; i++)
				out.writeInt4(uids[i]);
		}
	}
}
