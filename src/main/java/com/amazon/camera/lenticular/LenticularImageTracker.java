package com.amazon.camera.lenticular;

import android.app.Activity;
import android.graphics.Bitmap;

import java.util.List;

/**
 * Abstract class to track images for lenticular image taking.
 */
public abstract class LenticularImageTracker {


    /**
     * Used to keep our bitmaps for animation
     */
    private List<Bitmap> mBitmaps;

    /**
     * Used to hold the view that we are going to animate.
     */
    private FadeImageView mView;

    /**
     * The image idx of the previously displayed image.
     */
    protected float prevIdx;

    /**
     * Whether the view is in portrait or not.
     */
    protected boolean mPortrait = true;

    /**
     * Gets fired when a motion event occurs.
     */
    private LenticularMotionCallback mLenticularMotionCallback;

    /**
     * A new instance of LenticularImageTracker
     */
    public LenticularImageTracker(FadeImageView imageView, List<Bitmap> images) {
        mView = imageView;
        mBitmaps = images;
        // The list must not be null. Tracking starts at the middle, so 5 images give prevIdx =
        // 2.5.
        prevIdx = mBitmaps.size() / 2f;
    }

    /**
     * Sets whether the view is in portrait orientation.
     */
    public void setIsPortrait(boolean isPortrait) {
        mPortrait = isPortrait;
    }

    /**
     * Triggers notification for the callback, if there is one.
     */
    private void triggerMotionEvent() {
        // The callback is optional. With none set, motion events are dropped.
        if (mLenticularMotionCallback != null) {
            mLenticularMotionCallback.onMotionEvent();
        }
    }

    /**
     * Sets the callback that is informed of motion events.
     */
    public void setLenticularMotionCallback(LenticularMotionCallback lenticularMotionCallback) {
        mLenticularMotionCallback = lenticularMotionCallback;
    }

    /**
     * Helper method for setting the current image.
     * @param t normalized position in the range 0 to 1
     */
    public void setImage(float t) {
        // With 5 images, t = 0.5 gives 2.5, so idx is 2. t = 1 gives 5, which is stepped back to
        // the last index, 4.
        float idxAsFloat = mBitmaps.size() * t;
        int idx = (int)idxAsFloat;
        if (idx == mBitmaps.size()) {
            idx--;
        }
        mView.setBitmap(mBitmaps.get(idx));
        /* if we changed half an image */
        if (Math.abs(idxAsFloat - prevIdx) > .5) {
            triggerMotionEvent();
        }

        // This stores the centre of the shown slot. The next event fires only once idxAsFloat
        // leaves [idx, idx + 1], that is, once another image is shown.
        prevIdx = idx + .5f;
    }

    /**
     * Set up for listening to events
     */
    public abstract void initialize(Activity activity);

    /**
     * Enable motion event listener.
     */
    public abstract void register();

    /**
     * Disable motion event listener.
     */
    public abstract void unregister();

    /**
     * Notified when there is a motion event (i.e. the image has swapped in any way).
     */
    public interface LenticularMotionCallback {

        /**
         * Called when a motion event occurs
         */
        void onMotionEvent();
    }

}
