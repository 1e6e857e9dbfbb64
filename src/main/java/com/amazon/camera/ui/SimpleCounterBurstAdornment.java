package com.amazon.camera.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.amazon.camera.common.R;

/**
 * Displays number of images captured during burst capture
 */
public class SimpleCounterBurstAdornment extends AbstractBurstAdornment {

    /** Alpha of drawable */
    private static final int BACKGROUND_ALPHA = 204;

    /** Exit animation duration in ms */
    private static final long EXIT_DURATION = 1000L;

    /** Property name used to animate the adorner location */
    private static final String ANIMATE_PROPERTY_ADORNER_LOC = "adornerLoc";

    /** Property name used to animate x scale */
    private static final String ANIMATE_PROPERTY_SCALEX = "scaleX";

    /** Property name used to animate y scale */
    private static final String ANIMATE_PROPERTY_SCALEY = "scaleY";

    /** Animation that gets performed when adorner is sent to the tray */
    private ObjectAnimator mExitAnimation;

    /** Animation used to reduce the scale while adorner flies to the tray. */
    private ObjectAnimator mScaleXAnimation;

    /** Animation used to reduce the scale while adorner flies to the tray. */
    private ObjectAnimator mScaleYAnimation;

    /** Animation used to restore the scale back to 1 */
    private ObjectAnimator mScaleXResetAnimation;

    /** Animation used to restore the scale back to 1. */
    private ObjectAnimator mScaleYResetAnimation;

    /** Contains the animations that should be performed when adorner exits. */
    private AnimatorSet mExitAnimationSet;

    /** Contains the animations that should be performed to reset the scale back to 1. */
    private AnimatorSet mResetExitAnimationSet;

    /**
     * When burst is complete it is announced by this adorner. This boolean
     * ensures that the announcement only happens once by the adorner when
     * it first becomes visible to the user.
     */
    private volatile boolean mShouldAnnounceCompletion = false;

    /** Animation when burst first starts */
    private final Animation mEnterAnimation;

    /** Fade animation for when adorner arrives at tray. */
    private final Animation mFadeAnimation;

    /** Control panel view, brought to the front when the adorner appears */
    private View mControlBar;

    public SimpleCounterBurstAdornment(Context context, AttributeSet attrs) {
        super(context, attrs);

        mEnterAnimation = AnimationUtils.loadAnimation(context, R.anim.burst_adorner_enter);

        mFadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out);

        // Drawn at alpha 204 of 255, about 80% opaque.
        Drawable background = context.getResources().getDrawable(R.drawable.burstbox_camera_amazon);

        // Set background alpha
        background.setAlpha(BACKGROUND_ALPHA);

        // Set background
        mBurstCounter.setBackground(background);

        // Built once here, unlike the exit set, which depends on positions known only when capture
        // ends.
        initializeScaleResetAnimation();
    }

    /** {@inheritDoc} */
    @Override
    public void onBurstImageAvailable(final byte[] data, final int imageNum) {
        incrementBurstCount(imageNum);
    }

    /** {@inheritDoc} */
    @Override
    public void onBurstImageAvailable(final Bitmap bitmap, final int imageNum) {
        incrementBurstCount(imageNum);
    }

    /** Updates the displayed count of images captured */
    public void incrementBurstCount(int imageNum) {
        // Shows imageNum as passed in; it is not added to a running count.
        mBurstCounter.setText(Integer.toString(imageNum));
        // The enter sequence runs only while hidden; later images in the same burst only update
        // the text.
        if (getVisibility() != VISIBLE) {
            initializeControlBarIfNeeded();

            // Bring the control bar to the front
            mControlBar.bringToFront();

            // This is needed in order to trigger draw order change
            ((ViewGroup) getParent()).invalidate();

            // Start enter animation
            setVisibility(VISIBLE);
            mAdornmentLayout.setVisibility(VISIBLE);
            startAnimation(mEnterAnimation);

            // Announce burst start for accessibility
            announceForAccessibility(getResources().getString(R.string.accessibility_burst_started));

            // We should announce completion once the adorner is first made visible to the user
            mShouldAnnounceCompletion = true;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onBurstCaptureInitiated() {
        // A new capture hides the adorner and resets every animated property.
        super.onBurstCaptureInitiated();

        // Hide the adorner when capture starts.
        setVisibility(GONE);

        // Reset the animations back to initial values.
        clearAnimations();
        // Clears any offset left by an exit path that did not finish its fade.
        setTranslationX(0f);
        setTranslationY(0f);
        // Zero-duration animators put the scale back to 1 at once, so the next exit starts from
        // full size.
        mResetExitAnimationSet.start();
    }

    /** {@inheritDoc} */
    @Override
    public void onBurstCaptureEnded(final int orientation) {
        super.onBurstCaptureEnded(orientation);

        // Rebuilt at every capture end from the current on-screen positions, so the path follows
        // the layout at that moment.
        initializeExitAnimation(orientation);

        // Bring the adorner to the front
        bringToFront();

        // This is needed in order to trigger draw order change
        ((ViewGroup) getParent()).invalidate();

        // Start the adorner exiting animation
        mExitAnimationSet.start();
    }

    /**
     * Sets the current location for the adorner animation.
     *
     * @param newLoc The location of the animated adorner along the PathEvaluator.
     */
    public void setAdornerLoc(final PathPoint newLoc) {
        // ObjectAnimator reaches this setter by reflection from the property name "adornerLoc", so
        // renaming it breaks the exit path animation.
        setTranslationX(newLoc.mX);
        setTranslationY(newLoc.mY);
    }

    /**
     * Initializes the scale reset animation, which set the scale back to 1 after adorner flies into
     * the tray.
     */
    private void initializeScaleResetAnimation() {
        // "scaleX" and "scaleY" drive the view's own setScaleX and setScaleY.
        mScaleXResetAnimation = ObjectAnimator.ofFloat(this, ANIMATE_PROPERTY_SCALEX,
                new float[] {1.0f});
        mScaleYResetAnimation = ObjectAnimator.ofFloat(this, ANIMATE_PROPERTY_SCALEY,
                new float[] {1.0f});

        mResetExitAnimationSet = new AnimatorSet();
        mResetExitAnimationSet.play(mScaleXResetAnimation).with(mScaleYResetAnimation);

        // Set the duration to be instant, so the change takes place nearly instantly.
        mScaleXResetAnimation.setDuration(0L);
        mScaleYResetAnimation.setDuration(0L);
    }

    /**
     * Initializes the mControlBar view if it isn't already found.
     */
    private void initializeControlBarIfNeeded() {
        // Looked up once and cached. The parent must contain a control_panel view.
        if (mControlBar == null) {
            ViewGroup parent = (ViewGroup) getParent();

            // Store the control bar view.
            mControlBar = parent.findViewById(R.id.control_panel);
        }
    }

    /**
     * Determines if the orientation indicates capture in landscape or portrait. The boolean value
     * invert_burst_animation_is_landscape_logic dictates which orientations are treated as
     * landscape.
     *
     * @param orientation The orientation captured with.
     * @return {@code true} if the orientation of the image was landscape. {@code false} otherwise.
     */
    private boolean isLandscape(final int orientation) {
        boolean isLandscape = false;

        // With the flag false, 0 and 270 count as landscape; with it true, 90 and 180 do. Any
        // other value, such as 45, is never landscape.
        if (getResources().getBoolean(R.bool.invert_burst_animation_is_landscape_logic)) {
            if (orientation == 90 || orientation == 180) {
                isLandscape = true;
            }
        } else if (orientation == 0 || orientation == 270) {
            isLandscape = true;
        }

        return isLandscape;
    }

    /**
     * Builds the animations that move the adorner to the thumbnail and scale it down.
     *
     * @param orientation The orientation captured with.
     */
    protected void initializeExitAnimation(final int orientation) {
        final ViewGroup parent = (ViewGroup) getParent();

        initializeControlBarIfNeeded();

        // Collect the various views needed for the exit animation
        final View thumbnailButton = parent.findViewById(R.id.thumbnail);
        // getLocationOnScreen fills {x, y}.
        final int[] thumbnailStart = new int[2];
        thumbnailButton.getLocationOnScreen(thumbnailStart);

        final int[] burstCounterLoc = new int[2];
        this.getLocationOnScreen(burstCounterLoc);

        int newWidth = thumbnailButton.getWidth();
        int newHeight = thumbnailButton.getHeight();

        // Create a path for the ObjectAnimator to follow to animate to the thumbnail button
        AnimatorPath path = new AnimatorPath();
        // Path points are translations from the resting spot. The end point is the thumbnail
        // offset less half the size difference, which centres the adorner on the thumbnail: a
        // 200-wide adorner over a 100-wide thumbnail ends 50 px left of the thumbnail's left edge.
        path.moveTo(0, 0);

        // Calculate a curve and end point to follow depending on orientation
        if (isLandscape(orientation)) {
            // Curve from the current position towards the thumbnail
            path.curveTo(-100, -10, thumbnailStart[0] - burstCounterLoc[0] - 100, thumbnailStart[1]
                    - burstCounterLoc[1] + 20, thumbnailStart[0] - burstCounterLoc[0]
                    - (this.getWidth() - newWidth) / 2, thumbnailStart[1] - burstCounterLoc[1]
                    - (this.getHeight() - newHeight) / 2);
        } else {
            // Curve from the current position using the mirrored offsets
            path.curveTo(-100, -10, burstCounterLoc[0] - thumbnailStart[0] - 100,
                    burstCounterLoc[1] - thumbnailStart[1] + 20, burstCounterLoc[0]
                            - thumbnailStart[0] + (this.getWidth() - newWidth) / 2, burstCounterLoc[1]
                            - thumbnailStart[1] + (this.getHeight() - newHeight) / 2);
        }

        mExitAnimation = ObjectAnimator.ofObject(this, ANIMATE_PROPERTY_ADORNER_LOC, new PathEvaluator(),
                path.getPoints().toArray());

        // Listener to fade out adorner when animation finished
        mExitAnimation.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(final Animator animation) {
            }

            // The fade starts only after the path ends; the fade's own listener does the hiding.
            public void onAnimationEnd(final Animator animation) {
                startAnimation(mFadeAnimation);
            }

            public void onAnimationCancel(final Animator animation) {
            }

            public void onAnimationRepeat(final Animator animation) {
            }
        });

        // Listener to make adorner invisible and announce completion when fade animation
        // finished
        mFadeAnimation.setAnimationListener(new Animation.AnimationListener() {

            // Completion is announced at most once per shown burst. The view is then hidden and
            // its offset reset for the next burst.
            public void onAnimationEnd(Animation animation) {
                if (mShouldAnnounceCompletion) {
                    announceForAccessibility(getResources().getString(
                            R.string.accessibility_burst_complete, mBurstCounter.getText()));
                    mShouldAnnounceCompletion = false;
                }
                setVisibility(GONE);
                mAdornmentLayout.setVisibility(GONE);
                setTranslationX(0);
                setTranslationY(0);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });

        // Target scale is 0.8 of the thumbnail-to-adorner ratio, so the adorner lands a little
        // smaller than the thumbnail: 100 / 200 gives 0.4.
        mScaleXAnimation = ObjectAnimator.ofFloat(this, ANIMATE_PROPERTY_SCALEX, new float[] {
                0.8f * ((float) thumbnailButton.getWidth()) / ((float) this.getWidth()), });
        mScaleYAnimation = ObjectAnimator.ofFloat(this, ANIMATE_PROPERTY_SCALEY, new float[] {
                0.8f * ((float) thumbnailButton.getHeight()) / ((float) this.getHeight()), });

        // Play the path and scale animations together
        mExitAnimationSet = new AnimatorSet();
        // Path and both scales run together, each for EXIT_DURATION (1000 ms).
        mExitAnimationSet.play(mExitAnimation).with(mScaleXAnimation).with(mScaleYAnimation);

        // Set the duration of the animators
        mExitAnimation.setDuration(EXIT_DURATION);
        mScaleXAnimation.setDuration(EXIT_DURATION);
        mScaleYAnimation.setDuration(EXIT_DURATION);
    }

    /** {@inheritDoc} */
    @Override
    protected void clearAnimations() {
        // Null until the first capture end builds the set.
        if (mExitAnimationSet != null) {
            mExitAnimationSet.cancel();
        }

        super.clearAnimations();
    }
}
