package com.amazon.camera;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.amazon.camera.activity.Mode;
import com.amazon.camera.common.R;
import com.amazon.camera.ui.RotateImageView;

/**
 * A button designed to be used for the on-screen shutter button
 * in the photo/video capture activities.
 */
public class ShutterButton extends RotateImageView implements View.OnTouchListener {
    /**
     * Read once when the class loads. A scroll that starts later than this after the down counts
     * as a hold.
     */
    private static final int LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();

    private final GestureDetector mGestureDetector;
    private int mCaptureAnimationDrawableId;
    private OnShutterButtonListener mListener;
    private boolean mIsEnabled = true;
    /**
     * While true, touch events are consumed unhandled. Cleared by every release.
     */
    private boolean mHwButtonPress = false;
    /**
     * Set on press and cleared on release. It lets release reach the listener even after
     * disabling, and triggers release on focus loss.
     */
    private boolean mIsCurrentlyPressed = false;
    /**
     * Down time of the key press, reused as the down time of the matching synthetic up.
     */
    private long mPressedTime = 0;
    /**
     * Set once a gesture ends by UP or by dragging out. The gesture's remaining events are ignored
     * until ACTION_UP or ACTION_CANCEL.
     */
    private boolean mIgnoreDrag = false;

    /**
     * A callback to be invoked when a ShutterButton's pressed state changes.
     */
    public interface OnShutterButtonListener {

        /**
         * Called when the shutter begins to be pressed
         */
        void onShutterButtonPressed();

        /**
         * Called when the shutter gets clicked
         *
         * @param hwButtonPush - indicates if pushed by a hardware button
         */
        void onShutterButtonClick(boolean hwButtonPush);

        /**
         * Called when the shutter gets held
         */
        void onShutterButtonHeld();

        /**
         * Called when the shutter is released
         *
         * This will get called when onShutterButtonHeld has been called and
         * the corresponding control has stopped.
         *
         * It will also get called when a regular click has occurred.
         */
        void onShutterButtonReleased();

    }

    public ShutterButton(Context context) {
        this(context, null);
    }

    public ShutterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        enableFilter(false);

        // In the layout editor there is no detector, so handleMotionEvent must not run there.
        if (isInEditMode()) {
            mGestureDetector = null;
            return;
        }

        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                setPressed(true);
                callShutterButtonPressed();

                // Return true so other event will be received.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Goes through performClick so the enabled check and click callback apply.
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                callShutterButtonHeld();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                    float distanceY) {
                // Each scroll event past the timeout calls held again. With a 500 ms timeout, a
                // move at 600 ms reports held, while one at 300 ms does not.
                long timeDifference = e2.getEventTime() - e1.getEventTime();

                if (timeDifference > LONG_PRESS_TIMEOUT) {
                    callShutterButtonHeld();
                    return true;
                }
                return false;
            }

        });
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Attached after inflation so buttons created from XML route touches through the gesture
        // handling.
        setOnTouchListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((event.getKeyCode() == KeyEvent.KEYCODE_SPACE)
                || (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                || (event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
            // Key auto-repeats are consumed without pressing again, so holding the key presses
            // once.
            if (event.getRepeatCount() == 0) {
                press();
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if ((event.getKeyCode() == KeyEvent.KEYCODE_SPACE)
                || (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                || (event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
            release();
            return true;
        }

        return false;
    }

    /**
     * On focus change, reset the pressed state absolutely.
     */
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Without this, a press that loses focus would never report a release.
        if (!gainFocus && mIsCurrentlyPressed) {
            // Button no longer being actively pressed, reset our state
            release();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // When the button is pressed by a hardware button, ignore touch event.
        if (getHwButtonPress()) {
            // A touch must not click or release a press the hardware button started.
            return true;
        }

        return handleMotionEvent(event);
    }

    protected boolean handleMotionEvent(MotionEvent event) {
        boolean handled = false;

        if (!mIgnoreDrag) {
            boolean isWithinButton = true;

            // Only check if within bounds for move events
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // getX/getY are view-local, so the bounds start at 0,0.
                Rect rect = new Rect(0, 0, getWidth(), getHeight());
                isWithinButton = rect.contains((int) event.getX(), (int) event.getY());
            }

            if (isWithinButton) {
                handled = mGestureDetector.onTouchEvent(event);
            } else {
                // Let the detector drop any pending long press for this gesture
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                mGestureDetector.onTouchEvent(cancel);
                cancel.recycle();
            }

            // Manually handle up events,
            // Or cancel if we are outside the bounds
            if ((event.getAction() == MotionEvent.ACTION_UP)
                    || (event.getAction() == MotionEvent.ACTION_CANCEL) || (!isWithinButton)) {
                setPressed(false);
                handled = true;
                // Simulate onShutterButtonRelease when cancelling outside the button
                callShutterButtonReleased();

                mIgnoreDrag = true;
            }
        }

        // Reset the drag
        if ((event.getAction() == MotionEvent.ACTION_UP)
                || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
            // Cleared after the check above, so the UP ending a drag-out is ignored but the next
            // gesture starts fresh.
            mIgnoreDrag = false;
        }

        return handled;
    }

    public void setOnShutterButtonListener(OnShutterButtonListener listener) {
        // Re-attached because setOnClickListener removes gesture handling.
        setOnTouchListener(this);
        this.mListener = listener;
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // A plain click listener turns off the press, held and release callbacks.
        setOnTouchListener(null);
        super.setOnClickListener(listener);
    }
    
    public void setCaptureAnimationDrawableId(int captureAnimationDrawableId) {
        mCaptureAnimationDrawableId = captureAnimationDrawableId;
    }

    /**
     * Call listener on shutter button pressed
     */
    protected void callShutterButtonPressed() {
        if (mIsEnabled && (mListener != null)) {
            mListener.onShutterButtonPressed();
        }

        // Always set state to pressed
        mIsCurrentlyPressed = true;
    }

    /**
     * Call listener on shutter button click
     */
    protected void callShutterButtonClicked() {
        if (mIsEnabled && (mListener != null)) {
            mListener.onShutterButtonClick(mHwButtonPress);
        }
    }

    /**
     * Call listener on shutter button held
     */
    protected void callShutterButtonHeld() {
        if (mIsEnabled && (mListener != null)) {
            mListener.onShutterButtonHeld();
        }
    }

    /**
     * Call listener on shutter button released
     */
    protected void callShutterButtonReleased() {
        // A press that began while enabled still reports its release after disabling, so listeners
        // see matched pairs.
        if ((this.mIsEnabled || this.mIsCurrentlyPressed) && (this.mListener != null)) {
            this.mListener.onShutterButtonReleased();
        }

        this.mIsCurrentlyPressed = false;

        // reset the hw button press flag
        setHwButtonPress(false);
    }

    public void setHwButtonPress(boolean hwButton) {
        mHwButtonPress = hwButton;
    }

    public boolean getHwButtonPress() {
        return mHwButtonPress;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Does not call super, so the view's own enabled state never changes. Only listener
        // callbacks and clicks are gated.
        this.mIsEnabled = enabled;
    }

    @Override
    public boolean performClick() {
        if (!mIsEnabled) {
            // Consumes the click without calling the listener or any click listener.
            return true;
        }

        boolean ret = super.performClick();
        callShutterButtonClicked();
        return ret;
    }

    /**
     * Only camera to video or panorama and back animate. Other pairs, or a null previous mode,
     * keep the current image.
     */
    public void animateModeChange(final Mode previousMode, Mode newMode) {
        if (previousMode != null) {
            AnimationDrawable nextImage = null;
            if (Mode.CAMERA.equals(previousMode)) {
                if (Mode.VIDEO.equals(newMode)) {
                    nextImage = (AnimationDrawable) getResources().getDrawable(
                            R.drawable.anim_shutter_open);
                }
                else if (Mode.PANORAMA.equals(newMode)) {
                    nextImage = (AnimationDrawable) getResources().getDrawable(
                            R.drawable.anim_shutter_open_pano);
                }
            } else if (Mode.VIDEO.equals(previousMode)) {
                if (Mode.CAMERA.equals(newMode)) {
                    nextImage = (AnimationDrawable) getResources().getDrawable(
                            R.drawable.anim_shutter_close);
                }
            } else if (Mode.PANORAMA.equals(previousMode)) {
                if (Mode.CAMERA.equals(newMode)) {
                    nextImage = (AnimationDrawable) getResources().getDrawable(
                            R.drawable.anim_shutter_close_pano);
                }
            }

            if (null != nextImage) {
                setImageDrawable(nextImage);
                nextImage.start();
            }
        }
    }

    public void animateModeExit(Mode newMode) {
        // NOOP
    }

    public void setImageResourceForIntentMode(Mode newMode) {
        setImageDrawable(getResources().getDrawable(Mode.VIDEO.equals(newMode) ? 
                R.drawable.btn_shutter_video : R.drawable.btn_shutter));
    }

    public void playShutterButtonAnimation() {
        // The id must name an animation drawable and be set through setCaptureAnimationDrawableId
        // first.
        AnimationDrawable resourceAnimation = (AnimationDrawable) getResources().getDrawable(
                mCaptureAnimationDrawableId);
        if (resourceAnimation != null) {
            setImageDrawable(resourceAnimation);
            resourceAnimation.start();
        }
    }

    /**
     * Press the shutter button.
     */
    public void press() {
        mPressedTime = android.os.SystemClock.uptimeMillis();
        // Synthetic down at 0,0; only move events are bounds-checked.
        MotionEvent e = MotionEvent.obtain(mPressedTime, mPressedTime,
                MotionEvent.ACTION_DOWN, 0, 0, 0 );
        handleMotionEvent(e);
    }

    public void release() {
        // Reuses the press's down time so the detector treats down and up as one gesture.
        MotionEvent e = MotionEvent.obtain(mPressedTime, android.os.SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, 0, 0, 0 );
        handleMotionEvent(e);
    }
}
