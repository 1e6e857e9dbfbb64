package com.amazon.camera.exif;

import android.location.Location;

/**
 * Exif writing interface.
 */
public interface ExifWriter {

    /**
     * Set the GPS location.
     */
    void setGpsData(Location location) throws ExifEditException;

    /**
     * Set the orientation of the image.
     */
    void setOrientation(int orientation) throws ExifEditException;

    /**
     * Set the time taken.
     */
    void setTimeTaken(long time) throws ExifEditException;

    /**
     * Commit the staged data to the file.
     */
    void commit() throws ExifCommitException;

}
