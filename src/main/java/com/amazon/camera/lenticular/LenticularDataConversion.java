/*
 * Runnable that turns one captured NV21 preview frame into a rotated Bitmap and a JPEG tagged with
 * lenticular capture metadata. It writes both back onto the frame holder and then drops the
 * holder's raw bytes. The image passes through JPEG twice: compressToJpeg and a decode give a
 * Bitmap, Util.rotate turns it, and the rotated Bitmap is compressed again at quality 100. Frames
 * that the holder does not mark to keep are left untouched.
 */
package com.amazon.camera.lenticular;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.Log;

import com.amazon.camera.LenticularFrameDataHolder;
import com.amazon.camera.Util;
import com.amazon.image.AmazonJPEG;
import com.amazon.image.metadata.AmazonImageCaptureData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Converts raw pixel data into a JPEG and Bitmap for a frame of a Lenticular video.
 */
public class LenticularDataConversion implements Runnable {
    private static final String TAG = LenticularDataConversion.class.getSimpleName();
    /**
     * Shared holder: run() reads its raw data and stores its results back into it rather than
     * returning them.
     */
    final LenticularFrameDataHolder mCurrentFrame;
    /**
     * Passed unchanged to Util.rotate.
     */
    final int mOrientation;
    final AmazonImageCaptureData.Photo.CameraFacing mFacing;
    final int mPreviewWidth;
    final int mPreviewHeight;

    /**
     * @param currentFrame  the raw pixel data
     * @param orientation   orientation compensation
     * @param facing        camera facing
     * @param previewWidth  width of the preview
     * @param previewHeight height of the preview
     */
    public LenticularDataConversion(LenticularFrameDataHolder currentFrame, int orientation,
                                    AmazonImageCaptureData.Photo.CameraFacing facing, int previewWidth, int previewHeight) {
        mCurrentFrame = currentFrame;
        mOrientation = orientation;
        mFacing = facing;
        mPreviewWidth = previewWidth;
        mPreviewHeight = previewHeight;
    }

    @Override
    public void run() {
        // Frames not marked to keep get no conversion work at all.
        if (mCurrentFrame.shouldKeep()) {
            Bitmap rotatedBitmap = Util.rotate(convertYuvToBitmap(mCurrentFrame.getRawData()), mOrientation);
            AmazonJPEG jpeg = null;

            ByteArrayOutputStream rotatedJPEG = new ByteArrayOutputStream();
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, rotatedJPEG);
            try {
                // If the flush fails, the method returns before setting anything, so the frame
                // keeps its raw data and gets no bitmap or JPEG.
                rotatedJPEG.flush();
            } catch (IOException e) {
                Log.e(TAG, "Exception flushing byte array when rotating final lenticular", e);
                return;
            } finally {
                // Closing a ByteArrayOutputStream has no effect on its buffer, so toByteArray()
                // below still returns the compressed bytes.
                Util.closeSilently(rotatedJPEG);
            }
            jpeg = AmazonJPEG.build(rotatedJPEG.toByteArray());
            jpeg.appendAmazonMetadata(
                    AmazonImageCaptureData.Photo.CaptureMode.LENTICULAR, mFacing);
            mCurrentFrame.setBitmapPic(rotatedBitmap);
            mCurrentFrame.setJPEG(jpeg);
            // Raw data is cleared only after the bitmap and JPEG are set, so the YUV array is
            // released once the frame's results exist.
            mCurrentFrame.setRawData(null);
        }
    }

    /**
     * @param rawData YUV formatted pixel data
     * @return Bitmap
     *         The raw pixel data converted into a Bitmap format for processing.
     */
    private Bitmap convertYuvToBitmap(byte[] rawData) {
        // The raw bytes are read as NV21 at the preview width and height given to the constructor.
        YuvImage yuvImage = new YuvImage(rawData, ImageFormat.NV21, mPreviewWidth, mPreviewHeight, null);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // The rect covers the whole frame, and quality 100 keeps this intermediate JPEG as close
        // to the source as the codec allows.
        yuvImage.compressToJpeg(new Rect(0, 0, mPreviewWidth, mPreviewHeight), 100, byteArrayOutputStream);
        try {
            byteArrayOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // On a flush failure the caller receives null instead of a bitmap.
            return null;
        } finally {
            Util.closeSilently(byteArrayOutputStream);
        }
        // BitmapFactory.decodeByteArray returns null if the bytes cannot be decoded.
        Bitmap combinedFullSizeMotionBitmap = BitmapFactory.decodeByteArray(
                byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
        return combinedFullSizeMotionBitmap;
    }
}
