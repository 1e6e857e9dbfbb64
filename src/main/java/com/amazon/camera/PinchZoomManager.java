package com.amazon.camera;

import android.view.ScaleGestureDetector;

/**
 * <p>
 * Translates {@link ScaleGestureDetector} pinch gestures into zoom index changes.
 * </p>
 */
public class PinchZoomManager implements FragmentBase.ZoomManager {
    private static final String TAG = "PinchZoomManager";
    private float mMaxCircle;
    private float mMinCircle;
    private float mCircleSize = Float.NaN;
    private int mCircleZoom;
    protected int mCurrentZoom;
    protected OnZoomChangedListener mListener;
    protected int mZoomMax;
    protected int mZoomMin;

    public PinchZoomManager(float min_tisk_zoom, int w, int h) {
        mMinCircle = min_tisk_zoom;
        mMaxCircle = Math.min(w, h);
        // Half of what the shorter side leaves after the minimum: w=1080, h=1920, min=100 gives
        // (1080-100)/2 = 490.
        mMaxCircle = (mMaxCircle - mMinCircle)/2;
    }

    /**
     * Interface which provides callbacks for touch state changes.
     */
    public interface OnZoomChangedListener {
        /**
         * Zoom value has changed.
         */
        void onZoomValueChanged(int newZoom);

        /**
         * Start of zoom interaction.
         */
        void onZoomStart();

        /**
         * End of zoom interaction.
         */
        void onZoomEnd();

        /**
         * Called when the zoom interaction should be turned off.
         */
        void onRelease();
    }

    /**
     * Sets the listener to be notified about zoom changes.
     *
     * @param listener
     *            The zoom listener
     */
    public void setOnZoomChangeListener(OnZoomChangedListener listener) {
        mListener = listener;
    }

    /**
     * Set the zoom index range.
     */
    public void setZoomIndexRange(int min, int max) {
        mZoomMax = max;
        mZoomMin = min;
        mCircleSize = Float.NaN;
    }

    /**
     * Goes immediately to a given zoom index.
     */
    public void setZoom(int index) {
        mCurrentZoom = index;
    }

    @Override
    public void onRelease() {
        if (mListener != null) {
            mListener.onRelease();
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float sf = detector.getScaleFactor();
        // Maps the zoom index linearly onto the circle range, so setZoomIndexRange must first set
        // max different from min. Example: circle 100..490, index 0..10, current 5 gives 100 +
        // 5*390/10 = 295.
        float prevCircle = mMinCircle + (mCurrentZoom * (mMaxCircle - mMinCircle) / (mZoomMax - mZoomMin));
        if (mCircleZoom == mCurrentZoom && !Float.isNaN(mCircleSize)) {
            prevCircle = mCircleSize;
        }
        float newCircle = prevCircle;

        // Squaring the factor amplifies the gesture: 1.1 becomes 1.21, so 295 grows to about 357
        // before clamping.
        newCircle = newCircle * sf * sf;
        newCircle = Math.max(mMinCircle, newCircle);
        newCircle = Math.min(mMaxCircle, newCircle);
        // No callback and no index change when the clamped size is unchanged, as at either limit,
        // or when no listener is set.
        if (mListener != null && newCircle != prevCircle) {
            // Truncates toward zero: 357 maps to (int)(257*10/390) = 6.
            int newZoom = mZoomMin + (int) ((newCircle - mMinCircle) * (mZoomMax - mZoomMin) / (mMaxCircle - mMinCircle));
            mListener.onZoomValueChanged(newZoom);
            this.mCurrentZoom = newZoom;
            mCircleSize = newCircle;
            mCircleZoom = newZoom;
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        if (mListener != null) {
            mListener.onZoomStart();
        }
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        if (mListener != null) {
            mListener.onZoomEnd();
        }
    }
}
