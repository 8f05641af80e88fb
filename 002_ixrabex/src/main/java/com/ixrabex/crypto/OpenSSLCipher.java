/*
 * Implements IxrabexCipher over a native cipher context created in the constructor and freed in
 * finalize. init fits key and IV to the algorithm's sizes and configures the context; the
 * array-returning update and doFinal stage output in the reusable workBuf and return trimmed
 * copies, or null when nothing came out. doFinal re-arms the context with the stored key, IV and
 * mode, so one object can process several messages in a row.
 */
package com.ixrabex.crypto;

import com.ixrabex.Native;
import com.ixrabex.util.Utility;

import java.security.InvalidParameterException;

public final class OpenSSLCipher extends IxrabexCipher {
    /**
     * Shared scratch space reused by every call, so one instance should not be used from several
     * threads at once.
     */
    private byte[] workBuf;
    private long ctxptr;

    public OpenSSLCipher() {
        this(AES256);
    }

    public OpenSSLCipher(int algorithm) {
        super(algorithm);
        ctxptr = Native.CIPHERcreate();
        workBuf = new byte[1024];
    }

    public void init(int requestedMode, byte[] requestedKey, byte[] requestedIV, int cipherAlgorithm) throws InvalidParameterException {
        if (requestedMode != ENCRYPT_MODE && requestedMode != DECRYPT_MODE)
            throw new InvalidParameterException("Invalid operation mode");
        // Switching algorithm reloads name, block size and key size through the overridden
        // setAlgorithm before the key is sized.
        if (algorithm != cipherAlgorithm) setAlgorithm(cipherAlgorithm);
        generateKeyIV(requestedKey, requestedIV);

        Native.CIPHERinit(ctxptr, algorithm, key, iv, requestedMode);
        mode = requestedMode;
        initialized = true;
    }

    public byte[] update(byte[] in, int inOff, int len) throws IllegalStateException {
        if (len == 0) return null;
        else {
            int bufSize = (int) Utility.toMultOf(len, blockSize);
            // workBuf only grows and is never shrunk.
            if (workBuf.length < bufSize) {
                workBuf = new byte[bufSize];
            }
            int outlen = update(workBuf, 0, in, inOff, len);
            if (outlen == 0) return null;
            else {
                byte[] out = new byte[outlen];
                System.arraycopy(workBuf, 0, out, 0, outlen);
                return out;
            }
        }
    }

    public int update(byte[] in, int inOff, byte[] out, int outOff, int len) throws IllegalStateException {
        initCheck();
        if (len == 0) return 0;
        else return Native.CIPHERupdate(ctxptr, in, inOff, out, outOff, len);
    }

    public final byte[] doFinal() throws IllegalStateException {
        int outlen = doFinal(workBuf, 0);
        if (outlen == 0) return null;
        else {
            byte[] out = new byte[outlen];
            System.arraycopy(workBuf, 0, out, 0, outlen);
            return out;
        }
    }

    public final byte[] doFinal(byte[] in, int off, int len) throws IllegalStateException {
        // Null or empty input returns before the final step, so the context is neither finalised
        // nor reset.
        if (in == null || len == 0)
            return null;
        else {
            // One extra block of room is kept for what the final step may emit after the update
            // output.
            int bufSize = (int) Utility.toMultOf(len, blockSize) + blockSize;
            if (workBuf.length < bufSize) {
                workBuf = new byte[bufSize];
            }
            int updateLen = update(workBuf, 0, in, off, len);
            // Final output is written right after the update output, so both parts sit
            // contiguously in workBuf.
            int finalLen = doFinal(workBuf, updateLen);
            if (finalLen + updateLen == 0) return null;
            byte[] ret = new byte[finalLen + updateLen];
            System.arraycopy(workBuf, 0, ret, 0, finalLen + updateLen);
            return ret;
        }
    }

    public final int doFinal(byte[] out, int outOff) throws IllegalStateException {
        initCheck();
        int outlen = Native.CIPHERfinal(ctxptr, out, outOff);
        // re-initialise the context so the cipher can be reused with the same key and IV
        Native.CIPHERinit(ctxptr, algorithm, key, iv, mode);
        return outlen;
    }

    public void finalize() throws Throwable {
        Native.CIPHERfree(ctxptr);
        super.finalize();
    }

    protected void setAlgorithm(int alg) {
        super.setAlgorithm(alg);
        // super.setAlgorithm has already checked the range, so alg is a valid index into algSpecs
        // here.
        AlgorithmSpec spec = algSpecs[alg];
        name = spec.getName();
        blockSize = spec.getBlockSize();
        keySize = spec.getKeySize();
    }

    private void generateKeyIV(byte[] requestedKey, byte[] requestedIV) {
        key = normalizeBytes(requestedKey, keySize);
        // The IV is 16 bytes for every algorithm except NULL, whose key size is 0 and which gets
        // an empty IV.
        iv = normalizeBytes(requestedIV, (keySize == 0) ? 0 : 16);
    }

    /**
     * A zero size yields an empty array and null yields Rand.get(wanted); a matching array is kept
     * without copying, a longer one is cut and a shorter one padded with zero bytes, so a 20-byte
     * key for AES 256 becomes those 20 bytes followed by 12 zeros.
     */
    private static byte[] normalizeBytes(byte[] in, int wanted) {
        if (wanted == 0)
            return new byte[0];
        else if (in == null) {
            return Rand.get(wanted);
        } else if (in.length == wanted)
            return in;
        else {
            byte[] out = new byte[wanted];
            System.arraycopy(in, 0, out, 0, (in.length > wanted) ? wanted : in.length);
            return out;
        }
    }
}
