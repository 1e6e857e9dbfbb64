/*
 * Wraps the ImageWriteException raised while staging a single Exif field edit.
 */
package com.amazon.camera.exif;

/**
 * Default ExifWriter exception.
 */
public class ExifEditException extends ExifException {

    public ExifEditException(Exception e) {
        super(e);
    }
}
