package com.amazon.camera;

/**
 * Interface used to provide info about the current accessibility settings
 * and allow interested parties to receive callbacks when touch to explore is
 * enabled/disabled.
 */
public interface TouchToExploreInfoProvider {
    /**
     * returns whether touch to explore is currently enabled
     *
     * @return true if touch to explore is currently enabled
     *         false otherwise
     */
    boolean isTouchToExploreEnabled();

    /**
     * Sets a listener to be notified when touch to explore is toggled
     * 
     * By only allowing one receiver, multiple parties cannot stomp over each
     * other. The listener needs to be unregistered when it is not needed
     * anymore.
     * 
     * @param touchToExploreChangeListener the listener to notify
     */
    void setTouchToExploreChangeListener(TouchToExploreChangeListener touchToExploreChangeListener);

    /**
     * Removes the currently registered TouchToExploreListener
     */
    void removeTouchToExploreChangeListener();

    /**
     * Interface to implement to receive callbacks about accessibility state
     */
    public static interface TouchToExploreChangeListener {
        /**
         * Notifies the listener that touch to explore has been toggled.
         */
        void onTouchToExploreEnabled();
        /**
         * Called when touch to explore turns off, as the counterpart of onTouchToExploreEnabled.
         */
        void onTouchToExploreDisabled();
    }
}
