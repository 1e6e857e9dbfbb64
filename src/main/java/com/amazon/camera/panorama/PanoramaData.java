package com.amazon.camera.panorama;

import com.amazon.sensor.GyroEventListener;

/**
 * This class is used to store the panorama data and the gyro data.
 */
public class PanoramaData {

    private final GyroEventListener.GyroTilt mGyroTilt;
    private final byte[] mData;

    /**
     * Constructor
     * @param data   preview data
     * @param gyroTilt the gyro tilt data
     */
    public PanoramaData(byte[] data, GyroEventListener.GyroTilt gyroTilt){
        // The array is stored by reference, so later changes to the caller's buffer show through
        // getData.
        mData = data;
        mGyroTilt = gyroTilt;
    }

    /**
     * Get the preview data
     * @return the preview data
     */
    public byte[] getData(){
        return mData;
    }

    /**
     * Get the gyro tilt data
     * @return the gyro tilt data
     */
    public GyroEventListener.GyroTilt getGyroTilt(){
        return mGyroTilt;
    }
}
