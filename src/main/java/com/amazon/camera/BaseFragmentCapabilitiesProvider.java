/*
 * Answers capability queries from fragments in a CameraActivity, using the activity it is built
 * with. Two answers are fixed and one is read from a boolean resource. getMetadataHandler builds a
 * new metadata handler on every call and picks its HDR scene detection model by a resource flag.
 */
package com.amazon.camera;

import android.content.res.Resources;
import android.os.Handler;

import com.amazon.camera.model.hdrscenedetection.AveragingHdrSceneDetectionModel;
import com.amazon.camera.model.hdrscenedetection.HdrSceneDetectionModel;
import com.amazon.camera.model.hdrscenedetection.HysteresisHdrSceneDetectionModel;

/**
 * Manages capabilities of Fragments running in the CameraActivity
 *
 */
public abstract class BaseFragmentCapabilitiesProvider implements
        DeviceFragmentCapabilitiesProviderInterface {

    protected final CameraActivity mActivity;

    public BaseFragmentCapabilitiesProvider(final CameraActivity activity) {
        mActivity = activity;
    }

    /* (non-Javadoc)
     * @see com.amazon.camera.DeviceFragmentCapabilitiesProviderInterface#shouldChangeThumbnailTransparencyOnFocus()
     */
    @Override
    public boolean shouldChangeThumbnailTransparencyOnFocus() {
        final Resources resources = mActivity.getResources();
        // The value comes from a device resource, so it can differ between resource configurations
        // without any code change.
        return resources.getBoolean(com.amazon.camera.common.R.bool.set_thumbnail_transparent_on_focus);
    }

    /* (non-Javadoc)
     * @see com.amazon.camera.DeviceFragmentCapabilitiesProviderInterface#requiresBitmapPreview()
     */
    @Override
    public boolean requiresBitmapPreview() {
        return false;
    }

    /* (non-Javadoc)
     * @see com.amazon.camera.DeviceFragmentCapabilitiesProviderInterface#getMetadataHandler()
     */
    @Override
    public CameraMetadataHandlerInterface getMetadataHandler() {
        HdrSceneDetectionModel sceneDetectionModel;

        // A true flag selects the hysteresis model and a false one selects the averaging model;
        // both are built from the activity.
        if (mActivity.getResources().getBoolean(
                com.amazon.camera.common.R.bool.use_hysteresis_hdr_recommendation_model)) {
            sceneDetectionModel = new HysteresisHdrSceneDetectionModel(mActivity);
        } else {
            sceneDetectionModel = new AveragingHdrSceneDetectionModel(mActivity);
        }

        // The main-looper Handler makes the metadata handler post its HDR recommendation updates
        // to the UI thread, and the content view is the root where it looks for the recommendation
        // adorner. Each call creates a new handler and a new model, so the returned handler's
        // state is not shared with earlier calls.
        return new AmazonCameraMetadataHandler(mActivity,
                mActivity.findViewById(android.R.id.content),
                new Handler(mActivity.getMainLooper()), sceneDetectionModel);
    }

    @Override
    public boolean supportsPreviewCallbackMetrics() {
        return true;
    }
}
