/*
 * Writes fields into an EFSByteBuffer over a fixed byte array, then reads them back through a
 * second buffer over that same array, checking each value and that both indices end at the same
 * place.
 */
package com.ixrabex.efs;

import static org.junit.Assert.assertEquals;

import com.ixrabex.io.DirStat;

import org.junit.Test;

/**
 * The packet encoding that EFSTransport reads replies with: big endian
 * header, DirStat and FileStat with short and long names.
 */
public class EFSByteBufferTest
{
	@Test
	public void readsWhatTheServerWrites()
	{
		EFSByteBuffer out = new EFSByteBuffer(new byte[128]);
		// The header goes in the order readHeader reads it: 2, 1, 2 and 1 bytes; 130 above 127
		// checks that one byte reads back unsigned.
		out.writeInt2(300);
		out.writeInt1(130);
		out.writeInt2(65535);
		out.writeInt1(17);
		out.writeInt4(3);
		out.writeInt4(2);
		// 5000000000 exceeds the int range, so these fields need all 64 bits.
		out.writeLong(5000000000L);
		out.writeLong(5000003072L);
		for (int i = 0; i < 2; i++) {
			out.writeInt1(16);
			// Written in seconds; getModifiedTime returns milliseconds, so 1700000000 reads back
			// as 1700000000000.
			out.writeInt4(1700000000);
			out.writeLong(42);
			out.writeLong(4096);
			if (i == 0)
				out.writeString1("a.txt");
			else
				out.writeString2("dir");
		}

		EFSByteBuffer in = new EFSByteBuffer(out.data);
		EFSHeader h = in.readHeader();
		assertEquals(300, h.len);
		assertEquals(130, h.type);
		assertEquals(65535, h.reqID);
		assertEquals(17, h.errID);
		DirStat d = in.readDirStat();
		assertEquals("[files=3,dirs=2,filesize=5000000000,disksize=5000003072]", d.toString());
		// false reads a name with a one-byte length prefix, true one with a two-byte prefix,
		// matching writeString1 and writeString2.
		FileStat f = in.readFileStat(false);
		assertEquals(16, f.getAttributes());
		assertEquals(1700000000000L, f.getModifiedTime());
		assertEquals(42, f.getLength());
		assertEquals(4096, f.getDiskLength());
		assertEquals("a.txt", f.getName());
		assertEquals("dir", in.readFileStat(true).getName());
		// Equal indices show the reader consumed exactly what the writer wrote.
		assertEquals(out.index, in.index);
	}

	@Test
	public void nonAsciiNameKeepsTheFieldsAfterIt()
	{
		// the name as this machine's charset sends it: its length prefix counts bytes
		String name = new String("M\u00fcller Stra\u00dfe".getBytes());
		EFSByteBuffer out = new EFSByteBuffer(new byte[64]);
		out.writeString1(name);
		out.writeString2(name);
		out.writeInt1(7);

		EFSByteBuffer in = new EFSByteBuffer(out.data);
		assertEquals(name, in.readString1());
		assertEquals(name, in.readString2());
		// 7 reads back only if both length prefixes skipped the name's full byte count.
		assertEquals(7, in.readInt1());
	}
}
