package com.amazon.camera.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.OrientationEventListener;

/**
 * Bitmap helpers for the capture UI.
 */
public class BitmapUtils {

    private BitmapUtils() {}

    /**
     * Turns a captured image to show upright in the review layout. The image is upright for the
     * device orientation it was taken at; the layout is drawn at its own orientation, so the image
     * turns by the difference, in steps of 90 degrees.
     *
     * @param bitmap the captured image
     * @param layoutOrientation the orientation the review layout is drawn at, in degrees
     * @param sensorOrientation the device orientation from the sensor, in degrees, or
     *            {@link OrientationEventListener#ORIENTATION_UNKNOWN}
     * @return the turned image, or the given one when no turn is needed
     */
    public static Bitmap getReviewBitmap(Bitmap bitmap, int layoutOrientation, int sensorOrientation) {
        if (layoutOrientation == OrientationEventListener.ORIENTATION_UNKNOWN
                || sensorOrientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return bitmap;
        }
        final int degrees = roundToRightAngle(layoutOrientation - sensorOrientation);
        if (degrees == 0) {
            return bitmap;
        }
        final Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** The nearest of 0, 90, 180 and 270 to the given degrees. */
    private static int roundToRightAngle(int degrees) {
        final int normalized = ((degrees % 360) + 360) % 360;
        return ((normalized + 45) / 90 * 90) % 360;
    }
}
