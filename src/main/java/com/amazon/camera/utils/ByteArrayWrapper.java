package com.amazon.camera.utils;

/**
 * Immutable container for a byte array.
 */
public class ByteArrayWrapper {

    private final byte[] mBytes;

    public ByteArrayWrapper(byte[] bytes) {
        super();
        this.mBytes = bytes;
    }

    /**
     * Returns the byte buffer.
     */
    public byte[] getBytes() {
        return mBytes;
    }

    /**
     * Gets the length of the wrapped byte array.
     */
    public int getLength() {
        // No null check is made, so a null array makes this throw NullPointerException.
        return mBytes.length;
    }
}
