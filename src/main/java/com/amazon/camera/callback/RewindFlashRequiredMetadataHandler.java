package com.amazon.camera.callback;

import com.amazon.camera.model.CameraModel;

import java.util.Map;

/**
 * Encapsulates the logic for flash required for the Rewind capture.
 */
public class RewindFlashRequiredMetadataHandler implements CameraMetadataListener.MetadataHandler {
    private final CameraModel mCameraModel;

    public RewindFlashRequiredMetadataHandler(final CameraModel cameraModel) {
        mCameraModel = cameraModel;
    }

    @Override
    public void onCameraMetadata(final Map<String, Object> metadata) {
        // Check objects exist, if not still being initialized, don't process
        if (mCameraModel != null) {
            // Check the dictionary field that says flash required
            final Integer flashNeeded = (Integer) metadata.get(CameraMetadataListener.KEY_METADATA_FLASH_NEEDED);
            // When the flash-needed key is missing, the rewind flash state is left unchanged.
            if (flashNeeded != null) {
                // Any positive value means flash is needed; zero or a negative value means it is
                // not.
                final boolean burstRequiresFlash = flashNeeded > 0;
                mCameraModel.setRewindAutoFlashState(burstRequiresFlash);
            }
        }
    }

    @Override
    public void clear() {
        // Nothing to do
    }

}
