/*
 * Recording timer that recolors its time text when the recording crosses the time-limit threshold.
 * When the limit is reached it plays a flash animation rather than hiding. show() clears that
 * animation before making the view visible.
 */
package com.amazon.camera.freetime;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.amazon.camera.ui.FlashAnimationHandler;
import com.amazon.camera.ui.StandardVideoRecordingTimer;

public class FreetimeVideoRecordingTimer extends StandardVideoRecordingTimer {

    /**
     * A single handler bound to this view, so show() stops the same animation that
     * hideWhenLimitReached() started.
     */
    private final FlashAnimationHandler mFlashAnimationHandler = new FlashAnimationHandler(this);

    @Override
    protected void setAboveTimeLimitThresholdUI() {
        setTimeTextCountDownColor();
    }

    @Override
    protected void setBelowTimeLimitThresholdUI() {
        setTimeTextCountUpColor();
    }

    public FreetimeVideoRecordingTimer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void hideWhenLimitReached() {
        // The view is not hidden here; only the flash plays until show() clears it.
        mFlashAnimationHandler.playAnimation();
    }

    @Override
    public void show() {
        mFlashAnimationHandler.clearAnimation();
        setVisibility(View.VISIBLE);
    }
}
