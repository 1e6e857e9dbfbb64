package com.amazon.camera;

import android.view.View;

/**
 * Interface to handle camera metadata
 */
public interface CameraMetadataHandlerInterface extends OnAccessibilityPreferenceChangedListener {
    /**
     * Listener to get notified once HDR recommendation is triggered
     */
    public interface HdrRecommendationListener {
        /**
         * Will be called when HDR recommendation is triggered
         * 
         * @param isHdrRecommended Will be true if HDR recommendation is done
         *            to user, False otherwise
         */
        void onHdrRecommendationTriggered(boolean isHdrRecommended);

        /**
         * Will be called when HDR recommendation is clicked/touched by user
         * 
         * @param view {@link View} that is clicked
         */
        void onHdrRecommendationAdornerClicked(View view);
    }
    
    /**
     * Get meta data callback
     * @return MetadataCallback
     */
    EnhancedCamera.MetadataCallback getMetaDataCallback();
    
    /**
     * Set the preference for HDR
     * @param hdrPreference hardware HDR preference list object
     */
    void setHdrPreference(ListPreference hdrPreference);

    /**
     * Set listener that gets notified when hdr recommendation has happened
     * @param hdrRecommendationListener listener that gets notified HDR recommendation is triggered
     */
    void setHdrRecommendationAcceptedListener(HdrRecommendationListener hdrRecommendationListener);
    
    /**
     * Enable HDR recommendation
     */
    void enableHdrRecommendation();
    
    /**
     * Disable HDR recommendation
     */
    void disableHdrRecommendation();

    /**
     * Listener that gets notified when fps change happens
     */
    public interface FpsListener {
        /**
         * Will be called by metadata handler when fps data is available.
         * @param fps Frames per second received from hardware
         */
        void onFpsDataAvailable(float fps);
    }

    /**
     * Reset the HDR preferences back to app defaults
     */
    void resetHdrRecommendation();
    
    /**
     * Set the fps listener to get notified of fps changes
     * @param listener FpsListener that gets notified of fps data
     */
    void setFpsListener(FpsListener listener);
}
