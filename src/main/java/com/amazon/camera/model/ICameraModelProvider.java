package com.amazon.camera.model;

import com.amazon.camera.CameraDisabledException;
import com.amazon.camera.CameraHardwareException;

/**
 * This interface provides a means of obtaining a camera model for a given cameraId and switching to
 * another cameraId
 *
 * @param <T> the type of camera model returned by the camera model provider
 */
public interface ICameraModelProvider<T extends CameraModel> {

    /**
     * Tell the model provider to switch to the camera specified, all model provided after calling
     * this will use that camera.
     */
    public void switchToCamera(int cameraId);

    /**
     * Loads the desired camera model for this class given the specified id of the camera.  This
     * is a blocking call that waits for the camera to be opened.
     *
     * @param cameraId The id of the camera for which the model should be returned.
     * @return A camera model using the given camera.
     * @throws CameraHardwareException if the camera encounters a hardware error.
     * @throws CameraDisabledException if the camera is disabled on this device.
     */
    public T getCameraModel(int cameraId) throws CameraHardwareException, CameraDisabledException;
}
