/*
 * Holds the fields shared by gallery media (file, size, date taken, orientation, URI, caption,
 * title and a checked flag) and derives shape tests from width and height. Identity rests on the
 * media file together with the exact runtime class. Delete goes through storage by URI.
 * Full-screen and preview-metric calls throw unless a subclass overrides them.
 */
package com.amazon.missioncontrol.poc.domain;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.amazon.camera.storage.StorageProvider;
import com.amazon.missioncontrol.poc.interfaces.MediaObjectInterface;
import com.amazon.missioncontrol.poc.metrics.MissionControlMetrics;

import java.io.File;
import java.util.Date;

public abstract class MediaObject implements MediaObjectInterface {

    private static final double RATIO_16_9 = 16.0 / 9.0;
    private String mTitle;
    /**
     * Title stays null until set, while the caption starts empty.
     */
    private boolean mChecked = false;
    private File mMediaFile;
    protected int mWidth;
    protected int mHeight;
    private Date mDateTaken;
    private int mOrientation;
    private String mCaption;
    private Uri mUri;

    public MediaObject(File file, int width, int height, Date date, int orientation, Uri uri) {
        mMediaFile = file;
        mWidth = width;
        mHeight = height;
        mDateTaken = date;
        mOrientation = orientation;
        mCaption = "";
        mUri = uri;
    }

    @Override
    public String getCaption() {
        return mCaption;
    }

    @Override
    public Date getDateTaken() {
        return mDateTaken;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public File getMediaFile() {
        return mMediaFile;
    }

    @Override
    public int getOrientation() {
        return mOrientation;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public Uri getUri() {
        return mUri;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public boolean isExtraWideImage() {
        // True only for an exact 16:9 landscape shape: 1920x1080 gives 17280 on both sides;
        // 1080x1920 is false.
        return mWidth * 9 == mHeight * 16.0;
    }

    @Override
    public boolean isPanoramic() {
        if (isPortrait()) {
            // The long side is divided by the short side and must be strictly above 16/9:
            // 4000x1000 gives 4.0, which is panoramic. A square is never portrait, so it takes the
            // landscape branch and gives 1.0.
            return (double) mHeight / mWidth > RATIO_16_9;
        } else {
            return (double) mWidth / mHeight > RATIO_16_9;
        }
    }

    @Override
    public boolean isLandscapePanorama() {
        return isPanoramic() && !isPortrait();
    }

    @Override
    public boolean isPortrait() {
        return mHeight > mWidth;
    }

    @Override
    public void setCaption(String caption) {
        mCaption = caption;
    }

    @Override
    public void setChecked(boolean checked) {
        mChecked = checked;
    }

    @Override
    public void setTitle(String title) {
        mTitle = title;
    }

    @Override
    public void setUri(Uri uri) {
        mUri = uri;
    }

    @Override
    public boolean equals(Object other) {
        if (other != null) {
            if (other == this) {
                return true;
            }

            // Matching the exact class means a burst image and a plain image for the same file are
            // not equal.
            if (other.getClass().equals(this.getClass())) {
                MediaObject o = (MediaObject) other;
                return o.mMediaFile.equals(mMediaFile);
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        // A null file hashes to 0.
        return mMediaFile == null ? 0 : mMediaFile.hashCode();
    }

    @Override
    public void delete(final StorageProvider storage) {
        // Deletion is keyed on the URI, not on the file field.
        storage.deleteImage(getUri());
    }

    @Override
    public Intent getFullScreenIntent(final Context context) {
        throw new UnsupportedOperationException("Can't full screen this object");
    }

    @Override
    public void recordOnPreviewMetric(MissionControlMetrics metrics) {
        throw new UnsupportedOperationException(
                "Can't record preview metric for this object because it cannot be previewed");
    }
}
