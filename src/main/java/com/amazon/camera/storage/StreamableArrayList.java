/*
 * A list of Streamables that is itself a Streamable, so parts of one image can be written out as a
 * single stream.
 */
package com.amazon.camera.storage;

import com.amazon.camera.utils.Streamable;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class StreamableArrayList extends ArrayList<Streamable> implements Streamable {
    private static final long serialVersionUID = -2759060090293529836L;

    public StreamableArrayList() {
        super();
    }

    public StreamableArrayList(int capacity) {
        super(capacity);
    }

    @Override
    public int writeToStream(OutputStream out) throws IOException {
        int bytesWritten = 0;
        // Elements are written in list order; an empty list writes nothing and returns 0, and an
        // IOException stops the loop after earlier elements were written.
        for (Streamable streamable : this) {
            bytesWritten += streamable.writeToStream(out);
        }
        return bytesWritten;
    }
}
