/*
 * Creates the lenticular view controller for an activity. The nested default implementation
 * returns LenticularViewControllerFactory's default controller.
 */
package com.amazon.camera.lenticular;

import android.app.Activity;

import com.amazon.boombox.widget.controller.LenticularViewController;
import com.amazon.boombox.widget.controller.LenticularViewControllerFactory;

public interface LenticularMotionTrackerFactory {
    /**
     * The suppression marks the activity as a parameter that implementations may ignore.
     */
    LenticularViewController createLenticularMotionTracker(@SuppressWarnings("UnusedParameters") Activity parentActivity);

    class DefaultLenticularMotionTrackerFactory implements LenticularMotionTrackerFactory {
        @Override
        public LenticularViewController createLenticularMotionTracker(Activity parentActivity) {
            // The default implementation passes the activity straight through, so each call
            // returns whatever the library factory returns for it.
            return LenticularViewControllerFactory.getDefaultController(parentActivity);
        }
    }
}
