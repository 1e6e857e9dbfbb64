/*
 * Shows a burst counter that appears with the first burst image of a capture and then displays
 * each count passed in. Both image callbacks ignore the image and only feed the count; starting or
 * ending a burst hides the counter again after the superclass handles the event.
 */
package com.amazon.camera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import com.amazon.camera.common.R;

public class PremiumCounterBurstAdornment extends AbstractBurstAdornment {
    public PremiumCounterBurstAdornment(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBurstImageAvailable(final byte[] data, final int burstCount) {
        incrementBurstCount(burstCount);
    }

    @Override
    public void onBurstImageAvailable(final Bitmap imgBitmap, final int burstCount) {
        incrementBurstCount(burstCount);
    }

    private void incrementBurstCount(final int burstCount) {
        if (super.isCounting()) {
            // Visibility marks the first image of a burst, so the announcement is made once per
            // burst; the reset hides the view so the next burst announces again.
            if (getVisibility() != View.VISIBLE) {
                setVisibility(View.VISIBLE);
                mBurstCounter.setVisibility(View.VISIBLE);
                announceForAccessibility(getResources().getString(
                        R.string.accessibility_burst_started));
            }

            // Shows the count received rather than a local tally, so values appear exactly as
            // given.
            mBurstCounter.setText(Integer.toString(burstCount));
        }
    }

    @Override
    public void onBurstCaptureInitiated() {
        super.onBurstCaptureInitiated();
        resetAdornerState();
    }

    @Override
    public void onBurstCaptureEnded(final int orientation) {
        super.onBurstCaptureEnded(orientation);
        resetAdornerState();
    }

    private void resetAdornerState() {
        mBurstCounter.setVisibility(View.GONE);
        setVisibility(View.GONE);
    }
}
