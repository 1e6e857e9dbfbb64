package com.amazon.camera;

import android.graphics.Bitmap;

import com.amazon.image.AmazonJPEG;

/**
 * Holds the raw data, bitmap and JPEG of a single lenticular frame.
 */
public class LenticularFrameDataHolder {
    private byte[] mRawData;
    private Bitmap mBitmapPic;
    private AmazonJPEG mJPEG;
    /**
     * This starts as true. After discard() it is false, and the bitmap and JPEG setters ignore
     * their arguments. setRawData still stores its value.
     */
    private boolean mShouldKeep;

    /**
     * Construct a new LenticularFrameDataHolder for the given raw data
     *
     * @param rawData
     *            the raw frame data
     */
    public LenticularFrameDataHolder(byte[] rawData) {
        this.mRawData = rawData;
        this.mShouldKeep = true;
    }

    public byte[] getRawData() {
        return mRawData;
    }

    public void setRawData(byte[] rawData) {
        this.mRawData = rawData;
    }

    public Bitmap getBitmapPic() {
        return mBitmapPic;
    }

    public void setBitmapPic(Bitmap bitmapPic) {
        if (mShouldKeep) {
            this.mBitmapPic = bitmapPic;
        }
    }

    public AmazonJPEG getJPEG() {
        return mJPEG;
    }

    public void setJPEG(AmazonJPEG jpeg) {
        if (mShouldKeep) {
            this.mJPEG = jpeg;
        }
    }

    public boolean shouldKeep() {
        return mShouldKeep;
    }

    /**
     * Null out all parms and prevent the set methods from doing anything
     */
    public void discard() {
        mShouldKeep = false;
        mRawData = null;
        mBitmapPic = null;
        mJPEG = null;
    }

    /**
     * True if data is set and has not been discarded
     *
     * @return whether both the bitmap and the JPEG are set
     */
    public boolean isProcessed() {
        // This is false after discard(), because both fields are nulled. Raw data plays no part in
        // the result.
        return mBitmapPic != null && mJPEG != null;
    }
}
