/*
 * Caller-side copy of one process result, filled by PanoramaBCEngine.process; its preview buffer
 * stays null unless a selected frame produced one.
 */
package com.amazon.camera.panorama;

/**
 * The result
 */
public class PanoramaBCResult {
    public int mResultCode;
    public int mDirection;
    public int mOffsetX;
    public int mOffsetY;
    public int mProgress;
    public byte[] mUIARGB8888Data;
    public int mUIWidth;
    public int mUIHeight;

    public PanoramaBCResult() {
        mUIARGB8888Data = null ;
    }
}
