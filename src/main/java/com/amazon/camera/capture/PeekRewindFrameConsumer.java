package com.amazon.camera.capture;

import android.content.Context;
import android.location.Location;

import com.amazon.camera.SystemClock;
import com.amazon.camera.Util;
import com.amazon.camera.UtilitiesProvider;
import com.amazon.camera.utils.Exif;
import com.amazon.camera.utils.PeekRewindImagesDatabaseHelper;
import com.amazon.camera.utils.StorageProvider;
import com.amazon.image.AmazonJPEG;
import com.amazon.image.metadata.AmazonImageCaptureData;

/**
 * This frame consumer stores frames to a database helper.
 */
public class PeekRewindFrameConsumer extends CachingFrameConsumer {
    private final PeekRewindImagesDatabaseHelper mPeekRewindImagesDatabaseHelper;
    private final UtilitiesProvider mUtilProvider;
    private long mCaptureTime;

    public PeekRewindFrameConsumer(final Context context, final PeekRewindImagesDatabaseHelper dbHelper,
                                   final Location location, final AmazonImageCaptureData.Photo.Builder metadataBuilder) {
        super(context, location, metadataBuilder);
        mPeekRewindImagesDatabaseHelper = dbHelper;
        mUtilProvider = new UtilitiesProvider.DefaultUtilitiesProvider();
        // The capture time is fixed at construction, so every frame this consumer caches shares
        // one title and timestamp.
        mCaptureTime = new SystemClock().getTime();
    }

    /**
     * Constructor with injectable dependencies.
     * @param context the context
     * @param dbHelper the database helper
     * @param storageProvider the storage provider
     * @param utilProvider the util provider
     * @param location the location
     * @param metadataBuilder metadata builder
     * @param captureTime an arbitrary capture time
     */
    PeekRewindFrameConsumer(final Context context, final PeekRewindImagesDatabaseHelper dbHelper,
                            final StorageProvider storageProvider, final UtilitiesProvider utilProvider,
                            final Location location, final AmazonImageCaptureData.Photo.Builder metadataBuilder,
                            final long captureTime) {
        super(context, storageProvider, location, metadataBuilder);
        mPeekRewindImagesDatabaseHelper = dbHelper;
        mUtilProvider = utilProvider;
        mCaptureTime = captureTime;
    }

    @Override
    public boolean consume(final int imageNumber, final byte[] frameData) {
        // Frames numbered above 5 are refused without being cached.
        if (imageNumber > 5) {
            return false;
        }
        // The result of super.consume is ignored. This returns true only for frame 3, whether or
        // not caching succeeded.
        super.consume(imageNumber, frameData);
        return imageNumber == 3;
    }

    /**
     * Cache the image.
     * @param image the image to be cached
     * @param imageFilename the name of the file
     * @param imageNumber the number of the image in the list of images
     * @return true if it succeeded, else false
     */
    @Override
    protected boolean cacheImage(final AmazonJPEG image, final String imageFilename, final int imageNumber) {
        // No database row is written when the base class fails to cache the frame.
        if (!super.cacheImage(image, imageFilename, imageNumber)) {
            return false;
        }
        // Every frame gets the same title because mCaptureTime never changes. Rows are told apart
        // by their index.
        final String title = mUtilProvider.createJpegName(mCaptureTime, Util.ImageNameSuffix.NONE);
        final byte[] imageData = image.toByteArray();
        // Orientation is read from the EXIF of the encoded JPEG bytes.
        final int orientation = Exif.getOrientation(imageData);
        final PeekRewindImagesDatabaseHelper.PeekRewindImageContent content =
                new PeekRewindImagesDatabaseHelper.PeekRewindImageContent(imageNumber - 1, title, imageData,
                mCaptureTime, mLocation, orientation, image.getWidth(), image.getHeight());
        // The insert result is not checked, so true is returned once the base caching succeeded.
        mPeekRewindImagesDatabaseHelper.insertRow(content);
        return true;
    }
}
