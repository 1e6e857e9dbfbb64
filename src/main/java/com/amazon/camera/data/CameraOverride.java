package com.amazon.camera.data;

import android.hardware.Camera;
import android.view.View;

import com.amazon.camera.FocusListener;
import com.amazon.camera.ICameraProxy;

/**
 * Interface to request CameraController override integration points.
 */
public interface CameraOverride extends FocusListener, Camera.PreviewCallback {
    /**
     * @return <code>true</code> if the override requests to override preview.
     */
    boolean overridesPreview();

    /**
     * @return <code>view</code> to override the existing focus indicator, <code>null</code> if no override is requested.
     */
	View getFocusIndicatorLayout();

    /**
     * @return the default focus modes of the override.
     */
    String[] getDefaultFocusModes();

    /**
     * @return <code> true </code> if this override wants to change some camera parameters.
     */
    boolean requestsToOverrideCameraParameters();

    /**
     * @return <code> true </code> if this override wants to disable face detection.
     */
    boolean requestsFaceDetectionDisabled();

    /**
     * @return <code> true </code> if this override wants to disable zsl.
     */
    boolean requestsZSLDisabled();

    /**
     * @return <code> true </code> if this override wants to disable zoom.
     */
    boolean requestsZoomDisabled();

    /**
     * @return <code> true </code> if this override wants to disable shutter button.
     */
    boolean requestsShutterButtonDisabled();

    /**
     * For the override to set/overwrite parameters.
     */
    void overrideParameters(Camera.Parameters params);

    /**
     * For the override to prepare in case of a video capture request.
     */
    void onCaptureStarted();

    /**
     * For the override to clean up when a video capture stops.
     */
    void onCaptureStopped();

    /**
     * On preview start callback.
     */
    void onPostStartPreview(final ICameraProxy mCameraProxy, Camera.Parameters params);

    /**
     * On preview stop callback.
     */
    void onPostStopPreview();

    /**
     * Hook for doing stuff before preview stops.
     */
    void onPreStopPreview(final ICameraProxy mCameraProxy);

    /**
    * @return frame width required by this override in pixels.
    */
    int getFrameWidth();

    /**
     * @return frame height required by this override in pixels.
     */
    int getFrameHeight();

    /**
     * Update current camera Id in case it is not consistent with camera id used by camera mode.
     */
    void updateCameraId(int cameraId);

    /**
     * On camera start callback.
     */
    void onCameraStart(Camera.CameraInfo ci);

    /**
     * Get thumbnail selection criteria.
     */
    String getThumbnailSelectionCriteria();

    /**
     * Get metric name.
     */
    String getMetricName();
}
