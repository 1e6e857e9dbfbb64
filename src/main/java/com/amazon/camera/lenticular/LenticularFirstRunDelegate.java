package com.amazon.camera.lenticular;

import com.amazon.camera.ui.Rotatable;

/**
 * Drives the first-run bumper and disclosure windows for lenticular mode; as a Rotatable it also
 * follows device orientation.
 */
public interface LenticularFirstRunDelegate extends Rotatable {
    /**
     * Lets the owner learn when the bumper has been hidden.
     */
    interface LenticularFirstRunBumperCallback {
        /**
         * Used to signal that the bumper is no longer visible
         */
        void bumperSetToInvisible();
    }

    /**
     * Sets the callback that is notified when the bumper is no longer visible.
     */
    void setBumperCallback(LenticularFirstRunBumperCallback callback);

    /**
     * Displays the next window in the disclaimer sequence if it should be displayed
     */
    void displayNextDisclosureWindow(final int framesDetected);

    /**
     * @return True if the first run bumper is still visible or there are still informational
     *         windows to dismiss; false if the user has completely dismissed all of the disclosures.
     */
    boolean firstRunBumperVisible();

    /**
     * Fades out prompt.
     */
    void cancelFirstRunBumper();
}
