/*
 * Implements CameraMetadataHandlerInterface with every method left empty. getMetaDataCallback
 * returns null, so no metadata callback is supplied.
 */
package com.amazon.camera;

/**
 * A No op implementation of the {@link CameraMetadataHandlerInterface}
 */
public class NoOpCameraMetadataHandler implements CameraMetadataHandlerInterface {

    @Override
    public EnhancedCamera.MetadataCallback getMetaDataCallback() {
        return null;
    }

    @Override
    public void setHdrPreference(ListPreference mHdrPreference) {
    }

    @Override
    public void setHdrRecommendationAcceptedListener(HdrRecommendationListener mListener) {
    }

    @Override
    public void resetHdrRecommendation() {
    }

    @Override
    public void setFpsListener(FpsListener mListener) {
    }

    @Override
    public void enableAsyncAccessibilityAnnoucements(){
    }

    @Override
    public void disableAsyncAccessibilityAnnoucements() {
    }

    @Override
    public void enableHdrRecommendation() {
    }

    @Override
    public void disableHdrRecommendation() {
    }
}
