/*
 * Saves a three-frame rewind capture taken during a click. A target frame can be persisted early
 * through setRewindTargetFrame. Afterwards persistImagesForClick starts a thread that drains up to
 * three cached frames, writing REWIND_EXTRA frames straight to the storage provider and others
 * through the inherited persistCachedImage, then ends the burst and marks the model finished.
 * startRewindSaving prepares three URI slots and opens a burst on the photo saver, and
 * mStartedSavingFrames stops the drain from opening it again. The intermediate listener fills
 * those slots as saves report back, forwards the REWIND frame, and broadcasts its URI in
 * onBurstSaveComplete.
 */
package com.amazon.camera.capture;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.amazon.camera.UtilitiesProvider;
import com.amazon.camera.callback.OnImageSavedListener;
import com.amazon.camera.callback.SnapshotMetadataInfo;
import com.amazon.camera.config.CameraServiceRegistryKeys;
import com.amazon.camera.metrics.ImageCaptureMetricRecorder;
import com.amazon.camera.securesession.SecureSession;
import com.amazon.camera.storage.PhotoSaver;
import com.amazon.camera.storage.StorageProvider;
import com.amazon.image.AmazonJPEG;
import com.amazon.image.metadata.AmazonImageCaptureData;
import com.amazon.image.metadata.AmazonJPEGMetadataSegment;
import com.ixtator.identifies.ServiceRegistry;

import java.util.ArrayList;

/**
 * A class for capturing and saving rewind images.
 */
public class RewindOrBurstCaptureModel extends ClickOrBurstCaptureModel {

    private final static String TAG = RewindOrBurstCaptureModel.class.getSimpleName();


    //Tracks whether startRewindSaving has already run - frames may be persisted on different threads, and it should only be called once
    private volatile boolean mStartedSavingFrames = false;
    /**
     * Used only to write the extra rewind frames; the intended frame goes through the inherited
     * persistCachedImage.
     */
    private final StorageProvider mStorageProvider;


    RewindOrBurstCaptureModel(final Context context,
                              final UtilitiesProvider utilitiesProvider,
                              final StorageProvider storageProvider,
                              final SecureSession secureSession,
                              final ImageCaptureMetricRecorder imageMetricRecorder,
                              final PhotoSaver photoSaver,
                              final ImageSavedListener imageListener,
                              final AmazonImageCaptureData.Photo.Builder photoMetadata,
                              final SnapshotMetadataInfo snapshotInfo) {
        super(context, utilitiesProvider, secureSession, imageMetricRecorder, photoSaver, imageListener, photoMetadata, snapshotInfo);
        mStorageProvider = storageProvider;
    }



    public RewindOrBurstCaptureModel(final Context context,
                           final UtilitiesProvider utilitiesProvider,
                           final SecureSession secureSession,
                           final ImageCaptureMetricRecorder imageMetricRecorder,
                           final PhotoSaver photoSaver,
                           final ImageSavedListener imageListener,
                           final AmazonImageCaptureData.Photo.Builder photoMetadata,
                           final SnapshotMetadataInfo snapshotInfo) {
        // Fetches a storage provider from the service registry factory for this context and hands
        // it to the package-private constructor.
        this(context, utilitiesProvider,
                ServiceRegistry.getService(CameraServiceRegistryKeys.STORAGE_PROVIDER_FACTORY).createStorageProvider(
                        context), secureSession, imageMetricRecorder, photoSaver, imageListener,  photoMetadata, snapshotInfo);
    }


    /**
     * Persists the intended rewind frame right away, if a click capture is still in progress.
     * @param intendedRewindFrame the intended rewind image
     */
    @Override
    public void setRewindTargetFrame(Image intendedRewindFrame) {
        // The call is ignored when the frame is null, no click capture is running or the model has
        // already finished.
        if (intendedRewindFrame !=null && isCapturingClick() && !isFinished()) {
            // The slots and the burst are set up before the save, so the slot list exists before
            // any save reports back.
            startRewindSaving();
            mMetadataBuilder.setMode(AmazonImageCaptureData.Photo.CaptureMode.REWIND);
            persistCachedImage(intendedRewindFrame);
        }
    }

    private synchronized void startRewindSaving() {
        mStartedSavingFrames = true;
        //Indicate the start of a rewind capture
        mPreBurstUris = new ArrayList<ClickOrBurstCaptureModel.FutureUri>(3);

        // One slot per frame of the three-frame rewind; the intermediate listener fills them in
        // the order saves report back, so a burst has room for three saved frames.
        for (int i = 0; i < 3; i++) {
            mPreBurstUris.add(new FutureUri());
        }

        mPhotoSaver.startSavingBurst(getIntermediateImageSavedListener());

    }


    @Override
    protected void persistImagesForClick() {
        // Saving runs off the caller's thread, and the state turns finished only after
        // finishSavingBurst has returned.
        new Thread() {
            @Override
            public void run() {
                saveCacheAsImageRewindImage();
                setStateToFinished();
            }
        }.start();
    }



    private void saveCacheAsImageRewindImage() {
        //The intended frame may have been written out immediately, but for safety it will occur here if necessary
        synchronized (this) {
            if (!mStartedSavingFrames) {
                startRewindSaving();
            }
        }

        // Set before the loop so every metadata segment built from the shared builder, including
        // those for extra frames, records rewind mode.
        mMetadataBuilder.setMode(AmazonImageCaptureData.Photo.CaptureMode.REWIND);

        int cacheIndex = 0;

        Image image = getNextImageFromCache();
        // Processes at most three frames; once images at cache indexes 0, 1 and 2 are done,
        // cacheIndex reaches 3 and the loop stops, and an empty cache ends it at once.
        while (image != null && cacheIndex < 3) {
            // Frames that RewindFrameConsumer caches as non-intended carry REWIND_EXTRA and are
            // written here; any other type goes through persistCachedImage.
            if (image.getImageType() == ImageType.REWIND_EXTRA) {
                persistExtraRewindFrame(image);
            } else {
                persistCachedImage(image);
            }
            image = getNextImageFromCache();
            cacheIndex++;
        }
        mPhotoSaver.finishSavingBurst(getIntermediateImageSavedListener());
    }


    private void persistExtraRewindFrame(Image image) {
        // For a RewindImage with frame index 4 the suffix is "_rewind.4", so each extra frame gets
        // its own name.
        String title = mUtilitiesProvider.createJpegName(image.getTimestamp(), image.getImageType(), image.getSuffix());
        AmazonJPEG jpeg = AmazonJPEG.build(image.getImageData());

        //Generate the metadata segment
        AmazonJPEGMetadataSegment metaSegment = new AmazonJPEGMetadataSegment(mMetadataBuilder);
        jpeg.addAppSegment(metaSegment);

        Uri uri = mStorageProvider.addRewindImage(title, jpeg);

        // A copy without data, still a RewindImage, carries the title and URI to the listener.
        ImageDescriptor imageDescriptor = image.getDescriptor();
        imageDescriptor.setTitle(title);
        imageDescriptor.setUri(uri);

        // Goes through the same intermediate listener, so the extra frame also takes a URI slot.
        getIntermediateImageSavedListener().onImageSaved(imageDescriptor, uri, title);
        Log.i(TAG, "Extra Image Save Complete");
    }


    @Override
    protected ImageSavedListener buildIntermediateClickImageSavedListener() {
        return new OnImageSavedListener() {
            // Counts saves in the order callbacks arrive, not in cache order, and selects the next
            // URI slot.
            private int mFrameIndex = 0;
            private Uri mTargetFrameUri;

            @Override
            public void onImageSaved(ImageDescriptor image, Uri uri, String title) {
                // Stores the descriptor's own URI rather than the uri argument.
                mPreBurstUris.get(mFrameIndex++).setUri(image.getUri());
                // Only a frame typed exactly REWIND is announced to the secure session, the
                // metrics and the outer listener.
                if (image.getImageType() == ImageType.REWIND) {
                    mSecureSession.onNewContent(image.getUri());
                    mMetricRecorder.onImageSaved();

                    if (mImageSavedListener != null) {
                        mImageSavedListener.onImageSaved(image, image.getUri(), image.getTitle());
                    }
                    mTargetFrameUri = image.getUri();
                }
            }

            @Override
            public void onBurstSaveComplete() {
                // No broadcast happens if no REWIND frame was saved during the burst.
                if (mTargetFrameUri != null) {
                    mUtilitiesProvider.broadcastNewRewindPicture(mContext, mTargetFrameUri);
                }
            }
        };
    }


}
