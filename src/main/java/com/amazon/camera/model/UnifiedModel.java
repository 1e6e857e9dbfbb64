/*
 * Declares one model contract that joins the photo and video model interfaces, with a builder that
 * creates a UnifiedModelImpl from the builder's camera context, the given camera proxy and the
 * camera id.
 */
package com.amazon.camera.model;

import com.amazon.camera.ICameraProxy;
import com.amazon.camera.config.CameraContext;

/**
 * Sub-interface of {@link com.amazon.camera.model.CameraModel} representing a model using the
 * camera for multi-purpose.
 *
 */
public interface UnifiedModel extends PhotoModel, VideoModel {

    class Builder extends CameraModel.Builder<UnifiedModel> {
        public Builder(CameraContext camContext) {
            super(camContext);
        }

        @Override
        public UnifiedModel build(ICameraProxy cameraDevice, int cameraId) {
            return new UnifiedModelImpl(cameraDevice, mCameraContext, cameraId);
        }
    }
}
