/*
 * Frame consumer that behaves as its rewind parent but reports HDR_REWIND as the intended image
 * type.
 */
package com.amazon.camera.capture;

import com.amazon.camera.callback.SnapshotMetadataInfo;

public class RewindHdrFrameConsumer extends RewindFrameConsumer {
    public RewindHdrFrameConsumer(SnapshotMetadataInfo snapshotMetadataInfo) {
        super(snapshotMetadataInfo);
    }

    @Override
    protected ImageType getIntendedImageType() {
        return ImageType.HDR_REWIND;
    }
}
