/*
 * Little-endian counterpart of the big-endian buffer: the same integer widths go through data at
 * index, least significant byte first. Each call advances index by 2, 4 or 8, so reads must follow
 * the order of the writes.
 */
package com.ixrabex.util;

/**
 * This subclass adds the relevant method for converting basic type to Little
 * endian value, as used by most Windows PC.
 *
 */
public class LittleEndianByteBuffer extends ByteBuffer {

    /*
     * @see ByteBuffer#writeInt2(int)
     */
    public void writeInt2 (final int value) {
        data[index++] = (byte)((value >>> 0) & 0xFF);
        data[index++] = (byte)((value >>> 8) & 0xFF);
    }

    /* 
     * @see ByteBuffer#writeInt4(int)
     */
    public void writeInt4 (final int value) {
        // 0x01020304 is stored as 04 03 02 01, each byte cut from the value by an unsigned shift
        // and a mask.
        data[index++] = (byte)((value >>> 0 ) & 0xFF);
        data[index++] = (byte)((value >>> 8 ) & 0xFF);
        data[index++] = (byte)((value >>> 16) & 0xFF);
        data[index++] = (byte)((value >>> 24) & 0xFF);
    }

    /*
     * @see ByteBuffer#writeLong(long)
     */
    public void writeLong (final long value) {
        data[index++] = (byte)(((int) (value >>> 0 )) & 0xFF);
        data[index++] = (byte)(((int) (value >>> 8 )) & 0xFF);
        data[index++] = (byte)(((int) (value >>> 16)) & 0xFF);
        data[index++] = (byte)(((int) (value >>> 24)) & 0xFF);
        data[index++] = (byte)(((int) (value >>> 32)) & 0xFF);
        data[index++] = (byte)(((int) (value >>> 40)) & 0xFF);
        data[index++] = (byte)(((int) (value >>> 48)) & 0xFF);
        data[index++] = (byte)(((int) (value >>> 56)) & 0xFF);
    }

    /*
     * @see ByteBuffer#readInt2()
     */
    public int readInt2 () {
        return ((data[index++] & 0xFF) << 0)  +
               ((data[index++] & 0xFF) << 8);
    }

    /*
     * @see ByteBuffer#readInt4()
     */
    public int readInt4 () {
        // Masking each byte with 0xFF before shifting keeps the bytes unsigned; only the last
        // byte, shifted by 24, can make the result negative.
        return ((data[index++] & 0xFF) << 0 ) +
               ((data[index++] & 0xFF) << 8 ) +
               ((data[index++] & 0xFF) << 16) +
               ((data[index++] & 0xFF) << 24);
    }

    /*
     * @see ByteBuffer#readInt8()
     */
    public long readInt8 () {
        // The first four bytes form the low word, masked so its sign cannot subtract from the high
        // word read next.
        return (readInt4() & 0xFFFFFFFFL) +
               (((long)readInt4()) << 32);
    }

}
