/*
 * Email request with type fixed at 1; it writes the type byte, a 4-byte length, then the message.
 */
package com.ixrabex.efs;

public class EFSEmail extends EFSRequest
{
	private int type;
private String msg;

	public EFSEmail(String msg)
	{
		super(10);
		type = 1;
		this.msg = msg;
	}

	void writeData(EFSByteBuffer bb)
	{
		bb.writeInt1(type);
		bb.writeInt4(msg.length());
		bb.writeString2(msg);
	}
}
