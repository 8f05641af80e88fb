/*
 * Base for server replies: readPacket reads a fixed 6-byte header into the shared buffer, then a
 * body of header.len bytes, and hands the body to the subclass's readData.
 */
package com.ixrabex.efs;

import java.io.DataInputStream;
import java.io.IOException;

public abstract class EFSResponse extends EFS
{
	EFSResponse() {}

	/* virtual*/  abstract void readData(EFSByteBuffer buf);

	public void readPacket(DataInputStream is, EFSByteBuffer buf) throws IOException
	{
		is.readFully(buf.data, buf.index, 6);
		header = buf.readHeader();
		// A zero or negative length returns before readData, so subclass fields keep their
		// defaults.
		if (header.len <= 0)
			return;
		if (header.len > buf.data.length - buf.index)
			throw new IOException("Packet length " + header.len + " exceeds buffer capacity");
		is.readFully(buf.data, buf.index, header.len);
		readData(buf);
	}

	public int getErrorID()
	{
		return header.errID;
	}
}
