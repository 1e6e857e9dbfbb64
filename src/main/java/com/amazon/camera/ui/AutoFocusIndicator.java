/*
 * Draws the autofocus ring over the camera UI and steps it through an idle, focusing, finishing
 * cycle. showStart moves from idle to focusing and plays the start animations. showSuccess,
 * showFail and the delayed metering success end a focusing cycle: they pick a success, error or
 * held drawable and announce the result for accessibility. The Disappear runnable hides the ring
 * and returns it to idle. Animations and drawables come from styled XML attributes, and
 * setFocusRegion places and sizes the ring through layout margins.
 */
package com.amazon.camera.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.amazon.camera.common.R;

/**
 * The Autofocus indicator view which draws the autofocus animation on top of
 * the Camera UI.
 */
public class AutoFocusIndicator extends RotateLayout implements FocusIndicator {
    /**
     * showStart and showEnd check the state before acting, so repeated or out-of-order calls are
     * ignored rather than restarting animations.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_FOCUSING = 1;
    private static final int STATE_FINISHING = 2;
    // Current focus region; empty when the focus ring is reset.
    private Rect mFocusRectangle = new Rect();

    protected ImageView mAnimatedImage;
    /**
     * This starts at 0, which is STATE_IDLE, so a new indicator accepts showStart immediately.
     */
    private int mState;

    /**
     * clear and the held animation's end run this directly, while a timed-out end posts it with a
     * delay.
     */
    private Runnable mDisappear = new Disappear();
    // Shared so clear() can cancel a pending metering success.
    private final Runnable mMeteringSuccess = new Runnable() {
        @Override
        public void run() {
            showSuccess(false);
        }
    };
    /**
     * This is the delay in milliseconds between the end animation finishing and the ring hiding.
     */
    private final int mDisappearTimeout;
    // False when no held focus animation is configured, otherwise true.
    protected final boolean mFocusHeldAnimationLoaded;

    protected Drawable mStaticDrawable;
    /**
     * Each drawable stays null unless its attribute is set, in which case that state shows no
     * background image.
     */
    protected Drawable mSearchingDrawable;
    protected Drawable mSuccessDrawable;
    protected Drawable mErrorDrawable;
    protected Drawable mHeldDrawable;

    /**
     * The image animations run on mAnimatedImage and the indicator animations on this whole
     * layout, so each start or end plays one of each together.
     */
    protected final Animation mFocusStartingImageAnimation;
    protected final Animation mFocusEndedImageAnimation;
    protected final Animation mFocusStartingIndicatorAnimation;
    protected final Animation mFocusEndedIndicatorAnimation;
    protected final Animation mFocusHeldIndicatorAnimation;

    /**
     * This is true when announceForAccessibility event should be fired.
     */
    private volatile boolean mShouldAnnounceForAccessibility;

    public AutoFocusIndicator(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mDisappearTimeout = getResources().getInteger(R.integer.focus_indicator_disappear_timeout);

        // Load attributes
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoFocusIndicator);

        // Default values
        int focusStartImageResourceId = R.anim.empty_animation;
        int focusEndImageResourceId = R.anim.empty_animation;
        int focusStartIndicatorResourceId = R.anim.empty_animation;
        int focusEndIndicatorResourceId = R.anim.empty_animation;
        int focusHeldIndicatorResourceId = R.anim.empty_animation;

        // Only attributes present in XML are visited, so absent ones keep the empty-animation
        // default.
        final int indexCount = a.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            final int attr = a.getIndex(i);
            switch (attr) {
                case R.styleable.AutoFocusIndicator_startFocusRotateAnimation:
                    focusStartImageResourceId = a.getResourceId(attr, R.anim.empty_animation);
                    break;
                case R.styleable.AutoFocusIndicator_endFocusRotateAnimation:
                    focusEndImageResourceId = a.getResourceId(attr, R.anim.empty_animation);
                    break;
                case R.styleable.AutoFocusIndicator_startFocusScaleAnimation:
                    focusStartIndicatorResourceId = a.getResourceId(attr, R.anim.empty_animation);
                    break;
                case R.styleable.AutoFocusIndicator_endFocusScaleAnimation:
                    focusEndIndicatorResourceId = a.getResourceId(attr, R.anim.empty_animation);
                    break;
                case R.styleable.AutoFocusIndicator_heldFocusScaleAnimation:
                    focusHeldIndicatorResourceId = a.getResourceId(attr, R.anim.empty_animation);
                    break;
                case R.styleable.AutoFocusIndicator_focusSearching:
                    mSearchingDrawable = a.getDrawable(attr);
                    break;
                case R.styleable.AutoFocusIndicator_focusSuccess:
                    mSuccessDrawable = a.getDrawable(attr);
                    break;
                case R.styleable.AutoFocusIndicator_focusError:
                    mErrorDrawable = a.getDrawable(attr);
                    break;
                case R.styleable.AutoFocusIndicator_focusHeld:
                    mHeldDrawable = a.getDrawable(attr);
                    break;
            }
        }
        // Everything needed has been copied out by this point; the TypedArray must not be used
        // after recycle.
        a.recycle();

        // Create animation objects
        mFocusStartingImageAnimation = AnimationUtils.loadAnimation(context,
                focusStartImageResourceId);
        mFocusEndedImageAnimation = AnimationUtils
                .loadAnimation(context, focusEndImageResourceId);
        mFocusStartingIndicatorAnimation = AnimationUtils.loadAnimation(context,
                focusStartIndicatorResourceId);
        mFocusEndedIndicatorAnimation = AnimationUtils.loadAnimation(context,
                focusEndIndicatorResourceId);
        mFocusHeldIndicatorAnimation = AnimationUtils.loadAnimation(context,
                focusHeldIndicatorResourceId);
        // Comparing resource ids detects whether a held animation was supplied. For example,
        // without heldFocusScaleAnimation the id stays empty_animation, and showHeld just clears
        // the ring.
        mFocusHeldAnimationLoaded = (R.anim.empty_animation != focusHeldIndicatorResourceId);
        mShouldAnnounceForAccessibility = true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views exist only after inflation, and every show and clear method dereferences
        // mAnimatedImage, so none may run before this.
        mAnimatedImage = (ImageView) findViewById(R.id.autofocus_image);
    }

    @Override
    public void showStart() {
        // A ring that is already focusing or finishing ignores this call; it must reach idle
        // through Disappear before a new cycle can start.
        if (mState == STATE_IDLE) {
            mState = STATE_FOCUSING;
            mAnimatedImage.setBackground(mSearchingDrawable);
            mChild.setVisibility(View.VISIBLE);
            // Clearing both views first cancels any animation still attached, such as a held
            // animation, so the start animations begin from their first frame.
            mAnimatedImage.clearAnimation();
            clearAnimation();

            mAnimatedImage.startAnimation(mFocusStartingImageAnimation);
            startAnimation(mFocusStartingIndicatorAnimation);
        }
    }

    @Override
    public void showMetering() {
        // If the ring was not idle, showStart does nothing, but the delayed success below is still
        // posted and can end an already focusing cycle.
        showStart();
        // Metering has no focus result. Success is shown after the start animation's duration and
        // only takes effect if the state is still FOCUSING. clear() removes this runnable.
        postDelayed(mMeteringSuccess, mFocusStartingIndicatorAnimation.getDuration());
    }

    @Override
    public void showSuccess(final boolean timeout) {
        // A plain success is never a lock, so it always takes the success drawable and
        // end-animation path.
        showSuccess(timeout, false);
    }

    @Override
    public void showSuccess(final boolean timeout, final boolean isLocking) {
        showEnd(timeout, isLocking, true);
    }

    @Override
    public void showFail(final boolean timeout) {
        // Failure forces isLocking to false, so it never shows the held drawable.
        showEnd(timeout, false, false);
    }

    private void showEnd(final boolean timeout, final boolean isLocking, final boolean success) {
        // Only a focusing ring can finish; a second result, or a result while idle or finishing,
        // is dropped.
        if (mState == STATE_FOCUSING) {
            mState = STATE_FINISHING;
            mChild.setVisibility(View.VISIBLE);
            // Announce accessibility message depending on focus acquired or
            // not.
            if (mShouldAnnounceForAccessibility) {
                if (success && isLocking) {
                    mChild.announceForAccessibility(getResources().getString(
                            R.string.accessibility_lock_focus_done));
                } else if (success) {
                    mChild.announceForAccessibility(getResources().getString(
                            R.string.accessibility_focus_done));
                } else {
                    mChild.announceForAccessibility(getResources().getString(
                            R.string.accessibility_focus_failed));
                }
            }

            // A locking success with a held animation configured swaps straight to the held
            // drawable, with no end animations and no scheduled disappear. The ring stays
            // FINISHING until showHeld or clear hides it.
            if (isLocking && mFocusHeldAnimationLoaded) {
                mAnimatedImage.setBackground(mHeldDrawable);
            } else {
                final Drawable drawable = success ? mSuccessDrawable : mErrorDrawable;
                // A new listener replaces the previous one on each end, so only this call's
                // drawable and timeout flag apply when the animation finishes.
                mFocusEndedImageAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(final Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(final Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(final Animation animation) {
                        // The result drawable appears only after the end animation completes. With
                        // timeout set, the ring hides mDisappearTimeout ms later; for example, a
                        // timeout of 800 hides it 800 ms after the animation ends. Without timeout
                        // it stays until clear runs.
                        mAnimatedImage.setBackground(drawable);
                        // Only disappears when auto focus ends.
                        if (timeout) {
                            // Keep the focus indicator for some time.
                            postDelayed(mDisappear, mDisappearTimeout);
                        }
                    }
                });
                // Clearing here cancels start animations still running, so the end animations take
                // over at once.
                mAnimatedImage.clearAnimation();
                clearAnimation();

                mAnimatedImage.startAnimation(mFocusEndedImageAnimation);
                startAnimation(mFocusEndedIndicatorAnimation);
            }
        }
    }

    @Override
    public void showHeld() {
        // Without a held animation there is nothing to play, so the ring is hidden and reset to
        // idle right away.
        if (!mFocusHeldAnimationLoaded) {
            clear();
        } else {
            // The ring hides and returns to idle only once the held animation has played through.
            // This path does not check mState.
            mFocusHeldIndicatorAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(final Animation animation) {
                }

                @Override
                public void onAnimationRepeat(final Animation animation) {
                }

                @Override
                public void onAnimationEnd(final Animation animation) {
                    mDisappear.run();
                }
            });
            // Only the image is animated here; the layout-level animation is left as it is.
            mAnimatedImage.clearAnimation();
            mAnimatedImage.startAnimation(mFocusHeldIndicatorAnimation);
        }
    }

    @Override
    public void clear() {
        // Cancel any pending transitions.
        clearAnimation();
        mAnimatedImage.clearAnimation();
        // Remove the base view of the autofocus indicator.
        removeCallbacks(mDisappear);
        // Removing both pending runnables keeps a stale metering success from ending a later cycle
        // that starts before its delay elapses.
        removeCallbacks(mMeteringSuccess);
        // This runs synchronously so the ring is hidden and idle as soon as clear returns.
        mDisappear.run();

        // Set the view back to its initial scale.
        setScaleX(1.0f);
        setScaleY(1.0f);
    }

    @Override
    public void setFocusRegion(final int x, final int y, final int width, final int height) {
        // For example, x=100, y=200, width=50 and height=50 give Rect(100, 200, 150, 250).
        mFocusRectangle = new Rect(x, y, x + width, y + height);
        // Set the base view of the autofocus indicator to the focus region.
        final MarginLayoutParams p = (MarginLayoutParams) getLayoutParams();
        // Margins place this layout's top-left corner at (x, y). The parent's layout params must
        // be MarginLayoutParams, or this cast throws.
        p.setMargins(x, y, 0, 0);
        final ViewGroup.LayoutParams layout = mChild.getLayoutParams();
        // The child ring is sized here, not this layout.
        layout.width = width;
        layout.height = height;
        requestLayout();
    }

    @Override
    public void resetFocusRegion(final int resetX, final int resetY, final int imageSize) {
        // Margins put the ring's center on the reset point. For example, resetX=300, resetY=400
        // and imageSize=80 give margins of 260 and 360.
        final MarginLayoutParams p = (MarginLayoutParams) getLayoutParams();
        // Center the focus ring on the given reset point.
        p.setMargins(resetX - (imageSize / 2), resetY - (imageSize / 2), 0, 0);
        // Remove the focus ring.
        clear();
        // Reset the focus rectangle.
        mFocusRectangle = new Rect();
    }

    @Override
    public Rect getFocusRegion() {
        // A copy is returned so callers cannot change the stored region.
        return new Rect(mFocusRectangle);
    }

    @Override
    public void setShouldAnnounceForAccessibility(final boolean enable) {
        // The field is volatile so a change made from another thread is seen by the next showEnd.
        mShouldAnnounceForAccessibility = enable;
    }

    private class Disappear implements Runnable {
        @Override
        public void run() {
            // This does not cancel running animations; clear does that before calling it.
            mAnimatedImage.setBackground(null);
            mChild.setVisibility(View.GONE);
            mState = STATE_IDLE;
        }
    }
}
