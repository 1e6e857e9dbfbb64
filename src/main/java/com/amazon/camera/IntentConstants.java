package com.amazon.camera;

/**
 * A class that holds constants for intents the camera supports. Constants should be
 * documented here and explained.
 */
public class IntentConstants {
    /**
     * Allow the caller to specify that the camera should launch above the lock screen.
     * This extra MUST be specified on the intent, or the camera will launch with
     * the keyguard in place.
     * Type: Boolean (int)
     */
    public static final String LAUNCH_ABOVE_LOCK_EXTRA = "com.amazon.camera.extra.LOCK_SCREEN_OK";

    /**
     * Indicates whether the hardware Camera Button was used to launch the camera.  Default is false.
     * This extra is only valid when launching the camera.
     * Type: Boolean (int)
     */
    public static final String BUTTON_LAUNCH_EXTRA = "com.amazon.camera.extra.BUTTON_LAUNCH";

    /**
     * Indicates whether the camera was launched with the case cover open.This extra
     * is only valid when launching the camera.
     * Type: Boolean (int)
     */
    public static final String COVER_LAUNCH_EXTRA = "com.amazon.camera.extra.COVER_LAUNCH";

    /**
     * The constructor is private so the class cannot be instantiated. It only holds extra keys,
     * each prefixed with the camera package name.
     */
    private IntentConstants() {
        // do nothing
    }
}
