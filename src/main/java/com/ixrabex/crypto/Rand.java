package com.ixrabex.crypto;

import com.ixrabex.Native;

/**
 * Ixrabex Random Byte Generator
 *
 */
public final class Rand
{

    /**
     * Seeds the PRNG with the given bytes
     *
     */
    public static void seed(byte[] b)
    {
        // Both methods only forward to Native; this class holds no state.
        Native.RANDseed(b);
    }

    /**
     * Returns a requested amount of random bytes
     *
     */
    public static byte[] get(int size)
    {
        return Native.RANDget(size);
    }

}
