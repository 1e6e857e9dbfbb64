/*
 * Contract for a panorama capture progress display: start and stop capture, feed each result along
 * with the device orientation, show an error string, and report the panning direction, which may
 * be UNKNOWN.
 */
package com.amazon.camera.ui;

import com.amazon.camera.panorama.PanoramaBCResult;

public interface PanoCapProgressBar {

    public static enum StartingPoint {
        BEGIN_LEFT,
        BEGIN_RIGHT,
        BEGIN_BOTTOM,
        BEGIN_TOP
    }

    public static enum PanningDirection {
        UP, DOWN, LEFT, RIGHT, UNKNOWN
    }

    public int getProgressBarHeight();

    public void startCapture(int captureFrameType);

    public void stopCapture();

    public boolean updateCaptureProgressAndThumbnail(final PanoramaBCResult bcResult,
            final int currentDeviceOrientation);

    public void updateErrorString(String error);

    public PanningDirection getPanningDirection();
}
