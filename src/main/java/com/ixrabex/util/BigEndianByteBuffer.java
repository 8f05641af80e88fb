/*
 * Big-endian codec over ByteBuffer's shared data array and index: each method moves the most
 * significant byte first and advances index by the value's width of 2, 4 or 8 bytes.
 */
package com.ixrabex.util;

public class BigEndianByteBuffer extends ByteBuffer {

    @Override
    public void writeInt2(int i) {
        // Writing 0x1234 stores 0x12 then 0x34; any bits above the low 16 are dropped.
        data[index++] = (byte) ((i >>> 8) & 0xff);
        data[index++] = (byte) ((i >>> 0) & 0xff);
    }

    @Override
    public void writeInt4(int i) {
        data[index++] = (byte) ((i >>> 24) & 0xFF);
        data[index++] = (byte) ((i >>> 16) & 0xFF);
        data[index++] = (byte) ((i >>> 8) & 0xFF);
        data[index++] = (byte) ((i >>> 0) & 0xFF);
    }

    @Override
    public void writeLong(long l) {
        data[index++] = (byte) (((int) (l >>> 56)) & 0xff);
        data[index++] = (byte) (((int) (l >>> 48)) & 0xff);
        data[index++] = (byte) (((int) (l >>> 40)) & 0xff);
        data[index++] = (byte) (((int) (l >>> 32)) & 0xff);
        data[index++] = (byte) (((int) (l >>> 24)) & 0xff);
        data[index++] = (byte) (((int) (l >>> 16)) & 0xff);
        data[index++] = (byte) (((int) (l >>> 8)) & 0xff);
        data[index++] = (byte) (((int) (l >>> 0)) & 0xff);
    }

    @Override
    public int readInt2() {
        // The result is unsigned, from 0 to 65535.
        return (((data[index++] & 0xFF) << 8) + ((data[index++] & 0xFF) << 0));
    }

    @Override
    public int readInt4() {
        // The first byte, shifted by 24, lands in the sign bit, so bytes FF FF FF FF read back as
        // -1.
        return (((data[index++] & 0xFF) << 24) + ((data[index++] & 0xFF) << 16) +
                ((data[index++] & 0xFF) << 8) + (data[index++] & 0xFF));
    }

    @Override
    public long readInt8() {
        // Java evaluates operands left to right, so the first four bytes form the high word; the
        // mask stops a negative low word from sign-extending into it.
        return ((long) readInt4() << 32) + (readInt4() & 0xFFFFFFFFL);
    }
}
