/*
 * Defines the common shape of a cipher object: integer algorithm ids that index a fixed table of
 * name, block size and key size, plus init, update and doFinal operations that subclasses
 * implement. Callers use one of the init overloads, which all funnel into the abstract
 * four-argument one, then feed data through update and end with doFinal; initCheck lets subclasses
 * refuse data before init. Key and IV live in fields set by the subclass and are handed out only
 * as copies.
 */
package com.ixrabex.crypto;

import java.security.InvalidParameterException;

public abstract class IxrabexCipher {
    /**
     * Algorithm ids are indexes into algSpecs, so the table order must match these values and
     * MAX_ALGORITHM must equal its last index.
     */
    public static final int NULL = 0;
    public static final int BLOWFISH = 1;
    public static final int AES128 = 2;
    public static final int AES256 = 3;
    public static final int TRIPLEDES = 4;
    public static final int RC4 = 5;
    public static final int IDEA = 6;
    public static final int MAX_ALGORITHM = 6;
    public static final int ENCRYPT_MODE = 1;
    public static final int DECRYPT_MODE = 0;
	public static final byte[] DEFAULT_IV = new byte[16];
    /**
     * Each entry is name, block size in bytes and key size in bytes; for example Triple DES uses
     * 21-byte keys, which is 168 bits, and AES 256 uses 32-byte keys with 16-byte blocks. RC4 gets
     * a block size of 1 since it works byte by byte.
     */
    protected static final AlgorithmSpec[] algSpecs = {
            new AlgorithmSpec("NULL", 1, 0),
            new AlgorithmSpec("Blowfish 128", 8, 16),
            new AlgorithmSpec("AES (Rijndael) 128", 16, 16),
            new AlgorithmSpec("AES (Rijndael) 256", 16, 32),
            new AlgorithmSpec("Triple DES 168", 8, 21),
            new AlgorithmSpec("RC4 128", 1, 16),
            new AlgorithmSpec("IDEA 128", 8, 16)
    };
    protected boolean initialized = false;	
    protected int mode;
    protected int blockSize;
    protected int keySize;
    protected int algorithm;
    protected String name;
    protected byte[] key;
    protected byte[] iv;
    	
    /**
     * setAlgorithm is overridable, so a subclass override runs here before the subclass
     * constructor body and may only rely on inherited fields and the static table.
     */
    protected IxrabexCipher(int alg) {
        setAlgorithm(alg);
    }

    public void init(int requestedMode) throws InvalidParameterException {
        init(requestedMode, null);
    }

    public void init(int requestedMode, byte[] requestedKey) throws InvalidParameterException {
        init(requestedMode, requestedKey, null);
    }

    /**
     * Keeps the current algorithm; a null key or IV is passed on so the subclass decides how to
     * fill it.
     */
    public void init(int requestedMode, byte[] requestedKey, byte[] requestedIV) throws InvalidParameterException {
        init(requestedMode, requestedKey, requestedIV, algorithm);
    }

    public abstract void init(int requestedMode, byte[] requestedKey, byte[] requestedIV, int cipherAlgorithm) throws InvalidParameterException;

    public boolean isInitialized() {
        return initialized;
    }

    public int getAlgorithm() {
        return algorithm;
    }

    public String getAlgorithmName() {
        return name;
    }

    public int getBlockSize() {
        return blockSize;
    }

    public int getKeySize() {
        return keySize;
    }

    /**
     * Returns a copy so callers cannot alter the key the cipher keeps reusing.
     */
    public byte[] getKey() {
        return copyBytes(key);
    }

    public byte[] getIV() {
        return copyBytes(iv);
    }

    public byte[] update(byte[] in) throws IllegalStateException {
        if (in == null) return null;
        else return update(in, 0, in.length);
    }

    public abstract byte[] update(byte[] in, int inOff, int len) throws IllegalStateException;

    public int update(byte[] in, byte[] out) throws IllegalStateException {
        return update(in, 0, out, 0, out.length);
    }

    public int update(byte[] in, byte[] out, int outLength) throws IllegalStateException {
        return update(in, 0, out, 0, outLength);
    }

    public abstract int update(byte[] in, int inOff, byte[] out, int outOff, int len) throws IllegalStateException;

    public abstract byte[] doFinal() throws IllegalStateException;

    public byte[] doFinal(byte[] in) throws IllegalStateException {
        if (in == null) {
            return null;
        } else
            return doFinal(in, 0, in.length);
    }

    public abstract byte[] doFinal(byte[] in, int off, int len) throws IllegalStateException;

    public abstract int doFinal(byte[] out, int outOff) throws IllegalStateException;

    public String toString() {
        return "[id=" + algorithm + ",name=" + name + ",mode=" + mode + ",blockSize=" + blockSize + ",initialized=" + isInitialized() + "]";
    }

    protected void initCheck() throws IllegalStateException {
        if (!isInitialized()) {
            throw new IllegalStateException("Cipher not initialized");
        }
    }

    protected void setAlgorithm(int alg) {
        algcheck(alg);
        algorithm = alg;
    }

    public static AlgorithmSpec getAlgorithmSpec(int alg) {
        algcheck(alg);
        // Returns a new object rather than the table entry, so callers do not receive the shared
        // static spec.
        return new AlgorithmSpec(algSpecs[alg]);
    }

    /**
     * Null stays null and an empty array yields a fresh empty array; otherwise the bytes are
     * cloned, so the result never aliases the input.
     */
    protected static byte[] copyBytes(byte[] in) {
        if (in == null) return null;
        else if (in.length == 0) return new byte[0];
        else {
            byte[] out = new byte[in.length];
            System.arraycopy(in, 0, out, 0, in.length);
            return out;
        }
    }

    private static void algcheck(int alg) {
        // Valid ids are 0 through 6 inclusive; for example 7 or -1 throws.
        if (alg < 0 || alg > MAX_ALGORITHM)
            throw new IllegalStateException("Unknown Algorithm: " + alg);
    }

    public static final class AlgorithmSpec {
        private int blockSize;
        private int keySize;
        private String name;

        protected AlgorithmSpec(String name, int blockSize, int keySize) {
            this.name = name;
            this.blockSize = blockSize;
            this.keySize = keySize;
        }

        private AlgorithmSpec(AlgorithmSpec in) {
            this(in.name, in.blockSize, in.keySize);
        }

        public String getName() {
            return name;
        }

        public int getBlockSize() {
            return blockSize;
        }

        public int getKeySize() {
            return keySize;
        }
    }
}
