package com.ixrabex.efs;

/**
 * This serves as the superclass for all EFS packet that
 * are sent.
 */
abstract class EFSRequest extends EFS
{
	/**
	 * Creates a new EFSRequest object
	 * 
	 * @param type EFS type
	 */
	EFSRequest(int type)
	{
		this.header.type = type;
	}
	/**
	 * Reserves the header, writes the body, then back-fills the header with the body length. A
	 * 10-byte body at offset 0 gives len 10 and returns 16.
	 */
	public final int writePacket(EFSByteBuffer buf)
	{
		int offset = buf.index;

		buf.index += EFSProtocol.EFS_HEADER_LENGTH;

		writeData(buf);

		header.len = buf.index - offset - EFSProtocol.EFS_HEADER_LENGTH;

		// The header can only be written after the body, because len is unknown until then.
		buf.index = offset;

		buf.index = buf.writeHeader(header);
		buf.index += header.len;

		return buf.index;
	}

	abstract void writeData(EFSByteBuffer buf);
}
