/*
 * Declares the operations of an android.hardware.Camera as an interface, so callers work through
 * this type instead of holding the camera directly. Preview texture, preview start and stop, and
 * parameters have both a plain form and an Async-named form. waitForIdle and waitForLatchAsync
 * take no result and return nothing, so any ordering between the two forms rests with the
 * implementation.
 */
package com.amazon.camera;

import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

/**
 * Proxy for the operations of an {@link android.hardware.Camera}.
 */
public interface ICameraProxy {

    void setPreviewTextureAsync(SurfaceTexture surfaceTexture);

    void startPreviewAsync();

    void stopPreviewAsync();

    void waitForIdle();

    void waitForLatchAsync(CountDownLatch latch);

    /**
     * Returns the underlying android.hardware.Camera, for calls this interface does not declare.
     */
    android.hardware.Camera getCamera();

    void reconnect() throws IOException;

    void unlock();

    void setPreviewDisplay(SurfaceHolder holder);

    void startPreview();

    void stopPreview();

    void setPreviewCallbackWithBuffer(android.hardware.Camera.PreviewCallback preview);

    void autoFocus(android.hardware.Camera.AutoFocusCallback autoFocusCallback);

    void cancelAutoFocus();

    void setErrorCallback(android.hardware.Camera.ErrorCallback errorCallback);

    void startFaceDetection();

    void stopFaceDetection();

    void setPreviewCallback(android.hardware.Camera.PreviewCallback callback);

    void lock();

    void release();

    /**
     * Mirrors the four-callback takePicture of android.hardware.Camera: shutter, raw, postview and
     * JPEG.
     */
    void takePicture(android.hardware.Camera.ShutterCallback shutterCallback,
            android.hardware.Camera.PictureCallback rawCallback, android.hardware.Camera.PictureCallback postviewCallback,
            android.hardware.Camera.PictureCallback jpegCallback);

    android.hardware.Camera.Parameters getParameters();

    void setParameters(android.hardware.Camera.Parameters params);

    void setAutoFocusMoveCallback(android.hardware.Camera.AutoFocusMoveCallback onAutoFocusMoveListener);

    void setFaceDetectionListener(android.hardware.Camera.FaceDetectionListener listener);

    void addCallbackBuffer(byte[] buffer);

    void setDisplayOrientation(int result);

    void setZoomChangeListener(android.hardware.Camera.OnZoomChangeListener onZoomChangeListener);

    void setParametersAsync(android.hardware.Camera.Parameters cameraParameters);

    /**
     * Takes the EnhancedCamera.MetadataCallback type that
     * NoOpCameraMetadataHandler.getMetaDataCallback returns, which is null there.
     */
    void setMetaDataCallback(EnhancedCamera.MetadataCallback metaDataCallback);
}
