/*
 * Adapts a byte array to Streamable, writing it in one call and reporting its length.
 */
package com.amazon.camera.storage;

import com.amazon.camera.utils.Streamable;

import java.io.IOException;
import java.io.OutputStream;

public class StreamableByteArray implements Streamable {

    private final byte[] mBytes;

    public StreamableByteArray(byte[] bytes) {
        mBytes = bytes;
    }

    @Override
    public int writeToStream(OutputStream out) throws IOException {
        // A null array counts as empty: nothing is written and 0 is returned.
        if (mBytes == null) {
            return 0;
        }
        out.write(mBytes);
        return mBytes.length;
    }
}
