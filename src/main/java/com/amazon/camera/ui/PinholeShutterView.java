/*
 * Draws a shutter effect as a translucent white wash over everything outside a centred circle
 * whose radius closes and reopens. Each animate call posts work to the UI thread that cancels any
 * running animation, builds a ValueAnimator over part of a 0 to 100 progress range and attaches a
 * SingleCaptureAnimation, which stores each value and invalidates; onDraw then asks that object to
 * render. When an attached end listener fires it notifies the ShutterAnimationCompleteListener and
 * clears the overlay. onDraw reads mCaptureAnimation under this object's lock.
 */
package com.amazon.camera.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class PinholeShutterView extends View implements AnimatedShutterView {

    private static final long SHUTTER_ANIMATION_LENGTH = 500;

    // Simple quadratic function to make things how I want them.
    private static final float ACCELERATION = -0.04f;

    private final Paint mPaint;
    private float mCircleRadius;

    /**
     * Shared end listener; it is attached only to animations that should clear themselves when
     * they finish.
     */
    private final Animator.AnimatorListener mAnimationListener;

    private ShutterCaptureAnimation mCaptureAnimation;
    private ShutterAnimationCompleteListener mListener;
    private ValueAnimator mActiveAnimation;

    public PinholeShutterView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mPaint.setARGB(60, 255, 255, 255);
        mPaint.setStyle(Paint.Style.FILL);
        mAnimationListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                final ShutterAnimationCompleteListener listener = mListener;
                if (listener != null) {
                    listener.onShutterAnimationComplete();
                }
                // Clearing after notifying removes the overlay, since onDraw draws nothing once
                // mCaptureAnimation is null.
                clearShutterAnimation();
            }
        };
    }

    @Override
    public synchronized void clearShutterAnimation() {
        cancelAnimationSilently();
        invalidate();
    }

    @Override
    public synchronized void animateShutter() {
        // Posted so the animator is created and started on the UI thread; the lock covers only the
        // post, not the later run.
        post(new Runnable() {
            @Override
            public void run() {
                cancelAnimationSilently();
                mCaptureAnimation = new SingleCaptureAnimation();
                // Full range 0 to 100 over 500 ms: the hole closes to zero radius at 50 and
                // reopens to full size at 100.
                mActiveAnimation = ValueAnimator.ofFloat(0, 100).setDuration(SHUTTER_ANIMATION_LENGTH);
                mActiveAnimation.setInterpolator(new LinearInterpolator());
                mActiveAnimation.addListener(mAnimationListener);
                mActiveAnimation.addUpdateListener(mCaptureAnimation);
                mActiveAnimation.start();
            }
        });
    }

    @Override
    public void animateBurstStart() {
        // Just call burstFrame until we can have a separate
        // animation for this.
        animateBurstFrame();
    }

    @Override
    public synchronized void animateBurstFrame() {
        post(new Runnable() {
            @Override
            public void run() {
                cancelAnimationSilently();
                // A burst frame runs only 10 to 20 over 200 ms, so the hole shrinks from 96 to 84
                // percent of full radius and never closes.
                mActiveAnimation = ValueAnimator.ofFloat(10, 20).setDuration(200);
                mCaptureAnimation = new SingleCaptureAnimation();
                mActiveAnimation.setInterpolator(new LinearInterpolator());
                mActiveAnimation.addListener(mAnimationListener);
                mActiveAnimation.addUpdateListener(mCaptureAnimation);
                mActiveAnimation.start();

            }
        });
    }

    private synchronized void cancelAnimationSilently() {
        // Listeners are removed before cancel because cancelling a ValueAnimator calls
        // onAnimationEnd, which would otherwise notify the listener and clear again.
        if (mCaptureAnimation != null && mActiveAnimation != null) {
            mActiveAnimation.removeAllListeners();
            mActiveAnimation.removeAllUpdateListeners();
            mActiveAnimation.cancel();
            mActiveAnimation = null;
            mCaptureAnimation = null;
        }
    }

    @Override
    public synchronized void animateBurstEnd() {
        cancelAnimationSilently();
        // A burst ends by replacing any frame animation with a full shutter cycle.
        animateShutter();
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        // Half the diagonal, so at 100 percent the circle covers the whole view and no wash shows.
        mCircleRadius = Double.valueOf(Math.hypot(w, h)).floatValue() / 2;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        ShutterCaptureAnimation animation;
        synchronized (this) {
            // Copied under the lock so the null check and the render use one reference even if a
            // cancel nulls the field meanwhile.
            animation = mCaptureAnimation;
        }
        if (animation != null) {
            animation.renderAnimationState(canvas);
        }
    }

    @Override
    public void setListener(final ShutterAnimationCompleteListener listener) {
        mListener = listener;
    }

    @Override
    public void animatePartialShutter(final float startPercentage, final float endPercentage,
            final boolean shouldClearOnAnimationEnd) {
        // Does nothing while another animation is held, so a partial call never interrupts a
        // running one.
        if (mCaptureAnimation == null) {
            post(new Runnable() {
                @Override
                public void run() {
                    mCaptureAnimation = new SingleCaptureAnimation();
                    mActiveAnimation = ValueAnimator
                            .ofFloat(startPercentage, endPercentage)
                            .setDuration((long) ((endPercentage - startPercentage) / 100f
                                    * SHUTTER_ANIMATION_LENGTH));
                    mActiveAnimation
                            .setInterpolator(new LinearInterpolator());
                    // Without the end listener the overlay keeps its last drawn state after the
                    // animator stops, and later partial calls are ignored, until
                    // clearShutterAnimation or another animate call replaces it.
                    if (shouldClearOnAnimationEnd) {
                        mActiveAnimation.addListener(mAnimationListener);
                    }
                    mActiveAnimation.addUpdateListener(mCaptureAnimation);
                    mActiveAnimation.start();
                }
            });
        }
    }

    private class SingleCaptureAnimation implements ShutterCaptureAnimation {
        /**
         * Starts at 0, which gives a full-radius circle, so a draw before the first update shows
         * no wash.
         */
        private Float mProgress = 0.0f;

        @Override
        public void onAnimationUpdate(final ValueAnimator animation) {
            mProgress = (Float) animation.getAnimatedValue();
            invalidate();
        }

        @Override
        public void renderAnimationState(final Canvas canvas) {
            if (mProgress != null) {
                // Folds progress at 50 so the curve is symmetric: 30 and 70 both give 30.
                final float circleProgress = (mProgress < 50 ? mProgress : 100 - mProgress);

                // Note that ax^2 has its max at 0. Moving x into a different scale, (100 - x),
                // moves that 0 point to 100.  We then use that percent value as the amount
                // we use to scale the path's radius.  Since we are animating over a 100%
                // value it's easy to use the normal time controller by just multiplying
                // by the precomputed circle radius.
                final float radiusPercent = ACCELERATION * FloatMath.pow(circleProgress, 2) + 100;
                // Worked: circleProgress 0 gives 100 percent, 25 gives 75 percent, 50 gives 0
                // percent of the half-diagonal radius.
                final float radius = mCircleRadius * (radiusPercent / 100);

                final Path path = new Path();
                // Even-odd fill of the rectangle plus the circle paints only the area outside the
                // circle, so the wash surrounds a clear hole.
                path.setFillType(Path.FillType.EVEN_ODD);
                path.reset();
                path.moveTo(0, 0);
                path.lineTo(canvas.getWidth(), 0);
                path.lineTo(canvas.getWidth(), canvas.getHeight());
                path.lineTo(0, canvas.getHeight());
                path.close();
                path.addCircle(canvas.getWidth() / 2.0f, canvas.getHeight() / 2.0f, radius,
                        Path.Direction.CW);

                canvas.drawPath(path, mPaint);
            }
        }
    }

    private interface ShutterCaptureAnimation extends ValueAnimator.AnimatorUpdateListener {
        void renderAnimationState(Canvas canvas);
    }
}
