package com.amazon.camera;

import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Face;
import android.hardware.Camera.Parameters;
import android.util.Log;
import android.view.View;

import com.amazon.camera.model.CameraModel;
import com.amazon.camera.ui.FaceView;

import java.util.LinkedList;
import java.util.Queue;

/**
 * This class handles {@link android.hardware.Camera.FaceDetectionListener}
 * callbacks. It is responsible for starting and stopping face detection as
 * well as passing detected faces to the {@link FaceView}.
 */
public class FaceRecognizer implements android.hardware.Camera.FaceDetectionListener {


    /**
     * Intervals are recorded only when the previous one is more than 1000 ms old. The backlog
     * keeps the last ten of them, so it spans more than nine seconds of callbacks.
     */
    private static final String TAG = FaceRecognizer.class.getSimpleName();
    /** Whether face detection is currently running. */
    protected volatile boolean mFaceDetectionStarted = false;

    /** The record for recent face detections. */
    protected final Queue<Boolean> mFaceDetectionBacklog = new LinkedList<Boolean>();

    /** The time of the last recorded face detection interval. */
    private long mTimeLastFaceWasDetected;

    /** Minimum time in milliseconds between two recorded face detection intervals. */
    private static final int FACE_DETECTION_TEST_DELAY = 1000;

    private static final int FACE_DETECTION_KEEPALIVE_DURATION = 10;

    /**
     * Threshold on the fraction of recent intervals with a detected face at
     * which the keep-screen-on state is toggled.
     */
    private static final double FRACTION_OF_FD_INTERVALS_TO_KEEP_ALIVE = 0.5;

    /**
     * The face detection average from the previous detection interval, used in
     * order to determine state changes.
     */
    private double mPreviousFaceDetectionIntervalAverage = 0.0;

    private Provider mProvider;

    /**
    *
    * Provides the calling Activity.
    *
    */
    public interface Provider {
        public CameraModel getCameraDevice();
        public FaceView getFaceView();
        public boolean canStartFaceDetection();
        public void setFocusFaceView(FaceView fview);
        public int getDispOrientation();
        public Parameters getCameraParameters();
        public android.hardware.Camera.CameraInfo getCurrentCameraInfo();
        public void keepScreenOn(boolean screenOn);
    }

    public FaceRecognizer(Provider provider) {
        mProvider = provider;
    }

    /**
     * Strictly greater, so a callback exactly 1000 ms after the last record is skipped. The field
     * starts at 0, so the first callback always records.
     */
    protected boolean enoughTimeElapsed(long currentTime) {
        return currentTime - mTimeLastFaceWasDetected > FACE_DETECTION_TEST_DELAY;
    }

    @Override
    public void onFaceDetection(Face[] faces, Camera camera) {
        // Drops callbacks that arrive after stopFaceDetection. The flag is volatile so that a
        // write made on another thread is seen here.
        if(!mFaceDetectionStarted) {
            return;
        }
        FaceView faceView = mProvider.getFaceView();
        faceView.setFaces(faces);

        // Record at most one face detection interval per delay
        long currentTime = System.currentTimeMillis();
        if (enoughTimeElapsed(currentTime)) {
            mTimeLastFaceWasDetected = currentTime;

            // An empty face array records false. The timestamp above is updated whether or not a
            // face was seen.
            mFaceDetectionBacklog.add(faces.length > 0);
            // Keeps the backlog at no more than ten entries by dropping the oldest.
            if (mFaceDetectionBacklog.size() > FACE_DETECTION_KEEPALIVE_DURATION) {
                mFaceDetectionBacklog.remove();
            }

            // For example, five true entries out of ten give 0.5, which meets the threshold.
            double faceDetectionIntervalAverage = calculateAverageFaceDetectionStatus();
            // The provider is called only when the average crosses 0.5 between two records.
            // Staying on one side calls nothing. Since the previous average starts at 0.0, the
            // first record at or above 0.5 takes the first branch.
            if(faceDetectionIntervalAverage >= FRACTION_OF_FD_INTERVALS_TO_KEEP_ALIVE
               && mPreviousFaceDetectionIntervalAverage < FRACTION_OF_FD_INTERVALS_TO_KEEP_ALIVE){
                mProvider.keepScreenOn(false);
            } else if(faceDetectionIntervalAverage < FRACTION_OF_FD_INTERVALS_TO_KEEP_ALIVE
                    && mPreviousFaceDetectionIntervalAverage >= FRACTION_OF_FD_INTERVALS_TO_KEEP_ALIVE){
                mProvider.keepScreenOn(true);
            }

            //Don't want this value updated until after last state is recorded
            mPreviousFaceDetectionIntervalAverage = faceDetectionIntervalAverage;
        }
    }

    /**
     * Does nothing unless detection is supported and running. The listener is cleared before
     * stopping, so no further callbacks reach this object.
     */
    public void stopFaceDetection() {
        FaceView faceView = mProvider.getFaceView();
        CameraModel session = mProvider.getCameraDevice();
        if (session.isFaceDetectionSupported() && mFaceDetectionStarted) {
            mFaceDetectionStarted = false;
            session.setFaceDetectionListener(null);
            session.stopFaceDetection();
            if (faceView != null) faceView.clear();
        }
    }

    /**
     * With ignoreState true, detection restarts even while running. The old listener is cleared
     * first, so only one wrapper stays attached. The flag is set before registering, so early
     * callbacks are not dropped.
     */
    public void startFaceDetection(boolean ignoreState) {
        CameraModel session = mProvider.getCameraDevice();
        if ((session.isFaceDetectionSupported()) && (!mFaceDetectionStarted || ignoreState) && mProvider.canStartFaceDetection()) {
            mFaceDetectionStarted = true;
            initializeFaceDetection();
            session.setFaceDetectionListener(null);
            session.setFaceDetectionListener(new CameraCallbacks.FaceDetectionListenerWrapper(this));
            session.startFaceDetection();
        } else Log.w(TAG, "FaceRecognizer could not start face detection");
    }

    /**
     * This method prepares the {@link FaceView} to display face
     * rectangles according to the camera's display orientation and facing.
     */
    private void initializeFaceDetection() {
        FaceView fview = mProvider.getFaceView();
        fview.clear();
        fview.setVisibility(View.VISIBLE);
        fview.setDisplayOrientation(mProvider.getDispOrientation());
        CameraInfo info = mProvider.getCurrentCameraInfo();
        fview.setMirror(info.facing == CameraInfo.CAMERA_FACING_FRONT);
        fview.resume();
        mProvider.setFocusFaceView(fview);
    }

    /**
     * This method returns the fraction of recent face detection intervals
     * in which a face was detected.
     * @return The average of recent face detection statuses.
     */
    public double calculateAverageFaceDetectionStatus() {
        // An empty backlog returns 0 instead of dividing by zero.
        double count = 0;
        for(boolean didStateDetectFaces : mFaceDetectionBacklog){
            if(didStateDetectFaces){
                ++count;
            }
        }

        if(mFaceDetectionBacklog.size() > 0){
            count /= mFaceDetectionBacklog.size();
        }

        return count;
    }
}
