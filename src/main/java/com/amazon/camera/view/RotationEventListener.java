package com.amazon.camera.view;

import android.content.Context;
import android.view.OrientationEventListener;

import com.amazon.camera.Util;

/**
 * Generic orientation event listener for orientation changes.
 *
 * When enabled using enable(), it sets up a callback to the RotationChangedListener.
 *
 */

public class RotationEventListener extends OrientationEventListener {
    /**
     * Interface definition for callbacks to be invoked when the rotation changes.
     *
     */
    public static interface RotationChangedListener {
        /**
         * Called when the rotation changes.
         *
         * @param rotationAngle The angle that the newly rotated device is rotated by in degrees.
         */
        public void onRotationChanged(int rotationAngle);
    }

    /**
     * Guarded by this. It is read under the lock in onOrientationChanged, which may run on another
     * thread.
     */
    private RotationChangedListener mRotationListener;

    /**
     * Stores the current discretized orientation.
     *
     * The orientation is a responsive rounding of the absolute orientation of the device in
     * 0, 90, 180, or 270 degrees.
     */
    private int mCurrentOrientation = ORIENTATION_UNKNOWN;

    /**
     * Creates an OrientationEventListener for the given Context.
     *
     * @param context  The Context.
     */
    public RotationEventListener(Context context) {
        super(context);
    }

    /**
     * Enables this OrientationEventListener and sets the callback to rotationChangedListener.
     *
     * @param rotationChangedListener The callback for when the rotation has changed.
     */
    public void enable(RotationChangedListener rotationChangedListener) {
        synchronized (this) {
            // The listener is set before enabling, so the first event already finds it.
            mRotationListener = rotationChangedListener;
        }
        super.enable();
    }

    @Override
    public void disable() {
        // Events are stopped before the listener is cleared. Any late event sees null and skips
        // the callback.
        super.disable();
        synchronized (this) {
            mRotationListener = null;
        }
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // Unknown readings are dropped. The last rounded orientation is kept and no callback
        // fires.
        if (orientation != ORIENTATION_UNKNOWN) {
            // Rounded against the previous value; the first reading rounds from
            // ORIENTATION_UNKNOWN. This field is written only here.
            mCurrentOrientation = Util.roundOrientation(orientation, mCurrentOrientation);
            // Copied under the lock and called outside it, so the listener runs without holding
            // this monitor.
            final RotationChangedListener rotationListener;
            synchronized (this) {
                rotationListener = mRotationListener;
            }
            if (rotationListener != null) {
                // Fires on every known reading, even when the rounded value has not changed.
                rotationListener.onRotationChanged(mCurrentOrientation);
            }
        }
    }
}
