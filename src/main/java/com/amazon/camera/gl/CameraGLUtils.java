package com.amazon.camera.gl;

import android.opengl.GLES20;
import android.util.Log;

/**
 * Utility class for OpenGl related method calls
 *
 */
public class CameraGLUtils {

    private static final String TAG = CameraGLUtils.class.getSimpleName();
    private static final boolean DEBUG = false;

    private static final int LANDSCAPE = 270;
    private static final int LANDSCAPE_INVERTED = 90;

    /**
     * glGetError returns and clears one error flag per call, so only the first pending error is
     * reported before throwing.
     */
    public static void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e(TAG, op + ": glError " + error);
            throw new RuntimeException(op + ": glError " + error);
        }
    }

    /**
     * Checks only when DEBUG is true; with DEBUG false this does nothing.
     */
    public static void checkGlErrorDebug(String op) {
        if (DEBUG) {
            checkGlError(op);
        }
    }

    /**
     * Scale the the vertices values to range from -1.0 to 1.0 from actual coordinates on the
     * window. GlSurfaceView coordinates starts from top left and java awt starts from bottom left
     *
     * @param vertices   The float array with all vertices coordinates from java awt layout
     * @param verticesGl Final scaled vertices coordinates for GlSurfaceView
     * @param width      Width of activity layout
     * @param height     Height of activity layout
     * @param device     Orientation of device in Degrees
     *                   e.g LANDSCAPE = 270, LANDSCAPE_INVERTED = 90
     */
    public static void scaleVerticesToGL(float[] vertices, float[] verticesGl,
                                         int width, int height, int device) {
        // Works on (x, y) pairs, so an odd trailing value is skipped. verticesGl must be at least
        // as long as vertices, and a zero width or height gives infinite or NaN results.
        for (int i = 0; i < vertices.length / 2; i++) {
            float xRatio, yRatio;
            // In landscape the layout axes are swapped, so x is scaled by height and y by width.
            if (device == LANDSCAPE || device == LANDSCAPE_INVERTED) {
                xRatio = vertices[i * 2] / height;
                yRatio = vertices[i * 2 + 1] / width;
            } else {
                xRatio = vertices[i * 2] / width;
                yRatio = vertices[i * 2 + 1] / height;
            }
            // Portrait example with width 1080 and height 1920: the point (540, 0) gives ratios
            // 0.5 and 0, so it maps to (0.0, 1.0). The y axis is flipped so that layout top
            // becomes GL top.
            verticesGl[i * 2] = (2 * xRatio) - 1;
            verticesGl[i * 2 + 1] = (-2 * yRatio) + 1;
        }
    }
}
