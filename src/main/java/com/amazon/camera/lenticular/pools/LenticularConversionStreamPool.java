package com.amazon.camera.lenticular.pools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Thread safe pool of ByteArrayOutputStreams for use with the lenticular conversion library.
 */
public class LenticularConversionStreamPool {
    private final ArrayList<PooledByteArrayOutputStream> mPooledArrays;


    /**
     * Create an instance of this pool.
     *
     * @param maxPoolSize
     *  The maximum number of pooled instances this object is allowed to return.
     * @param startingArraySize
     *  The size to make each initial byte array.
     */
    public LenticularConversionStreamPool(final int maxPoolSize, final int startingArraySize) {
        // All streams are allocated up front and the list never grows. maxPoolSize is a hard cap
        // on concurrent checkouts, and 0 makes every getStream throw.
        mPooledArrays = new ArrayList<>(maxPoolSize);
        for (int i = 0; i < maxPoolSize; i++) {
            mPooledArrays.add(new PooledByteArrayOutputStream(startingArraySize));
        }
    }

    /**
     * Thread safe get of an unused byte array. The array is initially sized
     * to the startingArraySize passed into the constructor.
     *
     * If the total number of arrays checked out at one time ever exceeds the value passed into
     * while the object was instantiated, this method will throw an IllegalStateException and crash.
     *
     * @return A ByteArrayOutputStream that has been reset (head is at array index 0).
     */
    public synchronized ByteArrayOutputStream getStream() {
        // Hands out the first free stream in list order. The scan is linear in the pool size.
        for (PooledByteArrayOutputStream out : mPooledArrays) {
            if (!out.isInUse()) {
                out.checkOut();
                return out;
            }
        }
        throw new IllegalStateException("All pooled ByteArrayOutputStreams are in use.");
    }

    /**
     * Thread safe return of a ByteArrayOutputStream.
     *
     * @param outputStream
     *   a stream previously obtained through {@link LenticularConversionStreamPool#getStream()}.
     *
     * @throws IllegalArgumentException if the object being returned is of a different type
     *   than those returned by {@link LenticularConversionStreamPool#getStream()}
     */
    public synchronized void returnStream(final ByteArrayOutputStream outputStream) {
        // Only the type is checked. A stream from another pool instance is accepted, and returning
        // a stream twice just clears its flag again.
        if (!(outputStream instanceof PooledByteArrayOutputStream)) {
            throw new IllegalArgumentException("Cannot return a non-pooled stream to the pool");
        }

        ((PooledByteArrayOutputStream) outputStream).putBack();
        // reset() only rewinds the count. Any capacity the buffer grew to is kept for the next
        // user.
        outputStream.reset();
    }

    /**
     * Releases memory used by arrays in this pool.
     */
    public synchronized void shutdown() {
        // Drops the pool's references, so getStream always throws afterwards. Streams still held
        // by callers stay usable until released.
        mPooledArrays.clear();
    }

    /**
     * An extension of ByteArrayOutputStream with return/reuse tracking
     * for thread safety. This class complements the pool to make sure no consumer of this method
     * is modifying arrays concurrently.
     *
     * Writing to a stream that is not checked out throws IllegalStateException.
     */
    private static class PooledByteArrayOutputStream extends ByteArrayOutputStream {

        /**
         * Guarded by the stream's own monitor, separate from the pool's lock.
         */
        private boolean mInUse = false;

        /**
         * {@link ByteArrayOutputStream#ByteArrayOutputStream(int)}.
         */
        public PooledByteArrayOutputStream(int size) {
            super(size);
        }

        /** Returns true if the stream is in use. */
        public synchronized boolean isInUse() {
            return mInUse;
        }

        /** Checks out a stream. */
        private synchronized void checkOut() {
            mInUse = true;
        }

        /** Returns the stream. */
        private synchronized void putBack() {
            mInUse = false;
        }

        @Override
        public void write(byte[] buffer) throws IOException {
            // Writing after return fails fast instead of mixing bytes into the next holder's data.
            if (!isInUse()) {
                throw new IllegalStateException("Writing to returned stream");
            }
            super.write(buffer);
        }

        @Override
        public synchronized void write(byte[] buffer, int offset, int len) {
            if (!isInUse()) {
                throw new IllegalStateException("Writing to returned stream");
            }
            super.write(buffer, offset, len);
        }

        @Override
        public synchronized void write(int oneByte) {
            if (!isInUse()) {
                throw new IllegalStateException("Writing to returned stream");
            }
            super.write(oneByte);
        }
    }
}
