/*
 * Declares four Exif operations on JPEG bytes as instance methods, and DefaultExifProvider
 * implements each one by returning the result of the static Exif method of the same name
 * unchanged.
 */
package com.amazon.camera.utils;

import android.graphics.Bitmap;

/**
 * Provides a hook to {@link Exif}
 */
public interface ExifProvider {
    /**
     * Returns 0, 90, 180 or 270, with 0 for unknown orientation.
     */
    int getOrientation(byte[] data);

    Bitmap getThumbnailBitmap(byte[] imageData);

    Exif.ExifThumbnail getThumbnail(byte[] data);

    /**
     * Returns null when the Exif sub-IFD or Flash tag is missing, otherwise whether bit 0 of the
     * flash value is set.
     */
    Boolean getIsFlashImage(byte[] jpegData);

    public static class DefaultExifProvider implements ExifProvider {
        @Override
        public int getOrientation(byte[] data) {
            return Exif.getOrientation(data);
        }

        @Override
        public Bitmap getThumbnailBitmap(byte[] imageData) {
            return Exif.getThumbnailBitmap(imageData);
        }

        @Override
        public Exif.ExifThumbnail getThumbnail(byte[] data) {
            return Exif.getThumbnail(data);
        }

        @Override
        public Boolean getIsFlashImage(byte[] jpegData) {
            return Exif.getIsFlashImage(jpegData);
        }
    }

}
