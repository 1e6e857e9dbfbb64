/*
 * Holds one captured JPEG's bytes on top of the ImageDescriptor metadata. Width and height either
 * come from the caller or are read from the bytes, and only the bytes-and-location constructor
 * also fills flash, exposure and ISO from Exif. Copies made through clone or getDescriptor share
 * every field except the data, which they set to null.
 */
package com.amazon.camera.capture;

import android.graphics.BitmapFactory;
import android.location.Location;
import android.util.Log;

import com.amazon.camera.utils.Exif;

public class Image extends ImageDescriptor implements Cloneable {
    private static final String TAG = Image.class.getSimpleName();

    private byte[] mImageData;

    public Image(Image image) {
        this(image.getImageData(), image.getLocation(), image.getWidth(), image.getHeight(), image.getOrientation(),
                image.getTimestamp());
    }

    /**
     * Orientation and the flash, exposure and ISO fields are all read from the Exif of the same
     * bytes that give the size.
     */
    public Image(byte[] imageData, Location loc, long captureTimestamp) {
        super(loc, getDecodedImageBounds(imageData), Exif.getOrientation(imageData), captureTimestamp);
        mImageData = imageData;

        mIsFlashImage = Exif.getIsFlashImage(imageData);
        mExposureTime = Exif.getExposure(imageData);
        mIso = Exif.getIso(imageData);
    }

    private static BitmapFactory.Options getDecodedImageBounds(byte[] imageData) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Makes decodeByteArray fill only outWidth and outHeight without allocating pixels; the
        // bitmap it returns is not used.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(imageData, 0, imageData.length, o);
        return o;
    }

    public Image(byte[] imageData, Location loc, int width, int height, int orientation) {
        // The capture time is taken as the moment this object is built.
        this(imageData, loc, width, height, orientation, System.currentTimeMillis());
    }

    public Image(byte[] imageData, Location loc, int width, int height, int orientation, long captureTimestamp) {
        super(loc, width, height, orientation, captureTimestamp);
        mImageData = imageData;
    }

    @Override
    @Deprecated
    /**
     * Clones the Image class - don't clone, use {@link Image#getDescriptor()} instead.
     * Note that after cloning, the resulting Image will have null imageData
     */
    public Object clone() {
        Log.w(TAG, "Warning: Called clone() on Image type");
        // Shallow copy, so the preview bitmap, location and URI stay shared with this image.
        Image result = (Image) super.clone();
        result.mImageData = null;
        return result;
    }

    /**
     * @return An ImageDescriptor copy of this Image. Note that the returned object does not contain image data
     */
    public ImageDescriptor getDescriptor() {
        // The copy is still an Image, or a RewindImage keeping its frame index and suffix rule,
        // only typed as ImageDescriptor.
        Image result = (Image) super.clone();
        result.mImageData = null;
        return result;
    }

    public byte[] getImageData() {
        return mImageData;
    }
}
