package com.ixrabex.efs;

/**
 * Base for client packets; each subclass fixes its packet type through the constructor and
 * supplies the body through writeData.
 */
public abstract class EFSRequest extends EFS
{
	EFSRequest(int t)
	{
		header.type = t;
	}

	/* virtual*/  abstract void writeData(EFSByteBuffer buf);

	/**
	 * writeData must leave buf.index just past the last body byte, because len is taken from how
	 * far the index moved; e.g. base 10, body ends at 36, len = 36 - 10 - 6 = 20.
	 */
	public final int writePacket(EFSByteBuffer buf)
	{
		// leave room for the 6-byte header, write the body, then fill in the header
		int base = buf.index;
		buf.index += 6;
		writeData(buf);
		header.len = buf.index - base - 6;
		buf.index = base;
		return buf.index = buf.writeHeader(header) + header.len;
	}
}
