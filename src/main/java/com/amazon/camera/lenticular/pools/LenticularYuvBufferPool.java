package com.amazon.camera.lenticular.pools;

import com.amazon.camera.utils.IntArrayWrapper;

import java.util.ArrayList;

/**
 * Thread safe pool of IntArrayWrapper for use with the lenticular conversion library.
 */
public class LenticularYuvBufferPool {
    private final ArrayList<PooledIntArray> mPooledArrays;


    /**
     * Create an instance of this pool.
     *
     * @param maxPoolSize
     *  The maximum number of pooled instances this object is allowed to return.
     * @param startingArraySize
     *  The size to make each initial int array.
     */
    public LenticularYuvBufferPool(final int maxPoolSize, final int startingArraySize) {
        // All arrays are allocated up front and never resized. maxPoolSize caps concurrent
        // checkouts, and 0 makes every getArray throw.
        mPooledArrays = new ArrayList<>(maxPoolSize);
        for (int i = 0; i < maxPoolSize; i++) {
            mPooledArrays.add(new PooledIntArray(new int[startingArraySize]));
        }
    }

    /**
     * Thread safe get of an unused array. The array is sized to the
     * startingArraySize passed into the constructor.
     *
     * If the total number of arrays checked out at one time ever exceeds the value passed into
     * while the object was instantiated, this method will throw an IllegalStateException and crash.
     *
     * @return An unused IntArrayWrapper.
     */
    public synchronized IntArrayWrapper getArray() {
        // Hands out the first free array in list order.
        for (PooledIntArray out : mPooledArrays) {
            if (!out.isInUse()) {
                out.checkOut();
                return out;
            }
        }
        throw new IllegalStateException("All pooled int arrays are in use.");
    }

    /**
     * Thread safe return of an array.
     *
     * @param arrayWrapper
     *   an array previously obtained through {@link LenticularYuvBufferPool#getArray()}.
     *
     * @throws IllegalArgumentException if the object being returned is of a different type
     *   than those returned by {@link LenticularYuvBufferPool#getArray()}
     */
    public synchronized void returnArray(final IntArrayWrapper arrayWrapper) {
        // Only the type is checked. Contents are not cleared on return, so the next holder sees
        // the previous data.
        if (!(arrayWrapper instanceof PooledIntArray)) {
            throw new IllegalArgumentException("Cannot return a non-pooled array to the pool");
        }

        ((PooledIntArray) arrayWrapper).putBack();
    }

    /**
     * Releases memory used by arrays in this pool.
     */
    public synchronized void shutdown() {
        // After this, getArray always throws. Arrays still held by callers stay valid.
        mPooledArrays.clear();
    }

    /**
     * An extension of IntArrayWrapper with return/reuse tracking
     * for thread safety. This class complements the pool to make sure no consumer of this method
     * is modifying arrays concurrently.
     */
    private static class PooledIntArray extends IntArrayWrapper {
        /**
         * Not synchronized itself. It is only changed inside the pool's synchronized methods.
         */
        private boolean mInUse;

        /** Create an array wrapper around an int array.*/
        public PooledIntArray(final int[] bytes) {
            super(bytes);
        }

        /** Returns true if the array is in use. */
        public boolean isInUse() {
            return mInUse;
        }

        /** Checks out an array. */
        private void checkOut() {
            mInUse = true;
        }

        /** Returns the array. */
        private void putBack() {
            mInUse = false;
        }
    }
}
