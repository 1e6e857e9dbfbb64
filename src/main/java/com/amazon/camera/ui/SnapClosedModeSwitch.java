/*
 * Draws a view that closes or opens like a camera shutter during a mode switch.
 * runModeSwitchAnimation posts a ValueAnimator from 0 to 0.5 to the UI thread, and each frame goes
 * to a SnapClosedAnimation. onDraw paints that animation's black dim and two tiled bars, or fills
 * the whole view with the tiled gradient when no animation is held. setSnapToClose chooses the
 * direction and setOrientation chooses the bar axis. clearAnimation must run between switches,
 * because a held animation blocks the next run.
 */
package com.amazon.camera.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.amazon.camera.Util;
import com.amazon.camera.common.R;
import com.amazon.camera.metrics.ITraceLogger;

/**
 * The effect where the view "shuts" closed, and when opening back up switches modes.
 */
public class SnapClosedModeSwitch extends View implements ModeSwitchAnimationView, Rotatable {
  /** Milliseconds to animate blackness over. */
  private static final long ANIMATION_CLOSE_DEFAULT = 200;
  private static final long ANIMATION_CLOSE_LONG = 250;
  private static final long ANIMATION_OPEN_DEFAULT = 225;
  /**
   * The shader repeats the gradient tile on both axes, so one paint fills the whole view or just
   * the bars.
   */
  private final Paint mSnapPaint;
  private ValueAnimator mActiveAnimation = null;
  private Animator.AnimatorListener mListener;
  private SnapClosedAnimation mSnapClosedAnimation;
  /**
   * Starts true, so the first run closes. It is read when the animation starts, for the duration,
   * and again on every frame, for the direction.
   */
  private boolean mSnapClosed;
  /**
   * Only 0 and 180 are tested; every other value draws side bars.
   */
  private int mRotation;
  private final ITraceLogger tlog = Util.getTraceLogger();

  /**
   * Creates a new snap closed mode switch with repeating background of the gradient background.
   *
   * @param context The context of the view.
   * @param attrs The attributes of the XML tag that is inflating the view.
   */
  public SnapClosedModeSwitch(Context context, AttributeSet attrs) {
    super(context, attrs);
    Bitmap snapImage =
        BitmapFactory.decodeResource(getResources(), R.drawable.camera_gradient_background_tile);
    mSnapPaint = new Paint();
    mSnapPaint.setShader(
        new BitmapShader(snapImage, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
    mSnapClosed = true;
    mRotation = 0;
  }

  @Override
  public synchronized void runModeSwitchAnimation() {
    post(
        new Runnable() {
          @Override
          public void run() {
            // While an animation is held, another call does nothing; only clearAnimation resets
            // this field.
            if (mSnapClosedAnimation == null) {
              // For example, closing at rotation 0 with no top or bottom padding takes 250 ms,
              // closing at 90 takes 200 ms, and opening always takes 225 ms.
              long duration = mSnapClosed ? ANIMATION_CLOSE_DEFAULT : ANIMATION_OPEN_DEFAULT;

              // use the longer close duration at 0 or 180 degrees without padding
              if ((mRotation == 0 || mRotation == 180)
                  && getPaddingTop() == 0
                  && getPaddingBottom() == 0
                  && mSnapClosed) {
                duration = ANIMATION_CLOSE_LONG;
              }

              // Each bar grows to at most half the view, so at 0.5 the two bars meet in the
              // middle.
              mActiveAnimation = ValueAnimator.ofFloat(0, 0.5f).setDuration(duration);
              mActiveAnimation.setInterpolator(new DecelerateInterpolator(2f));
              mActiveAnimation.addListener(
                  new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(final Animator animator) {
                      // The name is read when the animation ends, so it follows any setSnapToClose
                      // call made during the animation.
                      final String traceName =
                          mSnapClosed ? "SnapClosedModeSwitchCLOSED" : "SnapClosedModeSwitchOPENED";

                      if (mListener != null) {
                        // The listener runs on a later pass of the message loop, not inside the
                        // animator's own end callback.
                        post(
                            new Runnable() {
                              @Override
                              public void run() {
                                mListener.onAnimationEnd(animator);
                                tlog.l(tlog.getTraceId(traceName));
                              }
                            });
                      }
                    }
                  });
              mSnapClosedAnimation = new SnapClosedAnimation();
              mActiveAnimation.addUpdateListener(mSnapClosedAnimation);
              SnapClosedModeSwitch.this.setVisibility(View.VISIBLE);
              mActiveAnimation.start();
            }
          }
        });
  }

  @Override
  public synchronized void clearAnimation() {
    if (mActiveAnimation != null) {
      // Listeners are removed before cancel, because cancel also triggers onAnimationEnd, which
      // would otherwise notify mListener.
      mActiveAnimation.removeAllListeners();
      mActiveAnimation.removeAllUpdateListeners();
      mActiveAnimation.cancel();
    }
    mActiveAnimation = null;
    mSnapClosedAnimation = null;
    // Redraws with no animation held, so onDraw goes back to the full tiled fill.
    invalidate();
  }

  @Override
  public void setAnimationListener(Animator.AnimatorListener listener) {
    mListener = listener;
  }

  @Override
  public void setSnapToClose(boolean snapToClose) {
    mSnapClosed = snapToClose;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    SnapClosedAnimation snapClosedAnimation;
    // Takes a copy under the lock, because clearAnimation may set the field to null at the same
    // time.
    synchronized (this) {
      snapClosedAnimation = mSnapClosedAnimation;
    }

    if (snapClosedAnimation != null) {
      snapClosedAnimation.renderAnimationState(canvas);
    } else {
      canvas.drawPaint(mSnapPaint);
    }
  }

  @Override
  public void setOrientation(int orientation, boolean animation) {
    // Stored only; it affects the next duration choice and the next frame drawn.
    mRotation = orientation;
  }

  /**
   * Animates something like a camera shutter pulling on open/closed. This control leaves the
   * animation in the last frame once it is done so that the dev can show the layer on top.
   */
  private class SnapClosedAnimation implements ValueAnimator.AnimatorUpdateListener {
    /**
     * Stays null until the first frame, so until then nothing is drawn, not even the tiled fill.
     */
    private Float mProgress = null;

    @Override
    public void onAnimationUpdate(final ValueAnimator animation) {
      mProgress = ((Float) animation.getAnimatedValue()).floatValue();

      invalidate();
    }

    public void renderAnimationState(Canvas canvas) {
      if (mProgress != null) {
        int canvasHeight = canvas.getHeight();
        int canvasWidth = canvas.getWidth();

        float rectDimensionPercentage = mProgress.floatValue();

        // the rectangles grow from the edges toward the center,
        // so when opening the progress is inverted
        if (!mSnapClosed) {
          // For example, an opening progress of 0.1 becomes 0.4, so the bars shrink as time goes
          // on.
          rectDimensionPercentage = 0.5f - rectDimensionPercentage;
        }

        // Darkness scales up to 75 percent: 0.5 gives 191 and 0.25 gives 95.
        int alpha = (int) (((255) * ((0.75f * rectDimensionPercentage) / 0.5f)));
        canvas.drawARGB(alpha, 0, 0, 0);

        Rect leftRect, rightRect;
        if (mRotation == 0 || mRotation == 180) {
          // bars along the top and bottom, inside the padding
          int rectHeight =
              (int)
                  Math.ceil(
                      (canvasHeight - getPaddingTop() - getPaddingBottom())
                          * rectDimensionPercentage);
          // For example, a 1000 px tall canvas with no padding at 0.5 gives 500 px bars that meet
          // in the middle; Math.ceil rounds up, so no gap is left between them.
          leftRect = new Rect(0, getPaddingTop(), canvasWidth, getPaddingTop() + rectHeight);
          rightRect =
              new Rect(
                  0,
                  canvasHeight - getPaddingBottom() - rectHeight,
                  canvasWidth,
                  canvasHeight - getPaddingBottom());
        } else {
          // bars along the left and right
          int rectWidth = (int) Math.ceil(canvasWidth * rectDimensionPercentage);
          // For example, an 800 px wide canvas at 0.3 gives 240 px bars on each side.
          leftRect = new Rect(0, 0, rectWidth, canvasHeight);
          rightRect = new Rect(canvasWidth - rectWidth, 0, canvasWidth, canvasHeight);
        }

        canvas.drawRect(leftRect, mSnapPaint);
        canvas.drawRect(rightRect, mSnapPaint);
      }
    }
  }
}
