/*
 * Copies a file's bytes to a caller's output stream in 4096-byte chunks and returns the total
 * written.
 */
package com.amazon.camera.utils;

import com.amazon.camera.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A Streamable that reads from an underlying file.
 */
public class FileStreamable implements Streamable {
    /**
     * The file containing this object's data.
     */
    private final File mFile;

    /******************************************************/
    /** Constructors **************************************/
    /******************************************************/

    public FileStreamable(File f) {
        mFile = f;
    }

    /******************************************************/
    /** Public Methods ************************************/
    /******************************************************/

    @Override
    public int writeToStream(OutputStream os) throws IOException {
        byte[] bytes = new byte[4096];
        int size = 0;
        int read;
        InputStream is = null;
        try {
            is = new FileInputStream(mFile);
            read = is.read(bytes);
            // The loop ends only when read returns -1 at end of file.
            while(read > -1) {
                os.write(bytes, 0, read);
                size += read;
                read = is.read(bytes);
            }
        } finally {
            // Closes the input stream even when a read or write throws; the caller keeps ownership
            // of os, which stays open.
            Util.closeSilently(is);
        }
        // For a 10000-byte file this is 4096 + 4096 + 1808 = 10000.
        return size;
    }

}
