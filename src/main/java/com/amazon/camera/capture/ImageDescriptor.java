/*
 * Carries per-photo metadata without the JPEG bytes: location, size, orientation and capture time
 * are fixed at construction, while title, URI, saved state, Exif values, preview bitmap and image
 * type can be set later. Image adds the bytes on top of it, and the image type decides the
 * filename suffix returned by getSuffix. Copies are shallow clones.
 */
package com.amazon.camera.capture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;

import java.util.Date;

/**
 *  A class to hold metadata about the images that the Camera takes.
 *  This class omits the image data for the actual JPEG.  If you
 *  need the image data as well, use Image instead.
 *
 */
public class ImageDescriptor implements Cloneable {
    /**
     * The image saved state.
     */
    public static enum ImageSavedState {
        /**
         * The image has not yet been saved.
         */
        UNSAVED,

        /**
         * The image has been saved.
         */
        SAVED,

        /**
         * An error occured
         */
        ERROR
    }

    private final Location mLocation;
    protected final int mWidth, mHeight;
    protected final int mOrientation;
    protected final long mCaptureTimestamp;
    /**
     * Backs both the filename and the title accessors, so setting one changes the other.
     */
    private String mTitle;
    /**
     * The boxed Exif values stay null until set here or read from Exif by Image.
     */
    protected Boolean mIsFlashImage;
    protected Bitmap mBitmapPreview;
    /**
     * Null until a saved state is set; no default is given.
     */
    private ImageSavedState mImageSavedState;
    protected Float mExposureTime;
    protected Integer mIso;
    /**
     * Set to SIMPLE by the constructors and never null through setImageType.
     */
    protected ImageType mImageType;

    private Uri mUri;

    public ImageDescriptor(Location loc, int width, int height, int orientation) {
        // The capture time defaults to the current wall-clock time in milliseconds.
        this(loc, width, height, orientation, System.currentTimeMillis());
    }

    public ImageDescriptor(Location loc, int width, int height, int orientation, long captureTimestamp) {
        mLocation = loc;
        mWidth = width;
        mHeight = height;
        mOrientation = orientation;
        mCaptureTimestamp = captureTimestamp;
        mImageType = ImageType.SIMPLE;
    }

    /**
     * Lets Image pass the result of a bounds-only decode; outWidth and outHeight become the width
     * and height.
     */
    protected ImageDescriptor(Location loc, BitmapFactory.Options dimensions, int orientation, long captureTimestamp) {
        this(loc, dimensions.outWidth, dimensions.outHeight, orientation, captureTimestamp);
    }

    public Uri getUri() {
        return mUri;
    }

    public void setUri(Uri uri) {
        mUri = uri;
    }

    public boolean hasUri() {
        return mUri != null;
    }

    public String getFilename() {
        return mTitle;
    }

    public void setFilename(String filename) {
        mTitle = filename;
    }

    public boolean hasFilename() {
        return mTitle != null;
    }


    public ImageType getImageType() {
        return mImageType;
    }

    public void setImageType(ImageType imageType) {
        // A null type falls back to SIMPLE, which keeps getSuffix from failing.
        mImageType = imageType == null ? ImageType.SIMPLE : imageType;
    }

    public Location getLocation() {
        return mLocation;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getOrientation() {
        return mOrientation;
    }

    public long getTimestamp() {
        return mCaptureTimestamp;
    }

    public Date getDateTaken() {
        // Builds a new Date on each call from the millisecond timestamp, so a caller changing it
        // does not affect this object.
        return new Date(mCaptureTimestamp);
    }

    public ImageSavedState getImageSavedState() {
        return mImageSavedState;
    }

    public void setImageSavedState(ImageSavedState imageSavedState) {
        mImageSavedState = imageSavedState;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public Boolean getIsFlashImage() {
        return mIsFlashImage;
    }

    public void setIsFlashImage(Boolean isFlashImage) {
        mIsFlashImage = isFlashImage;
    }

    public Float getExposureTime() {
        return mExposureTime;
    }

    public void setExposureTime(Float exposureTime) {
        mExposureTime = exposureTime;

    }

    public Integer getIso() {
        return mIso;
    }

    public void setIso(Integer iso) {
        mIso = iso;
    }

    public String getSuffix() {
        // For example HDR gives "_hdr"; RewindImage overrides this to append its frame index.
        return mImageType.getFilenameSuffix();
    }

    public Bitmap getBitmapPreview() {
        return mBitmapPreview;
    }

    public void setBitmapPreview(Bitmap bitmapPreview) {
        mBitmapPreview = bitmapPreview;
    }

    public boolean hasBitmapPreview() {
        return mBitmapPreview != null;
    }

    @Override
    public Object clone() {
        try {
            // Object.clone copies fields one by one, so references such as the location, URI and
            // preview bitmap are shared with the copy.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null; //Won't happen because this class implements Cloneable
        }
    }

}
