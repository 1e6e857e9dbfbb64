/*
 * Caches every frame in memory as unsaved, marking as HDR, with an EXIF thumbnail preview, only
 * the first frame this instance ever consumes.
 */
package com.amazon.camera.capture;

import com.amazon.camera.callback.SnapshotMetadataInfo;
import com.amazon.camera.utils.Exif;

public class HdrFrameConsumer extends MemoryCacheFrameConsumer {
    private int mFramesConsumed;

    public HdrFrameConsumer(SnapshotMetadataInfo snapshotMetadataInfo) {
        super(snapshotMetadataInfo);
        mFramesConsumed = 0;
    }

    @Override
    public boolean consume(int expectedCallbackNum, byte[] data) {
        boolean isHdrImage;

        // The counter is never reset and expectedCallbackNum is ignored, so call order alone
        // decides which frame is HDR. The return value is true for that first frame only.
        mFramesConsumed++;

        Image cacheImage = new Image(data, mSnapshotInfo.getLocation(), mSnapshotInfo.getTimestamp());

        // first frame is hdr
        isHdrImage = (mFramesConsumed == 1);

        if (isHdrImage) {
            cacheImage.setImageType(ImageType.HDR);
            cacheImage.setBitmapPreview(Exif.getThumbnailBitmap(data));
        } else {
            cacheImage.setImageType(ImageType.SIMPLE);
        }
        cacheImage.setImageSavedState(ImageDescriptor.ImageSavedState.UNSAVED);
        mImageCache.add(cacheImage);
        return isHdrImage;
    }
}
