/*
 * Applies video-mode camera parameters, builds and prepares a MediaRecorder, and starts or stops
 * it on the AsyncTask thread pool. MediaRecorder needs prepare before start, so
 * initializeMediaRecorder must run before startRecordingAsync; releaseMediaRecorder tears the
 * recorder down and nulls it. Start and stop requests are ordered through mRecordingAsyncLatch:
 * each request waits for the previous request's latch to open before creating its own, and
 * waitForIdle waits on it as well. mMediaRecorderLock guards the recorder, while refreshes, torch
 * changes and video-size reads use the inherited mParametersLock.
 */
package com.amazon.camera.model;

import android.content.SharedPreferences;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.location.Location;
import android.media.CamcorderProfile;
import android.media.CameraProfile;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.amazon.camera.CameraCallbacks;
import com.amazon.camera.CameraSettings;
import com.amazon.camera.DefaultHashMap;
import com.amazon.camera.FocusManager;
import com.amazon.camera.ICameraProxy;
import com.amazon.camera.Util;
import com.amazon.camera.common.R;
import com.amazon.camera.config.CameraContext;
import com.amazon.camera.data.CameraOverride;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static java.util.Collections.unmodifiableList;

/**
 * Implementation of the video model. Keeps track of model states relating to video in a thread
 * safe way.
 *
 * <P>Note: AsyncTask is used to asynchronously start/stop MediaRecorder. CountDownLatch helps with
 * the synchronization between recording start and requests to update the camera parameters.
 * The proper sequence is:</P>
 *
 * <ul>
 *     <li>Create latch</li>
 *     <li>Start AsyncTask</li>
 *     <li>Wait on latch</li>
 *     <li>When latch closes other threads can resume doing work</li>
 * </ul>
 *
 */
public class VideoModelImpl extends BasicCameraModel implements VideoModel {

    private static final String TAG = VideoModelImpl.class.getSimpleName();

    /**
     * Compared with equals against the current flash mode in disableTorch, so a null flash mode
     * simply fails the test.
     */
    private static final String FLASH_MODE_TORCH = "torch";

    /**
     * Maps output-format preference strings to MediaRecorder.OutputFormat constants; putDefault
     * stores OutputFormat.DEFAULT as the table's default value.
     */
    private static final DefaultHashMap<String, Integer> OUTPUT_FORMAT_TABLE =
            new DefaultHashMap<String, Integer>();

    static {
        OUTPUT_FORMAT_TABLE.put("3gp", MediaRecorder.OutputFormat.THREE_GPP);
        OUTPUT_FORMAT_TABLE.put("mp4", MediaRecorder.OutputFormat.MPEG_4);
        OUTPUT_FORMAT_TABLE.putDefault(MediaRecorder.OutputFormat.DEFAULT);
    }

    /**
     * Maps video-encoder preference strings to MediaRecorder.VideoEncoder constants for
     * getVideoEncoder; putDefault stores VideoEncoder.DEFAULT.
     */
    private static final DefaultHashMap<String, Integer> VIDEO_ENCODER_TABLE =
            new DefaultHashMap<String, Integer>();

    static {
        VIDEO_ENCODER_TABLE.put("h263", MediaRecorder.VideoEncoder.H263);
        VIDEO_ENCODER_TABLE.put("h264", MediaRecorder.VideoEncoder.H264);
        VIDEO_ENCODER_TABLE.put("m4v", MediaRecorder.VideoEncoder.MPEG_4_SP);
        VIDEO_ENCODER_TABLE.putDefault(MediaRecorder.VideoEncoder.DEFAULT);
    }

    /**
     * Maps audio-encoder preference strings to MediaRecorder.AudioEncoder constants for
     * getAudioEncoder; putDefault stores AudioEncoder.DEFAULT.
     */
    private static final DefaultHashMap<String, Integer> AUDIO_ENCODER_TABLE =
            new DefaultHashMap<String, Integer>();

    static {
        AUDIO_ENCODER_TABLE.put("amrnb", MediaRecorder.AudioEncoder.AMR_NB);
        AUDIO_ENCODER_TABLE.put("amrwb", MediaRecorder.AudioEncoder.AMR_WB);
        AUDIO_ENCODER_TABLE.put("aac", MediaRecorder.AudioEncoder.AAC);
        AUDIO_ENCODER_TABLE.putDefault(MediaRecorder.AudioEncoder.DEFAULT);
    }

    /**
     * String mapping to video size parameter key {@value}.
     */
    private static final String KEY_VIDEO_SIZE = "video-size";

    /**
     * Framerates
     */
    private static final int FRAME_RATE_15_FPS = 15000;
    /**
     * Camera.Parameters preview fps ranges are expressed in frames per second times 1000, so 30000
     * means 30 fps and 15000 means 15 fps.
     */
    private static final int FRAME_RATE_30_FPS = 30000;

    /**
     * Used for the video HDR setting and for the red-eye reduction mode in
     * setVideoCameraParameters.
     */
    private final ParametersDelegateImpl mParametersDelegate = new ParametersDelegateImpl();

    /**
     * Monitor guarding mMediaRecorder in initializeMediaRecorder, the start and stop tasks,
     * releaseMediaRecorder and the listener setters.
     */
    private final Object mMediaRecorderLock = new Object();
    private MediaRecorder mMediaRecorder;

    private final Object mRecordingAsyncLatchLock = new Object();
    /**
     * Latch of the most recent start or stop request; null until the first request, and counted
     * down in that request's task after its callback has run.
     */
    private CountDownLatch mRecordingAsyncLatch;

    /**
     * Cache filled from the current parameters by both refreshParameters overloads under the write
     * lock, and read under the read lock.
     */
    private List<Size> supportedVideoSizes;

    public VideoModelImpl(ICameraProxy cameraProxy, CameraContext camContext, int cameraId,
                          Camera.Parameters cameraParameters) {

        // The parameters, which may be null, are handed unchanged to BasicCameraModel.
        super(cameraProxy, camContext, cameraId, cameraParameters);
    }

    public VideoModelImpl(ICameraProxy cameraProxy, CameraContext camContext, int cameraId) {

        // Passes null parameters so the superclass receives no initial Camera.Parameters.
        this(cameraProxy, camContext, cameraId, null);
    }

    /**
     * Package-private constructor that stores a supplied recorder after normal construction, so
     * start, stop, release and the listener setters act on it without initializeMediaRecorder.
     */
    VideoModelImpl(ICameraProxy cameraProxy, CameraContext camContext, int cameraId, MediaRecorder mediaRecorder,
                   Camera.Parameters cameraParameters) {

        this(cameraProxy, camContext, cameraId, cameraParameters);
        mMediaRecorder = mediaRecorder;
    }

    @Override
    public void startRecordingAsync(final CameraCallbacks.MediaRecorderCallback callback) {

        // The lock is held while awaiting the previous latch, so a second caller cannot install
        // its latch in between; waitForRecordingAsyncLatch re-enters this same monitor. The
        // calling thread blocks until the previous start or stop task has finished its callback.
        synchronized (mRecordingAsyncLatchLock) {
            // wait for previous recording to finish
            waitForRecordingAsyncLatch();

            // Start new latch -- this will be closed when recording has been started
            mRecordingAsyncLatch = new CountDownLatch(1);
        }

        // The task runs on THREAD_POOL_EXECUTOR, which can run tasks in parallel; the only
        // ordering against other requests comes from the latch installed above.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(final Void... p) {
                boolean successful = false;
                Throwable failure = null;
                // Local latch handed to the camera proxy and counted down in the finally block
                // once the start attempt ends, whether it succeeded or threw.
                final CountDownLatch mediaRecorderLatch = new CountDownLatch(1);

                try {
                    // Wait on the media recorder for it to be idle and start recording
                    // We want to be able to resume any scheduled actions immediately so
                    // forward any callbacks to the camera proxy
                    synchronized (mMediaRecorderLock) {
                        mCameraProxy.waitForLatchAsync(mediaRecorderLatch);
                        // Start MediaRecorder
                        mMediaRecorder.start();
                        // Set only after start returns; if start throws, successful stays false
                        // and failure holds the RuntimeException.
                        successful = true;
                        Log.i(TAG, "Video recording started");
                    }
                } catch (RuntimeException e) {
                    Log.w(TAG, "Error starting video recording");
                    failure = e;
                } finally {
                    // Ensure that execution continues asynchronously
                    mediaRecorderLatch.countDown();

                    // The callback runs on the pool thread, not the UI thread, and receives
                    // success or the captured exception.
                    try {
                        // If there is a callback registered
                        if (callback != null) {
                            if (successful) {
                                callback.onRecorderSuccess();
                            }
                            else {
                                callback.onRecorderFailure(failure);
                            }
                        }
                    } finally {
                        // Done in a finally block to ensure it happens even if callback fails
                        // so we ensure another AsyncTask can start
                        mRecordingAsyncLatch.countDown();
                    }
                }
                return null;
            } // doInBackground()
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void stopRecordingAsync(final CameraCallbacks.MediaRecorderCallback callback) {

        synchronized (mRecordingAsyncLatchLock) {
            waitForRecordingAsyncLatch();

            mRecordingAsyncLatch = new CountDownLatch(1);
        }

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(final Void... p) {
                // Same sequence as the start task: wait for the previous request, install a new
                // latch, then stop on the pool thread and report through the callback.
                boolean successful = false;
                Throwable failure = null;
                final CountDownLatch mediaRecorderLatch = new CountDownLatch(1);

                try {
                    // Wait on the media recorder for it to be idle and stop recording
                    // We want to be able to resume any scheduled actions immediately so
                    // forward any callbacks to the camera proxy
                    synchronized (mMediaRecorderLock) {
                        mCameraProxy.waitForLatchAsync(mediaRecorderLatch);
                        // MediaRecorder.stop throws a RuntimeException when no valid audio or
                        // video data was captured, for example when called right after start; that
                        // reaches the catch below and onRecorderFailure.
                        mMediaRecorder.stop();
                        successful = true;
                        Log.i(TAG, "Video recording stopped");
                    }
                } catch (RuntimeException e) {
                    Log.w(TAG, "Error stopping video recording");
                    failure = e;
                } finally {
                    // Ensure that execution continues asynchronously
                    mediaRecorderLatch.countDown();

                    try {
                        // If there is a callback registered
                        if (callback != null) {
                            if (successful) {
                                callback.onRecorderSuccess();
                            }
                            else {
                                callback.onRecorderFailure(failure);
                            }
                        }
                    } finally {
                        // Mark stop recording as complete
                        // this allows execution to continue if any are waiting
                        mRecordingAsyncLatch.countDown();
                    }
                }
                return null;
            } // doInBackground()
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns only after the base model is idle and the latest start or stop task has run its
     * callback and opened its latch.
     */
    @Override
    public void waitForIdle() {
        super.waitForIdle();
        waitForRecordingAsyncLatch();
    }

    private void waitForRecordingAsyncLatch() {

        synchronized (mRecordingAsyncLatchLock) {
            // Before the first request the latch is null and the method returns at once; a latch
            // that has already been counted down also returns immediately.
            if (mRecordingAsyncLatch != null) {
                try {
                    mRecordingAsyncLatch.await();
                }
                catch (final InterruptedException e) {
                    // Restores the interrupt flag and stops waiting, so the caller can go on while
                    // a start or stop task may still be running.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    @Override
    public CamcorderProfile getCamcorderProfile(int videoQuality) {

        // CamcorderProfile.get looks up the platform profile for this camera id at the requested
        // quality level.
        return CamcorderProfile.get(getCameraId(), videoQuality);
    }

    @Override
    public int getDefaultVideoQuality() {

        // The fallback quality comes from a resource chosen by camera facing and is passed with
        // the camera id to CameraSettings.getDefaultVideoQuality.
        int defaultQualityResId = isRearFacing() ? R.integer.default_video_quality_rfc
                : R.integer.default_video_quality_ffc;
        int globalDefault = mCameraContext.getInteger(defaultQualityResId);
        return CameraSettings.getDefaultVideoQuality(getCameraId(), globalDefault);
    }

    @Override
    public void refreshParameters() {

        // The write lock spans the superclass refresh and the cache update, so a reader never sees
        // new parameters paired with the old video sizes.
        mParametersLock.writeLock().lock();
        try {
            super.refreshParameters();

            // Cache the supported video sizes
            supportedVideoSizes = getParameters().getSupportedVideoSizes();
        }
        finally {
            mParametersLock.writeLock().unlock();
        }
    }

    @Override
    public void refreshParameters(Camera.Parameters cameraParameters) {

        // Same as the no-argument refresh, but the superclass reads the supplied parameters before
        // the video sizes are cached from them.
        mParametersLock.writeLock().lock();
        try {
            // Read in all values provided
            super.refreshParameters(cameraParameters);

            // Cache the supported video sizes
            supportedVideoSizes = getParameters().getSupportedVideoSizes();
        }
        finally {
            mParametersLock.writeLock().unlock();
        }
    }

    @Override
    public List<Size> getSupportedVideoSizes() {
        mParametersLock.readLock().lock();
        try {
            // Returns a read-only view of the cached list, so callers cannot modify the cache
            // through it.
            return unmodifiableList(supportedVideoSizes);
        }
        finally {
            mParametersLock.readLock().unlock();
        }
    }

    @Override
    public void setVideoHdrEnabled(Parameters cameraParameters, boolean enabled) {
        mParametersDelegate.setVideoHdrEnabled(cameraParameters, enabled);
    }

    @Override
    public void disableTorch() {

        // Flash mode is changed only when it is currently torch, and writeParameters is called
        // only in that case; every other mode is left untouched and nothing is written.
        mParametersLock.writeLock().lock();
        try {
            // If the flash mode was set to torch then set to off
            if (FLASH_MODE_TORCH.equals(getParameters().getFlashMode())) {
                getParameters().setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                writeParameters();
            }
        }
        finally {
            mParametersLock.writeLock().unlock();
        }
    }

    /**
     * Front camera yields 15000 and rear camera 30000, so the requested range is 15000–30000 or
     * 30000–30000.
     */
    private int getMinimumPreviewFps() {
        // Front camera uses a 15fps lower bound, rear camera 30fps
        return (isFrontFacing() ? FRAME_RATE_15_FPS : FRAME_RATE_30_FPS);
    }

    private int getMaximumPreviewFps() {
        return FRAME_RATE_30_FPS;
    }

    /**
     * Builds the full video parameter set on getParameters() and calls writeParameters once at the
     * end; the camera override is applied last, so its values win over everything set before it.
     */
    @Override
    public void setVideoCameraParameters(int globalVideoFrameWidth, int globalVideoFrameHeight,
            CamcorderProfile profile, SharedPreferences preferences, CameraOverride cameraOverride,
            FocusManager focusManager) {

        // Marks the session as recording before the preview size and fps range are chosen.
        setRecordingHint(true);

        // Preview size comes from the global frame dimensions, not from the profile, which sets
        // only the video-size key below.
        getParameters().setPreviewSize(globalVideoFrameWidth, globalVideoFrameHeight);

        getParameters().set("num-burst-per-shutter", 1);

        if (getBoolean(R.bool.override_framerate_default)) {
            Log.v(TAG, "Overriding default video framerate");

            // A range is accepted only if both bounds lie inside one supported [min, max] pair.
            // Rear camera wants 30000–30000: [15000, 30000] passes, [7000, 24000] fails because
            // 30000 > 24000. Front camera wants 15000–30000: [24000, 30000] fails because 15000 <
            // 24000.
            int minimumFps = getMinimumPreviewFps();
            int maximumFps = getMaximumPreviewFps();
            // Each element is an int array whose index 0 is the minimum and index 1 the maximum
            // fps, both scaled by 1000.
            List<int[]> acceptedParameters = getParameters().getSupportedPreviewFpsRange();
            boolean framerateSupported = false;

            // check if the requested framerate range is supported
            for (int[] acceptedParameter : acceptedParameters) {
                // minimum of requested framerate must lie within the accepted range
                if ( (minimumFps < acceptedParameter[0]) || (minimumFps > acceptedParameter[1]) ) {
                    continue;
                }

                // maximum of requested framerate must lie within the accepted range
                else if ( (maximumFps < acceptedParameter[0]) || (maximumFps > acceptedParameter[1]) ) {
                    continue;
                }

                // at this point, the requested framerates are accepted
                framerateSupported = true;
                break;
            }

            // if framerate set is not supported then leave the framerate unset
            if (framerateSupported) {
                getParameters().setPreviewFpsRange(minimumFps, maximumFps);
            }
            else {
                // When no pair fits, the fps range is left as it was, and the current range is
                // read back only so it can be logged.
                Log.e(TAG, String.format("framerate min=%d, max=%d not supported", minimumFps, maximumFps));

                int[] originalParams = new int[2];
                getParameters().getPreviewFpsRange(originalParams);
                Log.e(TAG, String.format("Preview range set to min=%d, max=%d",
                        originalParams[0], originalParams[1]));
            }
        }
        else {
            Log.v(TAG, "Use default video framerate");
        }

        // setup the video recording width/height limits
        int width = profile.videoFrameWidth;
        int height = profile.videoFrameHeight;
        // With a 1280 by 720 profile the value becomes "1280x720".
        String videoSize = String.valueOf(width) + "x" + String.valueOf(height);

        getParameters().set(KEY_VIDEO_SIZE, videoSize);

        // setup the flash mode
        String flashMode = preferences.getString("pref_camera_video_flashmode_key",
                getString(R.string.pref_camera_video_flashmode_default));

        List<String> supportedFlash = getParameters().getSupportedFlashModes();

        // The preferred flash mode is applied only if the camera lists it; otherwise the current
        // mode stays.
        if (isSupported(flashMode, supportedFlash)) {
            getParameters().setFlashMode(flashMode);
        }

        // White balance follows the same rule: the preference or its resource default, applied
        // only when supported.
        String whiteBalance = preferences.getString("pref_camera_whitebalance_key",
                getString(R.string.pref_camera_whitebalance_default));
        if (isSupported(whiteBalance, getParameters().getSupportedWhiteBalance())) {
            getParameters().setWhiteBalance(whiteBalance);
        }

        // Stabilization is touched only on cameras that report support, and its value comes from a
        // resource flag rather than a preference.
        if (getParameters().isVideoStabilizationSupported()) {
            getParameters().setVideoStabilization(mCameraContext.getBoolean(R.bool.has_video_stabilization));
        }

        List<Size> sizes = getSupportedPictureSizes();

        // The snapshot size is chosen for the preview aspect ratio; for 1280 by 720 the target
        // ratio is 1280/720 ≈ 1.778.
        Size optimalSize = Util.getOptimalVideoSnapshotPictureSize(sizes, (double) globalVideoFrameWidth
                / globalVideoFrameHeight);
        Size original = getParameters().getPictureSize();
        // The picture size is changed only when it differs from the current one.
        if (!original.equals(optimalSize)) {
            getParameters().setPictureSize(optimalSize.width, optimalSize.height);
        }
        Log.v(TAG, "Video snapshot size is " + optimalSize.width + "x" + optimalSize.height);

        // Uses the platform's high-quality JPEG level for this camera id.
        int jpegQuality = CameraProfile.getJpegEncodingQualityParameter(mCameraId,
                CameraProfile.QUALITY_HIGH);
        getParameters().setJpegQuality(jpegQuality);

        String colorEffect = preferences.getString("pref_camera_coloreffect_key",
                getString(R.string.pref_camera_coloreffect_default));
        if (isSupported(colorEffect, getParameters().getSupportedColorEffects())) {
            getParameters().setColorEffect(colorEffect);
        }

        // Red-eye reduction is always set to "disable" through the delegate in video mode.
        mParametersDelegate.setRedeyeReductionMode(getParameters(), "disable");

        // Focus areas, metering areas and focus mode are copied from the focus manager into the
        // same parameter object.
        updateFocusParameters(focusManager);

        setVideoHdrEnabled(getParameters(), isVideoHdrEnabled(preferences));

        // Runs after all preference-driven settings so the override's values replace them before
        // the write.
        if (cameraOverride.requestsToOverrideCameraParameters()) {
            cameraOverride.overrideParameters(getParameters());
        }

        writeParameters();
    }

    @Override
    public void initializeMediaRecorder(final CamcorderProfile profile, final Location location,
            final int mediaRotationAtRecordStart, final ParcelFileDescriptor videoFileDescriptor,
            final String videoFileName, final long maxFileSize) {
        // The whole recorder setup runs under the recorder lock, so a start, stop or release
        // cannot touch a half-built recorder.
        synchronized (mMediaRecorderLock) {
            // Create MediaRecorder
            mMediaRecorder = new MediaRecorder();
            // unlock runs before setCamera; with android.hardware.Camera, MediaRecorder.setCamera
            // requires the camera to be unlocked first.
            unlock();
            mMediaRecorder.setCamera(getCamera());
            // Both sources are set before setProfile, which MediaRecorder requires because the
            // profile configures audio and video encoding.
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mMediaRecorder.setProfile(profile);
            mMediaRecorder.setMaxDuration(profile.duration);

            // Location is optional; latitude and longitude are narrowed to float because
            // setLocation takes floats.
            if (location != null) {
                mMediaRecorder.setLocation((float) location.getLatitude(),
                        (float) location.getLongitude());
            }

            // Rotation in degrees stored as a hint in the output file.
            mMediaRecorder.setOrientationHint(mediaRotationAtRecordStart);

            // Set output file
            if (videoFileDescriptor != null) {
                // A file descriptor takes precedence; the file name is used only when no
                // descriptor is given.
                mMediaRecorder.setOutputFile(videoFileDescriptor.getFileDescriptor());
            } else {
                mMediaRecorder.setOutputFile(videoFileName);
            }

            // Failures to set a maximum file size are ignored
            try {
                mMediaRecorder.setMaxFileSize(maxFileSize);
            } catch (final RuntimeException e) {
                // Do nothing
            }

            // Prepare MediaRecorder
            try {
                // On IOException the recorder is released and an empty output file deleted, then
                // the error is rethrown unchecked to the caller.
                mMediaRecorder.prepare();
            } catch (final IOException e) {
                Log.e(TAG, "prepare failed for " + videoFileName, e);
                // releaseMediaRecorder re-enters mMediaRecorderLock, which this thread already
                // holds, and also locks this object.
                releaseMediaRecorder(videoFileName);
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Locks this object, then mMediaRecorderLock; afterwards mMediaRecorder is null, so the
     * listener setters do nothing, and a later start or stop reports onRecorderFailure with a
     * NullPointerException until initializeMediaRecorder runs again.
     */
    @Override
    public synchronized void releaseMediaRecorder(String videoFilename) {

        Log.v(TAG, "Releasing media recorder.");

        if (mMediaRecorder != null) {
            synchronized (mMediaRecorderLock) {
                // Runs before reset and release, deleting the output file only if it is empty.
                cleanupEmptyFile(videoFilename);
                mMediaRecorder.reset();
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
        }
    }

    private void cleanupEmptyFile(String videoFilename) {

        if (videoFilename != null) {

            File f = new File(videoFilename);

            // File.length returns 0 for a missing file too; delete then returns false and nothing
            // is logged. A null name, as when a descriptor was used, skips the check.
            if ((f.length() == 0) && (f.delete())) {
                Log.v(TAG, "Empty video file deleted: " + videoFilename);
            }
        }
    }

    @Override
    public void updateFocusParameters(FocusManager focusManager) {

        // Focus and metering areas are set only when the camera supports them; the focus mode is
        // set every time.
        if (supportsFocusAreas()) {
            getParameters().setFocusAreas(focusManager.getFocusAreas());
        }

        if (supportsMeteringAreas()) {
            getParameters().setMeteringAreas(focusManager.getMeteringAreas());
        }

        getParameters().setFocusMode(focusManager.getFocusMode());
    }

    @Override
    public int getVideoEncoder(SharedPreferences preferences) {

        String videoEncoder = preferences.getString("pref_camera_videoencoder_key",
                getString(R.string.pref_camera_videoencoder_default));
        // For example the preference "h264" yields MediaRecorder.VideoEncoder.H264.
        return VIDEO_ENCODER_TABLE.get(videoEncoder);
    }

    @Override
    public int getAudioEncoder(SharedPreferences preferences) {

        String audioEncoder = preferences.getString("pref_camera_audioencoder_key",
                getString(R.string.pref_camera_audioencoder_default));
        // For example the preference "aac" yields MediaRecorder.AudioEncoder.AAC.
        return AUDIO_ENCODER_TABLE.get(audioEncoder);
    }

    @Override
    public boolean isVideoHdrEnabled(SharedPreferences preferences) {

        String videoHdrPreference = preferences.getString("pref_camera_ae_bracket_video_hdr_key",
                getString(R.string.pref_camera_ae_bracket_hdr_default));

        // equals is called on the resource value, so a null preference gives false rather than an
        // exception.
        return getString(R.string.pref_camera_ae_bracket_hdr_value_hdr).equals(videoHdrPreference);
    }

    @Override
    public Point getOptimalPreviewSize(Point size, int videoWidth, int videoHeight) {

        Point optimalPreviewSize;

        // With no supported preview sizes the video dimensions are returned unchanged as the
        // preview size.
        if (getSupportedPreviewSizes() == null) {
            optimalPreviewSize = new Point(videoWidth, videoHeight);
        } else {
            // Only keep preview sizes no larger than the preferred size for video
            List<Size> smallEnough = new ArrayList<Size>(getSupportedPreviewSizes());
            Size preferred = getParameters().getPreferredPreviewSizeForVideo();
            // A preferred size of 1920 by 1080 gives maxArea 2073600: 3264 by 2448 is removed and
            // 1280 by 720 is kept.
            int maxArea = preferred.width * preferred.height;
            Iterator<Size> it = smallEnough.iterator();
            while (it.hasNext()) {
                Size s = it.next();
                if ((s.width * s.height) > maxArea) {
                    it.remove();
                }
            }
            // The filtered list is searched for the video aspect ratio, for example 1280/720 ≈
            // 1.778, against the requested size.
            Size optimalSize = Util.getOptimalPreviewSize(size, smallEnough, (double) videoWidth / videoHeight);
            optimalPreviewSize = new Point(optimalSize.width, optimalSize.height);
        }

        return optimalPreviewSize;
    }

    @Override
    public void setOnErrorListener(MediaRecorder.OnErrorListener listener) {

        // Does nothing when no recorder exists, so listeners must be set after
        // initializeMediaRecorder.
        if (mMediaRecorder != null) {
            synchronized (mMediaRecorderLock) {
                mMediaRecorder.setOnErrorListener(listener);
            }
        }
    }

    @Override
    public void setOnInfoListener(MediaRecorder.OnInfoListener listener) {

        // Same as setOnErrorListener: ignored unless a recorder exists, and applied under the
        // recorder lock.
        if (mMediaRecorder != null) {
            synchronized (mMediaRecorderLock) {
                mMediaRecorder.setOnInfoListener(listener);
            }
        }
    }
}
