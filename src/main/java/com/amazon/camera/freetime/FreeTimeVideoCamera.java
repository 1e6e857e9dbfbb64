/*
 * Video capture fragment built on VideoCamera that uses kft layouts, toggle and shutter drawables,
 * a FreetimeSettingsModelImpl, and no tap-to-focus. The maximum clip length is read from an
 * integer resource in onCreate and returned by getDefaultMaxVideoDurationInMs, so that getter
 * gives 0 if called before onCreate has run. By default the timer does not count down, and metrics
 * are tagged as a Freetime video session.
 */
package com.amazon.camera.freetime;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;

import com.amazon.camera.FragmentBase;
import com.amazon.camera.R;
import com.amazon.camera.VideoCamera;
import com.amazon.camera.activity.Mode;
import com.amazon.camera.data.CameraOverride;
import com.amazon.camera.metrics.Metrics;
import com.amazon.camera.model.ICameraModelProvider;
import com.amazon.camera.model.OrientationModel;
import com.amazon.camera.model.VideoModel;
import com.amazon.camera.securesession.SecureSession;
import com.amazon.camera.settings.FreetimeSettingsModelImpl;
import com.ixtator.identifies.data.LocationDataManager;

public class FreeTimeVideoCamera extends VideoCamera {

    /**
     * Holds 0 until onCreate loads the resource value.
     */
    private int mMaxVideoLimit;

    public FreeTimeVideoCamera(FragmentBase.FragmentEventListener fragmentEventListener,
                               LocationDataManager locationDataProvider,
                               SecureSession secureSession,
                               ICameraModelProvider<VideoModel> cameraDeviceProvider,
                               CameraOverride forcedCameraProperties,
                               Context applicationContext,
                               boolean launchCameraOnly,
                               Mode defaultMode,
                               OrientationModel orientationModel) {
        super(fragmentEventListener,
                locationDataProvider,
                secureSession,
                cameraDeviceProvider,
                forcedCameraProperties,
                applicationContext,
                launchCameraOnly,
                defaultMode,
                orientationModel);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read after super.onCreate so the fragment's resources are available.
        mMaxVideoLimit = getResources().getInteger(R.integer.free_time_max_video_length_ms);
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.video_camera_kft;
    }

    @Override
    protected void initializeModeToggler() {
        // The layout may lack a mode toggle; in that case the field stays null and no setup is
        // done.
        mModeToggler = (ImageView) findViewById(R.id.mode_toggle);
        if (mModeToggler != null) {
            mModeToggler.setContentDescription(
                    getResources().getString(R.string.accessibility_toggle_to_camera));
            // The toggle shows the video-mode image, and its description says that tapping it
            // switches to the camera.
            mModeToggler.setImageResource(R.drawable.btn_video_mode_kft);
        }
    }

    @Override
    protected int getShutterButtonResourceId() {
        return R.drawable.btn_shutter_video_kft;
    }

    @Override
    protected int getShutterButtonRecordingResourceId() {
        return R.drawable.btn_shutter_video_recording_kft;
    }

    /**
     * Left empty, so the zoom and recording indicator margin is never changed for any margin id.
     */
    @Override
    protected void updateZoomAndRecordingIndicatorLayoutLeftMargin(int recIndLeftMarginId) {
    }

    @Override
    protected int getTimerLeftMarginResourceForOrientation(int degreesFromZeroOffset) {
        // Multiples of 180 degrees choose the landscape margin, others the portrait one: 180 % 180
        // = 0 gives landscape, while 90 % 180 = 90 gives portrait.
        return degreesFromZeroOffset % 180 == 0 ? R.dimen.video_rec_timer_marginLeft_landscape_kft
                : R.dimen.video_rec_timer_marginLeft_portrait_kft;
    }

    /**
     * Returns false without starting focus.
     */
    @Override
    protected boolean onSingleTapUp(int x, int y) {
        // Since we do not have a focus view in this assets,
        // Advanced tap to focus is disabled

        return false;
    }
    /**
     * Declared final so that no subclass can turn tap-to-focus back on.
     */
    @Override
    protected final boolean startTapToFocus(int x, int y) {
        // No-op: Since we do not have a focus view in this assets,
        // we should make sure startTapToFocus in child classes
        // is a no-op

        return false;
    }


    @Override
    protected void setUpSettingsModel() {
    mSettingsModel = new FreetimeSettingsModelImpl();
    // The third flag is true and the last flag passed is whether the fragment was opened by a
    // video capture intent; the model is built before its listener is attached.
    mSettingsModel.initialize(
            getActivity(),
            mPreferenceGroup,
            true,
            true,
            mIsVideoCaptureIntent,
            mFragmentCapabilitiesProvider,
            mCameraDevice);
    mSettingsModel.setListener(this);
    }

    @Override
    protected int getDefaultMaxVideoDurationInMs() {
        return mMaxVideoLimit;
    }

    @Override
    protected boolean getDefaultShouldTimerCountDown() {
        // Recording starts without a countdown timer by default.
        return false;
    }

    @Override
    protected Metrics.MetricsSession getMetricsSessionType() {
        return Metrics.MetricsSession.FREETIME_VIDEO_SESSION;
    }
}
