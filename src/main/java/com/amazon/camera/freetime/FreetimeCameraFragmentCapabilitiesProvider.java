/*
 * Tablet capabilities provider with fixed answers. The recording indicator is moved with margins,
 * the mode-switch animation is on, both video chrome setters do nothing, and each call for a
 * metadata handler returns a new NoOpCameraMetadataHandler.
 */
package com.amazon.camera.freetime;

import com.amazon.camera.CameraActivity;
import com.amazon.camera.CameraMetadataHandlerInterface;
import com.amazon.camera.NoOpCameraMetadataHandler;
import com.amazon.camera.TabletFragmentCapabilitiesProvider;

public class FreetimeCameraFragmentCapabilitiesProvider extends TabletFragmentCapabilitiesProvider {

    public FreetimeCameraFragmentCapabilitiesProvider(CameraActivity cameraActivity) {
        super(cameraActivity);
    }

    @Override
    public boolean shouldRelocateRecordingIndicatorViaMargins() {
        return true;
    }

    /**
     * Left empty, so video chrome transparency is never changed.
     */
    @Override
    public void setTransparentVideoChrome() {

    }

    @Override
    public void setSemiTransparentVideoChrome(boolean isIntentMode) {

    }

    @Override
    public boolean showModeSwitchAnimation() {
        return true;
    }

    @Override
    public CameraMetadataHandlerInterface getMetadataHandler() {
        return new NoOpCameraMetadataHandler();
    }
}
