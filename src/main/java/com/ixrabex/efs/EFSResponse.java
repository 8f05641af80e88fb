/*
 * Reads one received packet: first the 6 header bytes, then exactly header.len body bytes, which
 * subclasses decode in readData. A zero-length body skips readData, and a length larger than the
 * buffer's remaining room throws IOException.
 */
package com.ixrabex.efs;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * This serves as the superclass for all EFS packet that
 * are received.
 */
abstract class EFSResponse extends EFS
{
	public void readPacket(DataInputStream in, EFSByteBuffer buf) throws IOException
	{
		in.readFully(buf.data, buf.index, EFSProtocol.EFS_HEADER_LENGTH);
		header = buf.readHeader();

		if (header.len > 0)
		{
			if (header.len > buf.data.length - buf.index)
				throw new IOException("Packet length " + header.len + " exceeds buffer size");

			in.readFully(buf.data, buf.index, header.len);
			readData(buf);
		}
	}

	public int getErrorID()
	{
		return header.errID;
	}

	abstract void readData(EFSByteBuffer buf);
}
