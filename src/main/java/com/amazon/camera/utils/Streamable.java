package com.amazon.camera.utils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An interface to denote an object that can be streamed to an OutputStream
 *
 */
public interface Streamable {
   /**
    * Streams the current object to the given output stream
    *
    * @param stream The output stream to write this object to
    * @return The number of bytes written out
    * @throws IOException if there was an issue writing to the stream.
    */
   public int writeToStream(OutputStream stream) throws IOException;
}
