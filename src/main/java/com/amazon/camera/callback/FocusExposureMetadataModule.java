package com.amazon.camera.callback;

import com.amazon.camera.metrics.FocusMetricsRecorder;

import java.util.Map;

/**
 * Module to handle the metadata coming from the camera for the camera focus module.  We are collecting this metadata as it's the only info we have about the scene we are imaging.
 */
public class FocusExposureMetadataModule implements CameraMetadataListener.MetadataHandler {
    /**
     * Minimum exposure time to consider triggering focus using the torch
     */
    static float MINIMUM_EXPOSURE_TIME_TO_TRIGGER_TORCH_FOCUS = 0.05882353f;
    /**
     * Minimum ISO to consider triggering focus using the torch for an average focus scene
     */
    static float MINIMUM_ISO_TO_TRIGGER_TORCH_FOCUS = 160f * 4f;
    /**
     * Flag value signalling that flash is needed
     */
    private static int FLASH_NEEDED = 1;
    private final FocusMetricsRecorder mMetricsRecorder;
    /**
     * The three last-known values stay null until their key first arrives. Each one is updated
     * independently, so together they may come from different frames.
     */
    private Float mLastKnownExposure = null;
    private Float mLastKnownISO = null;
    private Integer mLastKnownFlashNeededState = null;

    public FocusExposureMetadataModule(final FocusMetricsRecorder focusMetricsRecorder) {
        mMetricsRecorder = focusMetricsRecorder;
    }

    @Override
    public void onCameraMetadata(final Map<String, Object> metadataMap) {
        final Float exposureTime = (Float) metadataMap.get(CameraMetadataListener.KEY_METADATA_EXPOSURE_TIME);
        final Integer flashNeeded = (Integer) metadataMap.get(CameraMetadataListener.KEY_METADATA_FLASH_NEEDED);
        final Float iso = (Float) metadataMap.get(CameraMetadataListener.KEY_METADATA_ISO);

        // Locks the same monitor as the synchronized methods, so metrics never read a partial
        // update.
        synchronized (FocusExposureMetadataModule.this) {

            if (exposureTime != null) {
                mLastKnownExposure = exposureTime;
            }

            if (flashNeeded != null) {
                mLastKnownFlashNeededState = flashNeeded;
            }

            if (iso != null) {
                mLastKnownISO = iso;
            }
        }
    }

    /**
     * Increments the focus metrics by recording different information about the last seen focus attempt
     */
    public synchronized void incrementFocusMetrics() {

        if (mLastKnownExposure != null) {
            // The exposure level is recorded even when ISO or the flash state is still unknown.
            mMetricsRecorder.incrementFocusTriggeredCounterForExposureLevel(mLastKnownExposure);
        }
        if (isTorchNeededForFocusPass()) {
            mMetricsRecorder.incrementFocusTriggeredWithTorch();
        }
    }

    /**
     * This method returns true if exposure time, ISO and flash needed state are all known, the flash needed
     * state says flash is needed, and either the exposure time or the ISO reaches its minimum.
     * @return Whether flash should have been fired for the last event.
     */
    private synchronized boolean isTorchNeededForFocusPass() {
        final boolean torchNeeded;
        if (mLastKnownExposure != null && mLastKnownFlashNeededState != null && mLastKnownISO != null) {
            // Either threshold is enough. With an ISO limit of 160 * 4 = 640, an exposure of 0.03
            // s together with ISO 800 is in range because of ISO alone.
            final boolean areExposureConditionsInRange = (mLastKnownExposure >= MINIMUM_EXPOSURE_TIME_TO_TRIGGER_TORCH_FOCUS) || (mLastKnownISO >= MINIMUM_ISO_TO_TRIGGER_TORCH_FOCUS);
            // Only the exact value 1 counts as flash needed.
            final boolean isFlashNeededState = mLastKnownFlashNeededState == FLASH_NEEDED;

            torchNeeded = areExposureConditionsInRange && isFlashNeededState;

        } else {
            torchNeeded = false;
        }
        return torchNeeded;
    }

    @Override
    public synchronized void clear() {
        // ISO is not reset, so after clear the torch check stays false until exposure and flash
        // state arrive again, and it then uses the last ISO seen.
        mLastKnownExposure = null;
        mLastKnownFlashNeededState = null;
    }
}
