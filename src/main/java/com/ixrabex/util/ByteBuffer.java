/*
 * Base for a cursor over a caller-supplied byte array: data and index are public shared state, and
 * every read or write works at index and then moves it past the bytes it used. Subclasses set the
 * byte order for the multi-byte integers; single bytes, booleans, raw copies and length-prefixed
 * strings are handled here on top of them. The array is never grown, so an access past its end
 * throws ArrayIndexOutOfBoundsException.
 */
package com.ixrabex.util;

public abstract class ByteBuffer {
    public int index;
    public byte[] data;

    public void reset() {
        set(null, 0);
    }

    public void set(byte[] data) {
        set(data, 0);
    }

    /**
     * Callers must set data before any read or write; reset leaves it null.
     */
    public void set(byte[] data, int index) {
        this.index = index;
        this.data = data;
    }

    public void writeInt1(int i) {
        // Only the low 8 bits are stored, so 300 is written as 44.
        data[index++] = (byte) (i & 0xff);
    }

    public void writeBoolean(boolean b) {
        writeInt1(b ? 1 : 0);
    }

    public abstract void writeInt2(int i);

    public abstract void writeInt4(int i);

    public abstract void writeLong(long l);

    public void writeString(String s) {
        write(s.getBytes());
    }

    public void writeString1(String s) {
        // null and "" both write a zero length and no bytes, and both read back as "". Bytes use
        // the platform default charset, and the length must be under 256 to survive the one-byte
        // prefix.
        byte[] b = s == null ? null : s.getBytes();
        int len = b == null ? 0 : b.length;
        writeInt1(len);
        if (len > 0) {
            write(b);
        }
    }

    public void writeString2(String s) {
        byte[] b = s == null ? null : s.getBytes();
        int len = b == null ? 0 : b.length;
        writeInt2(len);
        if (len > 0) {
            write(b);
        }
    }

    public void write(byte[] buf) {
        write(buf, 0, buf.length);
    }

    public void write(byte[] buf, int offs, int len) {
        // A zero or negative len copies nothing and leaves index unchanged.
        if (len > 0) {
            System.arraycopy(buf, offs, data, index, len);
            index += len;
        }
    }

    public int readInt1() {
        return data[index++] & 0xFF;
    }

    public boolean readBoolean() {
        return readInt1() != 0;
    }

    public abstract int readInt2();

    public abstract int readInt4();

    public abstract long readInt8();

    public String readString(int len) {
        // A zero length returns "" without touching data, so it also works when data is null.
        if (len == 0) {
            return "";
        }
        String s = new String(data, index, len);
        index += len;
        return s;
    }

    public String readString1() {
        return readString(readInt1());
    }

    public String readString2() {
        return readString(readInt2());
    }

    public int read(byte[] buf) {
        return read(buf, 0, buf.length);
    }

    public int read(byte[] buf, int offs, int len) {
        if (len > 0) {
            System.arraycopy(data, index, buf, offs, len);
            index += len;
        }
        // Returns the requested len, not a count of bytes actually available.
        return len;
    }
}
