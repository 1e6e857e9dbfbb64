package com.amazon.camera.lenticular;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.amazon.camera.LenticularFrameDataHolder;
import com.amazon.camera.model.VideoModel;
import com.amazon.image.metadata.AmazonImageCaptureData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Samples camera preview frames during a recording into a buffer and hands each kept frame to a
 * thread pool for conversion. As seconds pass, it thins out earlier seconds so the total stays
 * near DEFAULT_NUM_FRAMES.
 */
public class VideoLenticularPreviewFrameProcessor {
    private static final String TAG = VideoLenticularPreviewFrameProcessor.class.getSimpleName();

    private static final int TIME_BUFFER_FOR_PROCESSING = 15;
    private static final int DEFAULT_NUM_FRAMES = 30;
    private static final int DEFAULT_TIME_SECS = 15;
    private static final int DEFAULT_FRAME_INTERVAL = 30;
    private static final int WAIT_TIME_FOR_PROCESSING = 4;
    private static final int NUMBER_OF_THREADS = 3;
    private final VideoModel mCameraDevice;
    private long mLastFrameTime = 0;
    private long mRecordingStartTime = 0;
    private byte[] mBuffer;
    private boolean mIsRecording = false;
    protected ExecutorService mExecService;

    private LinkedList<LenticularFrameDataHolder> mLenticularFramesBuffer = new LinkedList<LenticularFrameDataHolder>();

    /**
     * There is one slot per second of recording, so only the first DEFAULT_TIME_SECS seconds are
     * ever thinned.
     */
    private boolean[] mFramesAlreadyDroppedForSec = new boolean[DEFAULT_TIME_SECS];
    private int[] mFramesInInterval = new int[DEFAULT_TIME_SECS];
    private int mFramesStoredInCurrentInterval = 0;
    private int mFrameInterval;

    private int mOrientation;
    private AmazonImageCaptureData.Photo.CameraFacing mCameraFacing;

    private int mPreviewWidth;
    private int mPreviewHeight;

    private Handler mFrameHandle;
    private Listener mListener;

    public interface Listener {
        void onComplete(List<LenticularFrameDataHolder> frames);
    }

    public VideoLenticularPreviewFrameProcessor(final VideoModel cameraDevice) {
        mCameraDevice = cameraDevice;
        initializeTimeArrays();

        Camera.Parameters params = mCameraDevice.getParameters();
        // For example, a 640x480 preview in NV21 (12 bits per pixel) gives 640 * 480 * 12 / 8 =
        // 460800 bytes.
        mBuffer = new byte[getPreviewCallbackBufferSize(params)];
        mFrameInterval = DEFAULT_FRAME_INTERVAL;

        // Get a handle in a new thread
        final HandlerThread ht = new HandlerThread("FrameProcessorThread");
        ht.start();

        // We're creating this handle on a background thread, so pass in the looper
        mFrameHandle = new Handler(ht.getLooper());
    }

    public void setListener(final Listener l) {
        mListener = l;
    }

    public void reset() {
        initializeTimeArrays();
        mFrameInterval = DEFAULT_FRAME_INTERVAL;
        mLenticularFramesBuffer.clear();
        mFramesStoredInCurrentInterval = 0;
    }

    private void initializeTimeArrays() {
        // Second 0 is marked as already handled, so it never triggers a drop. The first drop runs
        // at second 1, which keeps elapsedTimeSec - 1 in dropFrames from being negative.
        mFramesAlreadyDroppedForSec[0] = true;
        mFramesInInterval[0] = 0;
        for (int i = 1; i < mFramesAlreadyDroppedForSec.length; i++) {
            mFramesAlreadyDroppedForSec[i] = false;
            mFramesInInterval[i] = 0;
        }
    }

    /**
     * Calculates required size of buffer to process 1 frame of camera preview.
     *
     * @param params Current settings of camera
     * @return int buffer size for 1 frame of preview
     */
    private int getPreviewCallbackBufferSize(final Camera.Parameters params) {
        Camera.Size size = params.getPreviewSize();
        int format = params.getPreviewFormat();
        int bits_per_pixel = ImageFormat.getBitsPerPixel(format);
        return (((size.height * size.width) * bits_per_pixel) / 8);
    }

    /**
     * Handles frame provided by the camera.
     *
     * @param data  The byte array representing the image.
     * @param currentTime  The current frame time.
     */
    public synchronized void handleFrame(final byte[] data, final long currentTime) {
        if (mIsRecording) {

            if (data!= null) {
                dropFrames(currentTime);

                // A frame is kept only if more than mFrameInterval ms have passed since the last
                // kept frame. The gap starts at DEFAULT_FRAME_INTERVAL and is recomputed by
                // dropFrames each second.
                if ((currentTime - mLastFrameTime) > mFrameInterval) {
                    mLastFrameTime = currentTime;
                    mFramesStoredInCurrentInterval++;

                    // The frame is copied because the same callback buffer goes back to the camera
                    // below and is overwritten by the next frame.
                    byte[] copyData = Arrays.copyOf(data, data.length);

                    LenticularFrameDataHolder newFrame = new LenticularFrameDataHolder(copyData);
                    mLenticularFramesBuffer.add(newFrame);

                    mExecService.submit(new LenticularDataConversion(newFrame, mOrientation, mCameraFacing,
                            mPreviewWidth, mPreviewHeight));
                }
            }

            // Re-queues the single callback buffer so the camera can fill it again. This happens
            // whether or not the frame was kept, including when data is null.
            mCameraDevice.addCallbackBuffer(mBuffer);
        }
    }

    public void start(final long recordingStartTime, final int orientation) {
        mRecordingStartTime = recordingStartTime;
        mOrientation = orientation;

        mPreviewWidth = mCameraDevice.getParameters().getPreviewSize().width;
        mPreviewHeight = mCameraDevice.getParameters().getPreviewSize().height;
        // The video preview size is set when the preview starts, after this processor is made, so
        // the buffer is sized for the preview as it is now.
        mBuffer = new byte[getPreviewCallbackBufferSize(mCameraDevice.getParameters())];
        mCameraFacing = mCameraDevice.getFacingEnum();

        mIsRecording = true;
        mCameraDevice.addCallbackBuffer(mBuffer);
        // A new pool is created for each recording, because stop() shuts down the previous one.
        mExecService = Executors.newFixedThreadPool(NUMBER_OF_THREADS);
    }

    public synchronized void stop() {
        // Clearing the flag first stops handleFrame from adding frames or re-queuing the buffer.
        // The shutdown and the listener call then run on the handler thread, so the wait of up to
        // WAIT_TIME_FOR_PROCESSING seconds does not block the caller.
        mIsRecording = false;
        mFrameHandle.post(new Runnable() {
            @Override
            public void run() {
                mExecService.shutdown();
                try {
                    mExecService.awaitTermination(WAIT_TIME_FOR_PROCESSING, TimeUnit.SECONDS);
                    if (!mExecService.isTerminated()) {
                        Log.e(TAG, "Exec service shutdown timed out");
                        mExecService.shutdownNow();
                    }
                } catch (InterruptedException e) {
                    Log.e(TAG, "Exec service shutdown interrupted");
                    // (Re-)Cancel if current thread also interrupted
                    mExecService.shutdownNow();
                    // Preserve interrupt status
                    Thread.currentThread().interrupt();
                }

                List<LenticularFrameDataHolder> frames = getProcessedFrames();

                if (mListener != null) {
                    mListener.onComplete(frames);
                }
            }
        });
    }

    /**
     * Given a timestamp, drops frames if necessary to maintain prescribed interval settings.
     *
     * @param currentTime the current time for this frame.
     */
    private void dropFrames(final long currentTime) {
        // Whole seconds since the recording started; for example, 2500 ms gives 2.
        final int elapsedTimeSec = (int) Math.floor((currentTime - mRecordingStartTime) / 1000);

        // Thinning runs at most once per second of recording.
        if (
                (elapsedTimeSec >= mFramesAlreadyDroppedForSec.length) ||
                mFramesAlreadyDroppedForSec[elapsedTimeSec]) {
            return;
        }

        // Set the number of frames within this last finished second
        mFramesInInterval[elapsedTimeSec - 1] = mFramesStoredInCurrentInterval;
        // This is the per-second share that keeps the total near DEFAULT_NUM_FRAMES. For example,
        // at second 2, ceil(30 / 3) = 10.
        final int framesReqd = (int) Math.ceil(((double) DEFAULT_NUM_FRAMES) / (double) (elapsedTimeSec + 1));
        int currentFrameCount = 0;

        // Drop off frames from all intervals. Indexed based on current time's interval length
        for (int i = 0; i < elapsedTimeSec; i++) {
            // currentFrameCount counts the frames kept from earlier seconds, which is also the
            // buffer index where second i begins.
            final int framesRemoved = dropFramesFromInterval(i, framesReqd, currentFrameCount);

            // Remove the dropped frames from the number stored in each interval
            mFramesInInterval[i] -= framesRemoved;

            // Add the new count for this interval to the toal number of frames counted
            currentFrameCount += mFramesInInterval[i];
        }

        // Drop okay for this interval
        mFramesAlreadyDroppedForSec[elapsedTimeSec] = true;
        // The new gap leaves time for processing; for example, with framesReqd 10 it is 1000 / 10
        // - 15 = 85 ms, and at second 14 it is 1000 / 2 - 15 = 485 ms.
        mFrameInterval = (1000 / framesReqd) - TIME_BUFFER_FOR_PROCESSING;
        // Reset current second's interval tracker
        mFramesStoredInCurrentInterval = 0;
    }

    /**
     * Drop frames to compensate for time taken for processing each pictures.
     *
     * @param currentTimeSec           Current time iteration to process.
     * @param framesReqd               Final number of frames we expect for each second.
     * @param currentFrameCount The current frameCount for the given second indicating total number of frames added for the
     *                          given second.
     * @return int The number of frames successfully removed.
     */
    private int dropFramesFromInterval(final int currentTimeSec, final int framesReqd,
                                       final int currentFrameCount) {
        // Number of frames to remove for this time
        final int extraFrames = mFramesInInterval[currentTimeSec] - framesReqd;
        // Number of frames to skip
        final int framesToSkipIncrement = (int) Math.floor((double) mFramesInInterval[currentTimeSec] / (double) extraFrames);

        // If the second holds framesReqd frames or fewer, extraFrames is zero or less and the loop
        // removes nothing. For example, 12 frames with framesReqd 10 gives extraFrames 2 and a
        // step of 6, so the first removal is at currentFrameCount + 5.
        int framesRemoved = 0;

        for (int frameRemoveIndex = (currentFrameCount + framesToSkipIncrement) - 1;
             (frameRemoveIndex > 0) && (frameRemoveIndex < mLenticularFramesBuffer.size())
                     && (framesRemoved < extraFrames); frameRemoveIndex += framesToSkipIncrement) {

            mLenticularFramesBuffer.get(frameRemoveIndex).discard();
            // Each removal shifts the later frames left by one, so the next index lands one frame
            // further on than the original spacing. Index 0 is never removed.
            mLenticularFramesBuffer.remove(frameRemoveIndex);

            framesRemoved++;
        }

        return framesRemoved;
    }

    private List<LenticularFrameDataHolder> getProcessedFrames() {
        List<LenticularFrameDataHolder> processedFrames = new ArrayList<LenticularFrameDataHolder>();

        final int framesBufferSize = mLenticularFramesBuffer.size();
        final int frameToSkip;
        if (framesBufferSize > DEFAULT_NUM_FRAMES) {
            // With more frames than DEFAULT_NUM_FRAMES, every frameToSkip-th frame is left out.
            // For example, 40 frames gives ceil(40 / 10) = 4, so 10 are skipped and 30 remain.
            // Otherwise frameToSkip is 31, which no position up to 30 divides.
            frameToSkip = (int) Math.ceil((double) framesBufferSize / (double) (framesBufferSize - DEFAULT_NUM_FRAMES));
        } else {
            frameToSkip = DEFAULT_NUM_FRAMES + 1;
        }

        for (int i = 0; i < mLenticularFramesBuffer.size(); i++) {
            if ((i + 1) % frameToSkip != 0) {
                final LenticularFrameDataHolder current = mLenticularFramesBuffer.get(i);
                // Only frames whose conversion has finished are returned.
                if (current.isProcessed()) {
                    processedFrames.add(current);
                }
            }
        }

        return processedFrames;
    }
}
