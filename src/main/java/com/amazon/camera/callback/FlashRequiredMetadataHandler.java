package com.amazon.camera.callback;

import android.view.View;

import com.amazon.camera.model.settings.SettingsModelImpl;
import com.amazon.camera.ui.FadableView;

import java.util.Map;

/**
 * Encapsulates the logic for flash required for the Ariel capture button view.
 */
public class FlashRequiredMetadataHandler implements CameraMetadataListener.MetadataHandler {

    private final FadableView mFlashFiringView;
    private final SettingsModelImpl  mSettingsModel;

    public FlashRequiredMetadataHandler(final SettingsModelImpl settingsModel, final FadableView flashFiringView) {
        mSettingsModel = settingsModel;
        mFlashFiringView = flashFiringView;
    }

    @Override
    public void onCameraMetadata(final Map<String, Object> metadata) {
        final String flashMode;

        // Check objects exist, if not still being initialized, don't process
        if (mSettingsModel != null && mFlashFiringView != null) {
            flashMode = mSettingsModel.getFlashMode();

            // Flash mode is matched against literal strings. "on" shows the view at once, "auto"
            // follows the metadata, and any other value, including null, hides it.
            if ("on".equals(flashMode)) {
                mFlashFiringView.setVisibility(View.VISIBLE);
            }  else if ("auto".equals(flashMode)) {
                // In auto mode, check the dictionary field that says flash required
                final Integer flashNeeded = (Integer) metadata.get(CameraMetadataListener.KEY_METADATA_FLASH_NEEDED);
                // When the flash-needed key is missing from this delivery, the view stays in
                // whatever state it already has.
                if (flashNeeded != null) {
                    if (flashNeeded == 0) {
                        mFlashFiringView.fadeOut();
                    } else {
                        // Any non-zero value, not only 1, fades the view in.
                        mFlashFiringView.fadeIn();
                    }
                }
            } else {
                mFlashFiringView.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void clear() {
        // Nothing to do
    }

}
