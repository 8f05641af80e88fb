/*
 * A big-endian buffer that adds readers and writers for EFS wire structures: headers, directory
 * and file stats, user records and length-prefixed paths. Each reader consumes fields in a fixed
 * order that must match the sender's layout.
 */
package com.ixrabex.efs;

import com.ixrabex.io.DirStat;
import com.ixrabex.util.BigEndianByteBuffer;

public class EFSByteBuffer extends BigEndianByteBuffer
{
	public EFSByteBuffer()
	{
		this(null);
	}

	public EFSByteBuffer(byte[] buffer)
	{
		set(buffer);
	}

	DirStat	readDirStat()
	{
		DirStat dstat = new DirStat();
		dstat.files = readInt4();
		dstat.dirs = readInt4();
		dstat.filesize = readInt8();
		dstat.disksize = readInt8();
		return dstat;
	}

	EFSHeader readHeader()
	{
		return readHeader(new EFSHeader());
	}

	/**
	 * Java evaluates arguments left to right, so the reads come in wire order: 2-byte len, 1-byte
	 * type, 2-byte reqID, 1-byte errID. This mirrors writeHeader.
	 */
	EFSHeader readHeader(EFSHeader header)
	{
		header.set(readInt2(), readInt1(), readInt2(), readInt1());
		return header;
	}

	FileStat	readFileStat(boolean longNames)
	{
		FileStat fstat = new FileStat(longNames);
		fstat.attrs = readInt1();
		// The seconds value is converted to long before it is multiplied by 1000, giving
		// milliseconds without int overflow. For example, 3,000,000 seconds becomes 3,000,000,000
		// ms, which is larger than an int can hold.
		fstat.lastModified = (long) readInt4() * 1000L;
		fstat.length = readInt8();
		fstat.disklength = readInt8();
		fstat.name = longNames ? readString2() : readString1();
		return fstat;
	}

	/**
	 * The basic record is id, name and email. The extended record adds status, hisnum, names,
	 * phone, fax and privileges, in that order.
	 */
	EFSUserCache	readUserCache(boolean extended)
	{
		EFSUserCache uc = new EFSUserCache();
		uc.id = readInt4();
		uc.setName(readString1());
		uc.setEmail(readString1());
		if (extended)
		{
			uc.statusID = readInt1();
			uc.setHisnum(readInt2());
			uc.setFirstname(readString1());
			uc.setLastname(readString1());
			uc.setPhone(readInt8());
			uc.setFax(readInt8());
			uc.privs = readInt1();
		}

		return uc;
	}

	// returns the number of header bytes written
	int	writeHeader(EFSHeader header)
	{
		writeInt2(header.len);
		writeInt1(header.type);
		writeInt2(header.reqID);
		writeInt1(header.errID);
		return 6;
	}

	void	writePath(String path)
	{
		writePath(path.getBytes());
	}
	
	/**
	 * Writes a 2-byte length and then the raw bytes. The String overload encodes with the platform
	 * default charset.
	 */
	void	writePath(byte[] path)
	{
		writeInt2(path.length);
		write(path);
	}
}
