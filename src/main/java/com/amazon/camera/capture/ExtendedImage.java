/*
 * Adapts a captured Image to ImageInterface so that Mission Control can query its shape, selection
 * state, file path, share and full-screen intents, and delete it. Shape checks read the inherited
 * width and height. Sharing and deletion go through the image URI, and the file path is built from
 * the title.
 */
package com.amazon.camera.capture;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;

import com.amazon.camera.Storage;
import com.amazon.camera.utils.StorageProvider;
import com.amazon.missioncontrol.poc.interfaces.ImageInterface;
import com.amazon.missioncontrol.poc.metrics.MissionControlMetrics;
import com.amazon.missioncontrol.poc.utilities.IntentUtils;

import java.io.File;

/**
 * Wraps {@link Image} providing additional data and functionality needed for Mission Control.
 *
 */
public class ExtendedImage extends Image implements ImageInterface, Cloneable {
    /**
     * Selection flag held only by this object; the copying constructor leaves it false.
     */
    private boolean mIsChecked;

    /**
     * Constructor.
     *
     * @param data the image data
     */
    public ExtendedImage(final byte[] data) {
        super(data);
    }

    /**
     * constructor.
     * @param data the image data
     * @param location the location the image was taken
     */
    public ExtendedImage(final byte[] data, final Location location) {
        super(data, location);
    }

    /**
     * Copies the base image's data, location, size, orientation and timestamp, then its URI,
     * filename and saved state, so that share, delete and file lookups act on the same stored
     * image.
     */
    public ExtendedImage(final Image baseImage) {
        super(baseImage.getImageData(), baseImage.getLocation(), baseImage.getWidth(), baseImage.getHeight(),
            baseImage.getOrientation(), baseImage.getTimestamp());
        this.setUri(baseImage.getUri());
        this.setFilename(baseImage.getFilename());
        this.setImageSavedState(baseImage.getImageSavedState());
    }

    @Override
    public ImageInterface copy() {
        return (ImageInterface) clone();
    }

    /**
     * Floating-point division, so 4000x2000 gives 2.0 and is panoramic, while 1920x1080 gives
     * exactly 16:9 and is not.
     */
    @Override
    public boolean isPanoramic() {
        // wider than 16:9
        return (double) mWidth / mHeight > 1.7777777777777777;
    }

    @Override
    public boolean isChecked() {
        return mIsChecked;
    }

    @Override
    public void setChecked(final boolean isChecked) {
        this.mIsChecked = isChecked;
    }

    /**
     * No caption is stored, so this returns null and setCaption discards its input.
     */
    @Override
    public String getCaption() {
        return null;
    }

    @Override
    public void setCaption(final String caption) {
    }

    @Override
    public File getMediaFile() {
        return new File(Storage.DIRECTORY + File.separator + getTitle() + ".jpg");
    }

    @Override
    public Intent getShareIntent() {
        // The URI is set both as data and as EXTRA_STREAM with a JPEG type.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        Uri uri = getUri();
        shareIntent.setData(uri);
        shareIntent.setType("image/jpeg");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        return shareIntent;
    }

    @Override
    public void delete(final StorageProvider storageProvider, final ContentResolver contentResolver) {
        storageProvider.deleteImage(contentResolver, getUri());
    }

    @Override
    public boolean isExtraWideImage() {
        // Matches exactly 16:9: 1920x1080 gives 17280 on both sides.
        return mWidth * 9 == mHeight * 16.0;
    }

    @Override
    public Intent getFullScreenIntent(Context context) {
        return IntentUtils.getReviewImageIntent(context, this);
    }

    @Override
    public boolean isPortrait() {
        // A square image counts as not portrait.
        return mHeight > mWidth;
    }

    @Override
    public void recordOnPreviewMetric(MissionControlMetrics mcMetrics) {
        mcMetrics.onPhotoPreview();
    }
}
