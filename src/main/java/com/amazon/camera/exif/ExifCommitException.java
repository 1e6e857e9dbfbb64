/*
 * Wraps the IOException or ImageWriteException raised when staged Exif edits are committed.
 */
package com.amazon.camera.exif;

/**
 * Default ExifWriter exception.
 */
public class ExifCommitException extends ExifException {

    public ExifCommitException(Exception e) {
        super(e);
    }
}
