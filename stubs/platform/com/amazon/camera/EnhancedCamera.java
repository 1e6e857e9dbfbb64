/*
 * Stand-in for the vendor camera extension (com.amazon.camera.EnhancedCamera), which no registry
 * serves. The device extension reports per-frame metadata of an android.hardware.Camera to a
 * MetadataCallback. Here setMetadataCallback keeps the callback for its camera, and whatever plays
 * the camera (on the host, the camera stand-in) hands each metadata report to
 * EnhancedCamera.deliverMetadata(camera, metadata), which calls the camera's callback with it on
 * the calling thread.
 */
package com.amazon.camera;

import android.hardware.Camera;

import java.util.Map;
import java.util.WeakHashMap;

public class EnhancedCamera {

    public interface MetadataCallback {
        void onCameraMetadata(Map<String, Object> metadata, Camera camera);
    }

    /** The callback of each camera; the cameras are held weakly. */
    private static final Map<Camera, MetadataCallback> sCallbacks =
            new WeakHashMap<Camera, MetadataCallback>();

    /** Sets the callback of the camera; null removes it. */
    public void setMetadataCallback(final MetadataCallback callback, final Camera camera) {
        synchronized (sCallbacks) {
            if (callback == null) {
                sCallbacks.remove(camera);
            } else {
                sCallbacks.put(camera, callback);
            }
        }
    }

    /**
     * Hands metadata that the camera reports to the camera's callback, if it has one.
     *
     * @return true if a callback received it
     */
    public static boolean deliverMetadata(final Camera camera, final Map<String, Object> metadata) {
        final MetadataCallback callback;
        synchronized (sCallbacks) {
            callback = sCallbacks.get(camera);
        }
        if (callback == null) {
            return false;
        }
        callback.onCameraMetadata(metadata, camera);
        return true;
    }
}
