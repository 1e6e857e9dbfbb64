/*
 * Stand-in for the device lenticular widget library (com.amazon.boombox.widget), which no registry
 * serves: an ImageView that shows one of its bitmaps (frames) at a time and tells its frame
 * listeners when the shown frame changes. A LenticularViewController picks the frame.
 */
package com.amazon.boombox.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class LenticularView extends ImageView {

    public interface FrameListener {
        void onFrameChange(int currentFrame);

        /** The view holds its frames and shows the first one. */
        void onReady();
    }

    private final List<Bitmap> mBitmaps = new ArrayList<Bitmap>();
    private final List<FrameListener> mFrameListeners = new ArrayList<FrameListener>();
    private int mCurrentFrame = -1;
    private int mOrientationOverride = Configuration.ORIENTATION_UNDEFINED;

    public LenticularView(final Context context) {
        super(context);
    }

    public LenticularView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /** Takes the frames (copied) and shows the first one. */
    public void setBitmaps(final List<Bitmap> bitmaps) {
        mBitmaps.clear();
        mBitmaps.addAll(bitmaps);
        mCurrentFrame = -1;
        if (!mBitmaps.isEmpty()) {
            mCurrentFrame = 0;
            setImageBitmap(mBitmaps.get(0));
            for (final FrameListener listener : new ArrayList<FrameListener>(mFrameListeners)) {
                listener.onReady();
            }
        } else {
            setImageBitmap(null);
        }
    }

    public int getFrameCount() {
        return mBitmaps.size();
    }

    public int getCurrentFrame() {
        return mCurrentFrame;
    }

    /** Shows the frame (clamped to the frames held) and tells the listeners if it changed. */
    public void setFrame(final int frame) {
        if (mBitmaps.isEmpty()) {
            return;
        }
        final int clamped = Math.max(0, Math.min(frame, mBitmaps.size() - 1));
        if (clamped == mCurrentFrame) {
            return;
        }
        mCurrentFrame = clamped;
        setImageBitmap(mBitmaps.get(clamped));
        // A copy, since listeners may remove themselves when called.
        for (final FrameListener listener : new ArrayList<FrameListener>(mFrameListeners)) {
            listener.onFrameChange(clamped);
        }
    }

    public void addFrameListener(final FrameListener listener) {
        if (!mFrameListeners.contains(listener)) {
            mFrameListeners.add(listener);
        }
    }

    public void removeFrameListener(final FrameListener listener) {
        mFrameListeners.remove(listener);
    }

    /**
     * The orientation (Configuration.ORIENTATION_PORTRAIT or _LANDSCAPE) that motion is tracked
     * in, in place of the screen's.
     */
    public void setOrientationOverride(final int orientation) {
        mOrientationOverride = orientation;
    }

    /** The orientation override, or the screen's orientation when none was set. */
    public int getTrackingOrientation() {
        return mOrientationOverride != Configuration.ORIENTATION_UNDEFINED
                ? mOrientationOverride : getResources().getConfiguration().orientation;
    }

    /** The matrix is used to draw the frames. */
    @Override
    public void setImageMatrix(final Matrix matrix) {
        setScaleType(ScaleType.MATRIX);
        super.setImageMatrix(matrix);
    }
}
