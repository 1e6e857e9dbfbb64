/*
 * Declares the callbacks that capture code reports to: finished videos, pictures, lenticular and
 * burst captures, and trashed items. It also has calls to show, hide or query the panel, and to
 * read viewfinder offsets and orientation.
 */
package com.amazon.camera.stubs;

import android.net.Uri;

import com.amazon.camera.capture.ImageDescriptor;

import java.io.File;
import java.util.Date;
import java.util.List;

public interface StubMissionControlInterface {
    void onVideoTaken(File file, double duration, int width, int height, Date clockTime, int orientation, Uri contentUri);

    void onTrashed(Uri contentUri);

    void onPictureTaken(ImageDescriptor newImage, Uri contentUri, String path, boolean fromPhotoMode);

    void onLenticularTaken(ImageDescriptor newImage, Uri contentUri, String path);

    /**
     * Receives the whole burst in one call, as a list of descriptors, rather than one call per
     * image.
     */
    void onBurstTaken(List<ImageDescriptor> burstCaptureAddedToQueue);

    void refreshFilmstrip();

    void onCaptureAnimationComplete();

    boolean isMissionControlActive();

    boolean isMissionControlVisible();

    void onShowMissionControl();

    void onHideMissionControl();

    void onHidePopUps();

    boolean overrideImageReviewOnFirstCapture();

    int getPreviewViewfinderTopOffset();

    int getPreviewViewfinderBottomOffset();

    void showMissionControlOnResume();

    int getOrientation();
}
