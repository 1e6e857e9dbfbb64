/*
 * Click-capture model that persists the single image and then, if the cache holds another, the
 * next cached image. Each saved URI is placed in mPreBurstUris by image type: HDR images fill
 * index 0 and all others fill index 1. After that, the picture is broadcast and passed on to the
 * outer listener.
 */
package com.amazon.camera.capture;

import android.content.Context;
import android.net.Uri;

import com.amazon.camera.PictureAvailableBroadcaster;
import com.amazon.camera.UtilitiesProvider;
import com.amazon.camera.callback.OnImageSavedListener;
import com.amazon.camera.callback.SnapshotMetadataInfo;
import com.amazon.camera.metrics.ImageCaptureMetricRecorder;
import com.amazon.camera.securesession.SecureSession;
import com.amazon.camera.storage.PhotoSaver;
import com.amazon.image.metadata.AmazonImageCaptureData;

public class MultiFrameHDRClickOrBurstCaptureModel extends ClickOrBurstCaptureModel {
    public MultiFrameHDRClickOrBurstCaptureModel(Context context, UtilitiesProvider utilsProvider,
            SecureSession secureSession, ImageCaptureMetricRecorder metricRecorder,
            PhotoSaver photoSaver, ImageSavedListener imageSavedListener,
            AmazonImageCaptureData.Photo.Builder amazonImageCaptureDataBuilder,
            SnapshotMetadataInfo snapshotMetadataInfo,
            PictureAvailableBroadcaster pictureAvailableBroadcaster) {
        super(context, utilsProvider, secureSession, metricRecorder, photoSaver,
                imageSavedListener, amazonImageCaptureDataBuilder,
                snapshotMetadataInfo, pictureAvailableBroadcaster);
    }

    @Override
    protected void persistImagesForClick() {
        this.persistSingleImageForClick();

        // persist the next cached image, if any
        final Image hdrOriginalImage = this.getNextImageFromCache();
        if (hdrOriginalImage != null) {
            // A FutureUri placeholder is added only when a second cached image exists, giving the
            // intermediate listener a slot to fill.
            mPreBurstUris.add(new FutureUri());
            this.persistCachedImage(hdrOriginalImage);
        }

        // The finished state is set once both persist calls return, whether or not a second image
        // existed.
        this.setStateToFinished();
    }

    @Override
    protected ImageSavedListener buildIntermediateClickImageSavedListener() {
            return new OnImageSavedListener() {
                @Override
                public void onImageSaved(ImageDescriptor imageDescriptor, Uri uri, String title) {
                    mMetricRecorder.onImageSaved(imageDescriptor);
                    mSecureSession.onNewContent(imageDescriptor.getUri());

                    // insert uri based on imagetype
                    if (imageDescriptor.getImageType() == ImageType.HDR){
                        // Requires index 0 to exist for an HDR save and index 1 for any other;
                        // with fewer entries, get throws IndexOutOfBoundsException.
                        mPreBurstUris.get(0).setUri(imageDescriptor.getUri());
                    } else {
                        mPreBurstUris.get(1).setUri(imageDescriptor.getUri());
                    }

                    mPictureAvailableBroadcaster.broadcastNewPicture(mContext, imageDescriptor.getUri(), false);
                    // The descriptor's URI and title are forwarded, and this callback's own uri
                    // and title parameters are not used.
                    mImageSavedListener.onImageSaved(imageDescriptor, imageDescriptor.getUri(), imageDescriptor.getTitle());
                }
            };
        }
}
