package com.amazon.camera.zoom;

import android.view.ScaleGestureDetector;

/**
 * Maps the change in finger span during a pinch onto a zoom index in [mZoomMin, mZoomMax], and
 * reports only whole-index changes.
 */
public class PinchZoomManager implements ZoomManager {

    /**
     * Starting value for mLastReportedZoom, so the first whole index reached gets reported.
     */
    private static final int NO_ZOOM_REPORTED = -1;
    // Note: Make sure access to this guy is synchronized.
    protected volatile boolean mShouldZoom = true;
    protected float mCurrentZoom = -1; // Set later with a call to setZoom

    protected ZoomManager.OnZoomChangedListener mListener;
    protected int mZoomMin;
    protected int mZoomMax;
    private float mMinSpan;
    private float mMaxSpan;
    protected int mLastReportedZoom = NO_ZOOM_REPORTED;

    public PinchZoomManager(float min_zoom) {
        // min and max span are ways of relating the difference in fingers
        // spanning as a way to map relative zoom.
        mMinSpan = min_zoom;

    }
    @Override
    public void setZoomAreaBounds(int width, int height) {
        if (width <= 0 || height <= 0)
            throw new IllegalArgumentException("Zoom area cannot be set with a dimension <= 0: " + width + "," + height);
        // onScale divides by mMaxSpan - mMinSpan. With bounds 1080x1920 and a min span of 100,
        // mMaxSpan is 980 and the divisor is 880. Over a 0..30 index range, a 44 px spread then
        // adds 30*44/880 = 1.5.
        mMaxSpan = Math.min(width, height) - mMinSpan;

    }

    @Override
    public void setOnZoomChangeListener(ZoomManager.OnZoomChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void setZoomIndexRange(int zoomMinIndex, int zoomMaxIndex) {
        mZoomMax = zoomMaxIndex;
        mZoomMin = zoomMinIndex;
    }

    // This is used to set the current zoom level.
    @Override
    public void setZoom(int index) {
        mCurrentZoom = index;
        mLastReportedZoom = index;
    }

    // Call this to disable/enable zoom.
    @Override
    public void toggleZoom(boolean shouldZoom) {
        mShouldZoom = shouldZoom;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (supportsUserZoom()) {
            float deltaDistance = detector.getCurrentSpan() - detector.getPreviousSpan();

            // Lets drive off our span difference and the number of steps we have.
            // Slope =  (mZoomMax - mZoomMin)/(mMaxSpan - mMinSpan);
            // slope of our zoom index/finger distance function.

            float delta = ((mZoomMax - mZoomMin)*deltaDistance)/(mMaxSpan - mMinSpan);

            // Kept as a float so small span changes add up instead of being lost to truncation.
            mCurrentZoom += delta;
            mCurrentZoom = Math.max(mZoomMin, Math.min(mCurrentZoom, mZoomMax));
            int rounded = (int)mCurrentZoom;
            // Only whole-index changes reach the listener, so many small scale events produce one
            // callback.
            if (mListener != null && rounded != mLastReportedZoom) {
                mListener.onZoomValueChanged(rounded);
                mLastReportedZoom = rounded;
            }
        }
        // Returning true marks each event as handled, so the detector's previous span becomes this
        // event's span and no movement is counted twice.
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        if (supportsUserZoom() && mListener != null) {
            mListener.onZoomStart(true);
        }
        // Always true, so the gesture is tracked even while zoom is unsupported; onScale then
        // ignores it.
        return true; // This is whether to actually respond to the scale event.
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        if (supportsUserZoom() && mListener != null) {
            mListener.onZoomEnd();
        }
    }

    /**
     * False for a single-index range, which also keeps the subclass step division from dividing by
     * zero.
     */
    protected boolean supportsUserZoom() {
        // Basically, some configurations might not allow for zooming or dynamic lengths.
        // For those instances, we can signal to disallow zooming.
        return mZoomMin != mZoomMax && mShouldZoom;
    }
}
