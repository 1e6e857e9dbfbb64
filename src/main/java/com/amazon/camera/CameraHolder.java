package com.amazon.camera;

import android.hardware.Camera.CameraInfo;
import android.util.Log;

/**
 * Holds the device's camera infos and the one camera the app has open. Cameras are opened and
 * released only through this singleton, so at most one is open at a time.
 */
public class CameraHolder {
    private static final String TAG = "CameraHolder";

    private static CameraHolder sHolder;

    private final int mNumberOfCameras;
    private final CameraInfo[] mInfo;
    private int mBackCameraId = -1;
    private int mFrontCameraId = -1;

    /** The open camera, or null. */
    private ICameraProxy mCameraDevice;
    /** The id of the open camera, or -1. */
    private int mCameraId = -1;

    public static synchronized CameraHolder instance() {
        if (sHolder == null) {
            sHolder = new CameraHolder();
        }
        return sHolder;
    }

    private CameraHolder() {
        mNumberOfCameras = android.hardware.Camera.getNumberOfCameras();
        mInfo = new CameraInfo[mNumberOfCameras];
        for (int i = 0; i < mNumberOfCameras; i++) {
            mInfo[i] = new CameraInfo();
            android.hardware.Camera.getCameraInfo(i, mInfo[i]);
            // The first camera of each facing is the one used.
            if (mBackCameraId == -1 && mInfo[i].facing == CameraInfo.CAMERA_FACING_BACK) {
                mBackCameraId = i;
            }
            if (mFrontCameraId == -1 && mInfo[i].facing == CameraInfo.CAMERA_FACING_FRONT) {
                mFrontCameraId = i;
            }
        }
    }

    /**
     * @return the camera to start with: the back camera, or the front one on a device without it
     */
    public static int getDefaultCameraId() {
        CameraHolder holder = instance();
        return holder.mBackCameraId != -1 ? holder.mBackCameraId : holder.mFrontCameraId;
    }

    public int getNumberOfCameras() {
        return mNumberOfCameras;
    }

    /**
     * @return the infos of all cameras, indexed by camera id
     */
    public CameraInfo[] getCameraInfo() {
        return mInfo;
    }

    /** @return the id of the back camera, or -1 if there is none */
    public int getBackCameraId() {
        return mBackCameraId;
    }

    /** @return the id of the front camera, or -1 if there is none */
    public int getFrontCameraId() {
        return mFrontCameraId;
    }

    public boolean deviceHasBackCamera() {
        return mBackCameraId != -1;
    }

    public boolean deviceHasFrontAndRearCameras() {
        return mBackCameraId != -1 && mFrontCameraId != -1;
    }

    /** @return the id of the open camera, or -1 while none is open */
    public synchronized int getCurrentCameraId() {
        return mCameraId;
    }

    public synchronized boolean isBackCameraActive() {
        return mCameraId != -1 && mCameraId == mBackCameraId;
    }

    /**
     * Opens the camera. The camera already open is handed back if it has this id, and released
     * first if it has another.
     *
     * @throws CameraHardwareException if the camera could not be opened
     */
    public synchronized ICameraProxy open(int cameraId) throws CameraHardwareException {
        if (mCameraDevice != null && mCameraId != cameraId) {
            release();
        }
        if (mCameraDevice == null) {
            try {
                Log.v(TAG, "open camera " + cameraId);
                mCameraDevice = CameraManager.instance().cameraOpen(cameraId);
            } catch (RuntimeException e) {
                Log.e(TAG, "fail to connect Camera", e);
                throw new CameraHardwareException(e);
            }
            if (mCameraDevice == null) {
                throw new CameraHardwareException(
                        new CameraOpenException("Camera " + cameraId + " could not be opened"));
            }
            mCameraId = cameraId;
        }
        return mCameraDevice;
    }

    /**
     * Releases the open camera, if any.
     */
    public synchronized void release() {
        if (mCameraDevice == null) {
            return;
        }
        mCameraDevice.release();
        mCameraDevice = null;
        mCameraId = -1;
    }
}
