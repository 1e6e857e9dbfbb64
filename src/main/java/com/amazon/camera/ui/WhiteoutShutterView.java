package com.amazon.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.amazon.camera.common.R;

/**
 * Defines a white view that will flash quickly to mimic a shutter.
 */
public class WhiteoutShutterView extends View implements AnimatedShutterView {
  private final Animation mAnimation;
  private ShutterAnimationCompleteListener mListener;

  /*
   * XML inflation constructor.
   *
   * @param context The Context the view is running in.
   *
   * @param attrs The attributes of the XML tag that is inflating the view.
   */
  public WhiteoutShutterView(Context context, AttributeSet attrs) {
    super(context, attrs);

    // The view itself is plain white. The animation and its listener control when it shows.
    setBackgroundColor(context.getResources().getColor(android.R.color.white));

    mAnimation = AnimationUtils.loadAnimation(context, R.anim.whiteout_shutter_animation);
    mAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(final Animation animation) {
        // Display the view immediately when the shutter animation starts.
        setVisibility(View.VISIBLE);
      }

      @Override
      public void onAnimationRepeat(final Animation animation) {
        // Do nothing.
      }

      @Override
      public void onAnimationEnd(final Animation animation) {
        // Hidden before notifying, so the listener can show another view without the white flash
        // still on top.
        setVisibility(View.GONE);
        // Copied to a local so the null check and the call see the same listener.
        ShutterAnimationCompleteListener listener = mListener;
        if (listener != null) {
          listener.onShutterAnimationComplete();
        }
      }
    });
  }

  /**
   * Flashes the white view in front of its siblings.
   */
  @Override
  public void animateShutter() {
    // Posted so the view changes and the animation start run from the view's message queue.
    post(new Runnable() {
      @Override
      public void run() {
        // Brought in front of its siblings so the flash covers them. clearAnimation then stops any
        // flash already running, so a new shot restarts it.
        bringToFront();
        clearAnimation();
        startAnimation(mAnimation);

      }
    });
  }

  /**
   * Flashes the shutter for the start shot of Burst.
   */
  @Override
  public void animateBurstStart() {
    // A burst's first shot flashes exactly like a single shot.
    animateShutter();
  }

  /**
   * Does nothing for each shot of Burst.
   */
  @Override
  public void animateBurstFrame() {
    // Do nothing.
  }

  /**
   * Does nothing for the end shot of Burst.
   */
  @Override
  public void animateBurstEnd() {
    // Do nothing.
  }

  /**
   * Flashes the full shutter; the percentages are ignored.
   *
   * @param startPercentage Where along the screen to begin animating from
   * @param endPercentage Where along the screen to stop animating at.
   * @param shouldClearOnAnimationEnd Whether to clear the shutter when the animation ends.
   */
  @Override
  public void animatePartialShutter(float startPercentage, float endPercentage,
      boolean shouldClearOnAnimationEnd) {
    // The percentages and the clear flag are ignored. The whole view always flashes.
    animateShutter();
  }

  /**
   * Does nothing.
   */
  @Override
  public void clearShutterAnimation() {
    // Do nothing.
  }

  /**
   * Sets the listener notified when the shutter animation completes.
   */
  @Override
  public void setListener(ShutterAnimationCompleteListener listener) {
    mListener = listener;
  }
}
