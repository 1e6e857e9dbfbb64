package com.amazon.camera.model;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.provider.Settings;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;

import com.amazon.camera.CameraHolder;
import com.amazon.camera.common.R;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Tracks device orientation, applies the system auto-rotate lock and the app's own freeze flag,
 * and derives compensation as (orientation + display rotation) % 360. State is guarded by a
 * ReentrantReadWriteLock, and setOrientation is also synchronized.
 */
public class OrientationModel {

    private static final String TAG = "OrientationModel";
    private final Activity mActivity;
    private final int mDisplayRotation;

    /* the orientation compensated (transformed) from the physical sensor data, in degree [0, 359] */
    private int mOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
    /* the value from orientation sensor. */
    private int mPhysicalOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;


    private int mOrientationCompensation = 0;
    private boolean mLockOrientation;
    /**
     * Remembers whether the previous update ran under the system rotation lock, so moving into or
     * out of that lock reports a change even when the angle is the same.
     */
    private boolean mLastUpdateWasDeviceLocked = false;

    private final ReadWriteLock mReadWriteLock = new ReentrantReadWriteLock();
    private final Lock mReadLock = mReadWriteLock.readLock();
    private final Lock mWriteLock = mReadWriteLock.writeLock();

    public OrientationModel(Activity activity) {
        mActivity = activity;
        mDisplayRotation = mActivity.getResources().getInteger(R.integer.display_orientation);
    }

    OrientationModel(Activity activity, int displayRotation) {
        mActivity = activity;
        mDisplayRotation = displayRotation;
    }


    /**
     * Set the orientation, which is physical orientation of the device in degree [0, 359],
     * and 0 means the device is in natural orientation.
     * It also handles the setting, for instance, DeviceRotationLocked.
     *
     * @param physicalOrientation [0, 359], or {@link OrientationEventListener#ORIENTATION_UNKNOWN}
     */
    public synchronized boolean setOrientation(int physicalOrientation) {
        // Accepts 0 through 360 inclusive plus ORIENTATION_UNKNOWN (-1). Any other value throws
        // before any state is touched.
        if (physicalOrientation > 360 || (physicalOrientation < 0
                && physicalOrientation != OrientationEventListener.ORIENTATION_UNKNOWN)) {
            throw new IllegalArgumentException("Orientation out of range [0, 360]: " + physicalOrientation);
        }

        final int lockedOrientation;
        int oldOrientation;
        boolean orientationChanged = false;
        // The getters called below take the read lock. ReentrantReadWriteLock lets the thread
        // holding the write lock also take the read lock, so this does not deadlock.
        mWriteLock.lock();
        try {
            if (isDeviceRotationLocked() || isLockOrientation()) {
                lockedOrientation = getLockedOrientation();
                orientationChanged = lockedOrientation != mOrientation;
                // Under the system lock alone, the first update after being unlocked reports a
                // change even if the locked angle equals the current one.
                orientationChanged |= !mLastUpdateWasDeviceLocked && !isLockOrientation();
                // save the current physicalOrientation so that it can be used to restore
                // the rotation settings if we locked the device
                mPhysicalOrientation = physicalOrientation;
                mOrientation = lockedOrientation;
                mLastUpdateWasDeviceLocked = isDeviceRotationLocked();

            } else {
                orientationChanged = (mOrientation != physicalOrientation) || mLastUpdateWasDeviceLocked;
                // UNKNOWN here means mOrientation already is the sensor reading, and
                // getSensorOrientation falls back to it.
                mPhysicalOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
                mOrientation = physicalOrientation;
                mLastUpdateWasDeviceLocked = false;
            }

            oldOrientation = mOrientationCompensation;

            // An unknown orientation keeps the previous compensation instead of producing a
            // negative one. Example: orientation 90 with display rotation 270 gives (90 + 270) %
            // 360 = 0.
            if (mOrientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
                mOrientationCompensation = (mOrientation + getDisplayRotation()) % 360;
            }

            orientationChanged |= (oldOrientation != mOrientationCompensation);
            if (orientationChanged) {
                Log.i(TAG, String.format("Set Orientation: %d, Display orientation: %d, DeviceRotationLocked: %b, LockOrientation: %b, Compensation: %d",
                                physicalOrientation, getDisplayRotation(), isDeviceRotationLocked(), isLockOrientation(), mOrientationCompensation));
            }

        } finally {
            mWriteLock.unlock();
        }


        // True if the effective angle changed, the lock state changed, or the compensation
        // changed.
        return orientationChanged;
    }

    /**
     * Lock (Freeze) the orientation to the current orientation.
     *
     * @param lockOrientation true to lock (freeze) the orientation
     */
    public void setLockOrientation(boolean lockOrientation) {
        mWriteLock.lock();
        try {
            if (mLockOrientation == lockOrientation) {
                return;
            }

            // Only the flag changes here. mOrientation stays as it is until the next
            // setOrientation or refreshOrientation.
            mLockOrientation = lockOrientation;
        } finally {
            mWriteLock.unlock();
        }
    }

    /**
     * Get the orientation lock flag.
     *
     * @return true if the orientation is locked.
     */
    public boolean isLockOrientation() {
        mReadLock.lock();
        try {
            return mLockOrientation;
        } finally {
            mReadLock.unlock();
        }
    }

    /**
     * Force to refresh the current orientation when orientation
     * lock is released.
     */
    public synchronized void refreshOrientation() {
        mWriteLock.lock();
        try {
            // Feeds the saved physical reading back in, so releasing a lock snaps to the real
            // device angle. The nested write lock is reentrant.
            setOrientation(getSensorOrientation());
        } finally {
            mWriteLock.unlock();
        }
    }

    /**
     * The physical orientation of the device, which comes from orientation event listener.
     *
     * @return the physical sensor orientation reading
     */
    public int getSensorOrientation() {
        mReadLock.lock();
        try {
            // While locked, the last physical reading is saved separately. Otherwise mOrientation
            // itself is the reading.
            return (mPhysicalOrientation == OrientationEventListener.ORIENTATION_UNKNOWN)
                    ? mOrientation : mPhysicalOrientation;
        } finally {
            mReadLock.unlock();
        }
    }

    /**
     * The orientation of the device, in degree. Note that, mOrientation is compensated
     * (transformed) from the physical sensor data.
     *
     * @return the orientation of the device in degree
     */
    public int getOrientation() {
        mReadLock.lock();
        try {
            return mOrientation;
        } finally {
            mReadLock.unlock();
        }
    }

    /**
     * Get the orientation compensation value relative to camera device orientation.
     *
     * @return value of orientation compensation according to camera orientation
     * and device orientation.
     */
    public int getOrientationCompensation() {
        mReadLock.lock();
        try {
            return mOrientationCompensation;
        } finally {
            mReadLock.unlock();
        }
    }

    /**
     * An auto-rotate value of 0 means the user turned rotation off. A missing setting counts as
     * unlocked.
     */
    protected boolean isDeviceRotationLocked() {
        try {
            return (android.provider.Settings.System.getInt(
                    mActivity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 0);
        } catch (Settings.SettingNotFoundException se) {
            return false;
        }
    }

    protected int getLockedOrientation() {

        // The app freeze without a system lock keeps the current angle. Otherwise the angle comes
        // from the system "user_rotation" setting.
        if (isLockOrientation() && !isDeviceRotationLocked()) {
            return mOrientation;
        } else {
            try {
                int lockedRotation = android.provider.Settings.System.getInt(
                        mActivity.getContentResolver(), "user_rotation");
                // display rotation is the inverse of the device orientation
                switch (lockedRotation) {
                    case Surface.ROTATION_0:
                        return 0;
                    case Surface.ROTATION_90:
                        return 270;
                    case Surface.ROTATION_180:
                        return 180;
                    case Surface.ROTATION_270:
                        return 90;
                    // Unrecognized rotations map to 0. A missing setting yields
                    // ORIENTATION_UNKNOWN, which leaves compensation unchanged. Example:
                    // ROTATION_90 gives 270.
                    default:
                        return 0;
                }
            } catch (Settings.SettingNotFoundException se) {
                return OrientationEventListener.ORIENTATION_UNKNOWN;
            }
        }
    }


    /**
     * Get the natural rotation of the device display, in degree.
     * Get the default rotation from resource, R.integer.display_orientation.
     *
     * @return the display rotation in degree.
     */
    public int getDisplayRotation() {
        return mDisplayRotation;
    }

    /**
     * Get the internal rotation that should be set to camera for
     * the rotation of captured media.
     *
     * @param cameraId Camera ID
     * @return the internal rotation that should be set to {@link android.hardware.Camera.Parameters}
     */
    public int getMediaRotation(int cameraId) {
        // Mirror Camera angle appropriately
        Camera.CameraInfo info = CameraHolder.instance().getCameraInfo()[cameraId];

        int rotation;

        // Example with sensor 270 and device 90: a front camera gives (270 - 90 + 360) % 360 =
        // 180, and a back camera gives (270 + 90) % 360 = 0. Adding 360 keeps the front result
        // non-negative.
        int orientation = getSensorOrientation();
        if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                rotation = (info.orientation - orientation + 360) % 360;
            } else {
                rotation = (info.orientation + orientation) % 360;
            }

        } else {
            // With no reading, the requested activity orientation decides. Landscape adds 270 for
            // the front camera and 90 for the back; anything else adds 0.
            int orientationOverride = 0;

            int startingOrientation = mActivity.getRequestedOrientation();
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                orientationOverride = startingOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? 270 : 0;
                rotation = (info.orientation + orientationOverride) % 360;
            } else {
                orientationOverride = startingOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? 90 : 0;
                rotation = (info.orientation + orientationOverride) % 360;
            }
        }

        return rotation;

    }

    /**
     * Get the sensor orientation that needs to be flipped imcoming from the Camera APIs
     * before passing it to Android View APIs.
     *
     * @param sensorOrientation orginal sensor orientation, in degree, which is relative to real
     *                          device orientation [0, 360).
     * @return the sensor orientation that should be flipped.
     */
    public int getFlippableComponentOrientation(int sensorOrientation) {
        // Folds half turns only: 0 and 180 give 0, while 90 and 270 give 90.
        return sensorOrientation % 180;
    }

    /**
     * Returns whether the current orientation of the device triggers
     * camera/shutter controls flipping.
     */
    public boolean doesOrientationTriggerFragmentContainerFlip() {
        mReadLock.lock();
        try {
            // True for compensation 180 through 359.
            return mOrientationCompensation >= 180;
        } finally {
            mReadLock.unlock();
        }
    }
}
