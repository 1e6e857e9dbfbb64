/*
 * Configures a camera model for panorama capture on top of the base model's parameter handling.
 * Capture setup picks a 16:9 preview size, clears zoom and can choose a preview frame-rate range.
 * Exposure and white balance are locked once an autofocus pass reports back, and unlocked
 * afterwards. Burst mode switches the picture format to yuv422sp and requests many snaps per
 * shutter, and clearing restores jpeg with one snap. Parameter edits go through getParameters()
 * and only reach the camera when writeParameters() runs.
 */
package com.amazon.camera.model;

import android.hardware.Camera;
import android.util.Log;

import com.amazon.camera.ICameraProxy;
import com.amazon.camera.Util;
import com.amazon.camera.common.R;
import com.amazon.camera.config.CameraContext;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link CameraModel} implementation used for panorama capture.
 *
 */
public class PanoramaModelImpl extends BasicCameraModel implements PanoramaModel {

    /**
     * The supported preview fps ranges.
     */
    private List<int[]> supportedPreviewFpsRanges;

    private static final String PICTURE_FORMAT_JPEG = "jpeg";
    static final String PICTURE_FORMAT_YUV422 = "yuv422sp";
    static final String KEY_NUM_SNAPS_PER_SHUTTER = "num-burst-per-shutter";
    static final String KEY_NUM_SNAPS_RETROACTIVE = "capture-burst-retroactive";
    static final String KEY_QC_NUM_RETRO_BURST_PER_SHUTTER = "num-retro-burst-per-shutter";
    // maximum picture pixel count for panorama capture.
    static final int DEFAULT_CAPTURE_PIXELS = 1920 * 1080;

    /**
     * Tag for log output, taken from the runtime class's simple name.
     */
    private static final String TAG = PanoramaModelImpl.class.getSimpleName();

    public PanoramaModelImpl(ICameraProxy cameraDevice, CameraContext camContext,
                                int cameraId) {
        super(cameraDevice, camContext, cameraId);
    }

    @Override
    public void refreshParameters() {
        // The write lock keeps readers of the cached fps ranges from seeing them while the base
        // refresh replaces the parameters.
        mParametersLock.writeLock().lock();
        try {
            super.refreshParameters();
            // The ranges are cached here, so getSupportedPreviewFpsRange only reflects the
            // parameters as of the last refresh.
            supportedPreviewFpsRanges = getParameters().getSupportedPreviewFpsRange();
        } finally {
            mParametersLock.writeLock().unlock();
        }
    }

    @Override
    public List<int[]> getSupportedPreviewFpsRange() {
        mParametersLock.readLock().lock();
        try {
            // Hands out the cached list wrapped by unmodifiableList under the read lock, so
            // callers do not edit the cache in place.
            return unmodifiableList(supportedPreviewFpsRanges);
        } finally {
            mParametersLock.readLock().unlock();
        }
    }

    @Override
    public void setupCaptureParams() {
        List<Camera.Size> supportedPreviewSizes = getSupportedPreviewSizes();

        int panoramaVideoResolutionLimit = mCameraContext.getInteger(R.integer.panorama_resolution_limit);
        // Pick the largest 16:9 preview size within the panorama resolution limit.
        Camera.Size mPreviewSize = Util.getMaximumPreviewSize(supportedPreviewSizes, TARGET_PREVIEW_RATIO,
                panoramaVideoResolutionLimit);

        int previewWidth;
        int previewHeight;

        // When no 16:9 size fits the limit, the preview falls back to the photo preview width and
        // height dimension resources.
        if (mPreviewSize != null) {
            previewWidth = mPreviewSize.width;
            previewHeight = mPreviewSize.height;
        } else {
            previewWidth = mCameraContext.getDimensionPixelSize(R.dimen.photo_preview_width);
            previewHeight = mCameraContext.getDimensionPixelSize(R.dimen.photo_preview_height);
        }
        getParameters().setPreviewSize(previewWidth, previewHeight);

        getParameters().setZoom(0);

        // The fps range is only overridden when this resource flag is set; otherwise the camera's
        // current preview range is kept.
        if (getBoolean(R.bool.override_framerate_default)) {
            int[] range = getOptimalFpsRange(getSupportedPreviewFpsRange());
            getParameters().setPreviewFpsRange(range[0], range[1]);
            Log.v(TAG, String.format("preview fps: %d, %d", range[0], range[1]));
        } else {
            Log.v(TAG, "Use default preview framerate");
        }

        setRecordingHint(false);
    }

    /**
     * Get the optimal preview fps range for given frame rates, where the optimal range
     * means the range has the highest start value with the highest end value among those.
     *
     * @param fpsRanges supported fps ranges.
     * @return the optimal preview fps range.
     */
    private int[] getOptimalFpsRange(final List<int[]> fpsRanges) {
        List<Integer> minFpsSmallMaxFps = new ArrayList<>();
        // Starts at 0, so an empty range list yields {0, 0}.
        int minFps = 0;

        for (final int[] range : fpsRanges) {
            final int rangeMinIn100;
            final int rangeMaxIn100;

            rangeMinIn100 = range[0];
            rangeMaxIn100 = range[1];

            // A higher lower bound resets the candidate list; for example, with [7500,30000],
            // [15000,30000] and [15000,24000], the list ends with 30000 and 24000 for the minimum
            // 15000.
            if (rangeMinIn100 > minFps) {
                minFps = rangeMinIn100;
                minFpsSmallMaxFps.clear();
                minFpsSmallMaxFps.add(rangeMaxIn100);
            } else if (rangeMinIn100 == minFps) {
                minFpsSmallMaxFps.add(rangeMaxIn100);
            }
        }

        int maxFps = 0;
        // From the candidates sharing the highest lower bound, keep the largest upper bound; the
        // example above gives {15000, 30000}.
        for (final int maxFpsInList : minFpsSmallMaxFps) {
            if (maxFpsInList > maxFps) {
                maxFps = maxFpsInList;
            }
        }

        return new int[] { minFps, maxFps };
    }

    @Override
    public void lockAAAForCapture() {
        autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                // A failed focus is only logged; the exposure and white balance locks are still
                // applied.
                if (!success) {
                    Log.w(TAG, "auto-focus failed");
                }
                getParameters().setAutoWhiteBalanceLock(true);
                getParameters().setAutoExposureLock(true);
                // The locks are set inside the callback, so they only take effect after the
                // autofocus pass reports back.
                writeParameters();
            }
        });
    }

    @Override
    public void unlockAAA() {
        cancelAutoFocus();
        getParameters().setAutoWhiteBalanceLock(false);
        getParameters().setAutoExposureLock(false);

        // Briefly switch to auto focus to restart continuous focus.
        if (Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(getParameters().getFocusMode())) {
            // The AUTO mode must be written before continuous-picture is set again, otherwise the
            // camera only ever sees the unchanged focus mode.
            getParameters().setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            writeParameters();
            getParameters().setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }

        // Commits the cleared locks, plus the restored continuous-picture mode when the focus mode
        // was switched.
        writeParameters();
    }

    @Override
    public void setBurstPanoramaModelCaptureParameters() {
        mParametersLock.writeLock().lock();
        try {
            getParameters().set("picture-format", PICTURE_FORMAT_YUV422);
            Camera.Size imageSize = getImageSize();
            // getImageSize returns null when no size fits, and then the current picture size is
            // left as it is.
            if (imageSize != null) {
                getParameters().setPictureSize(imageSize.width, imageSize.height);
            }
            // Requests 1000 snaps per shutter with no retroactive frames;
            // clearBurstCaptureParameters sets this back to 1.
            getParameters().set(KEY_NUM_SNAPS_PER_SHUTTER, 1000);
            getParameters().set(KEY_NUM_SNAPS_RETROACTIVE, 0);
            getParameters().set(KEY_QC_NUM_RETRO_BURST_PER_SHUTTER, 0);

            writeParameters();
        } finally {
            mParametersLock.writeLock().unlock();
        }
    }

    @Override
    public void clearBurstCaptureParameters() {
        mParametersLock.writeLock().lock();
        try {
            getParameters().set("picture-format", PICTURE_FORMAT_JPEG);
            getParameters().set(KEY_NUM_SNAPS_PER_SHUTTER, 1);
            getParameters().set(KEY_NUM_SNAPS_RETROACTIVE, 0);
            getParameters().set(KEY_QC_NUM_RETRO_BURST_PER_SHUTTER, 0);

            writeParameters();
        } finally {
            mParametersLock.writeLock().unlock();
        }
    }

    @Override
    public Camera.Size getImageSize() {
        final List<Camera.Size> sizes = getSupportedPictureSizes();

        // Returns the first matching size in list order, not the largest one.
        for (final Camera.Size size : sizes) {
            // picture size must be smaller or equal to the reference
            // and ratio must match exactly
            int h = size.height;
            int w = size.width;
            // Keeps sizes of at most 1920 x 1080 pixels whose sides are exactly 16:9; for example
            // 1280 x 720 passes, since 1280 * 9 and 720 * 16 are both 11520 and 921600 pixels is
            // within 2073600.
            if ( (DEFAULT_CAPTURE_PIXELS - (w * h)) >= 0 && (w * 9) == (h * 16) ) {
                return size;
            }
        }

        return null;
    }
}
