package com.amazon.camera.utils;

/**
 * Immutable container for an int array.
 */
public class IntArrayWrapper {

    private final int[] mInts;

    public IntArrayWrapper(int[] ints) {
        super();
        this.mInts = ints;
    }

    /**
     * Returns the int buffer.
     */
    public int[] getInts() {
        return mInts;
    }

    /**
     * Gets the length of the wrapped int array.
     */
    public int getLength() {
        // No null check is made, so a null array makes this throw NullPointerException.
        return mInts.length;
    }
}
