package com.amazon.camera;

import android.os.Build;
import android.util.Log;
import android.view.View;

import com.amazon.camera.data.CameraOverride;

import java.util.Arrays;

/**
 * No-op implementation of the CameraOverride interface. 
 * This CameraOverride will 
 *  1) not override the camera parameters 
 *  2) not override the preview 
 *  3) not disable anything such as shutter or focus.
 */
public class NoOpCameraOverride implements CameraOverride {
    private static final String TAG = NoOpCameraOverride.class.getSimpleName();
    
    public NoOpCameraOverride() {
    }

    @Override
    public void overrideParameters(android.hardware.Camera.Parameters cameraParameters) {
        // This is a no-op implementation; therefore do nothing here
    }

    @Override
    public void onFocusStarted(android.hardware.Camera.Area focusZone) {
        // do nothing
    }

    @Override
    public void onFocusFinished(boolean success) {
        // do nothing
    }

    @Override
    public void onCaptureStarted() {
        // do nothing        
    }

    @Override
    public void onCaptureStopped() {
        // do nothing
    }

    @Override
    public void onPreviewFrame(byte[] previewFrame, android.hardware.Camera camera) {
        // do nothing
    }

    @Override
    public void onFocusReset() {
        // do nothing
    }

    @Override
    public void onCameraStart(android.hardware.Camera.CameraInfo info) {
        // do nothing
    }

    @Override
    public void updateCameraId(int cameraId) {
        // do nothing
    }

    @Override
    public void onPreStopPreview(ICameraProxy cameraProxy) {
        // do nothing
    }

    @Override
    public void onPostStopPreview() {
        // do nothing
    }

    @Override
    public void onPostStartPreview(ICameraProxy camera, android.hardware.Camera.Parameters param) {
        // The parameter dump runs only on builds whose Build.TYPE is "eng". Other build types log
        // nothing.
        if (Build.TYPE.equals("eng")) {
            Log.v(TAG, "Regular camera settings:");
            // flatten() joins key=value pairs with ';'. Sorting gives a stable order, so dumps can
            // be compared line by line.
            final String[] sortedParams = param.flatten().split(";");
            Arrays.sort(sortedParams);
            for (String setting : sortedParams) {
                Log.v(TAG, setting);
            }
        }
    }

    @Override
    public String getThumbnailSelectionCriteria() {
        // Returns null, not an empty string, so callers must handle having no selection criteria.
        return null; // no-op
    }

    @Override
    public String[] getDefaultFocusModes() {
        // Returns null, not an empty array, so callers must handle having no default focus modes.
        return null; // no-op
    }

    /**
     * This implementation does not request anything in the camera parameters.
     */
    @Override
    public boolean requestsToOverrideCameraParameters() {
        return false;
    }

    /**
     * The no-op CameraOverride does not require anything to be disabled.
     */
    @Override
    public boolean requestsShutterButtonDisabled() {
        return false;
    }

    /**
     * The no-op CameraOverride does not require anything to be disabled.
     */
    @Override
    public boolean requestsZSLDisabled() {
        return false;
    }

    @Override
    public boolean requestsFaceDetectionDisabled() {
        return false;
    }

    /**
     * The no-op CameraOverride does not require anything to be disabled.
     */
    @Override
    public boolean requestsZoomDisabled() {
        return false;
    }

    /**
     * This implementation does not override the preview
     */
    @Override
    public boolean overridesPreview() {
        return false;
    }

    @Override
    public int getFrameWidth() {
        // The frame size is 0x0, which goes with overridesPreview() returning false.
        return 0;
    }

    @Override
    public int getFrameHeight() {
        return 0;
    }

    @Override
    public String getMetricName() {
        // There is no metric name, so callers must handle null.
        return null;
    }

    @Override
    public View getFocusIndicatorLayout() {
        // There is no focus indicator layout, so callers must handle null.
        return null;
    }

    @Override
    public void onContinuousAutoFocus(boolean isFocusMoving) {
    }
}
