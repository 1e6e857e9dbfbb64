package com.amazon.camera.ui;

import android.view.View;

/**
 * A listener for an animated shutter implementation which displays a view
 * when the shutter animation completes.
 */
public class ViewDisplayShutterAnimationCompleteListener implements
    AnimatedShutterView.ShutterAnimationCompleteListener {
  // the view that should be shown at the end of the animation
  private View mPostShutterView;

  // if this flag is true, it causes the onShutterAnimationComplete call to not
  // display the view
  private volatile boolean mHideViewAfterAnimation;

  /**
   * Creates a new ViewDisplayShutterAnimationComplete listener.
   *
   * @param postShutterView The view to show at the end of the animation.
   */
  public ViewDisplayShutterAnimationCompleteListener(View postShutterView) {
    // May be null. onShutterAnimationComplete and cancelOrHidePostShutterDisplay
    // skip the view in that case.
    mPostShutterView = postShutterView;
  }

  /**
   * Cancels or hides the display of the view that is intended to be shown post
   * animation
   */
  synchronized public void cancelOrHidePostShutterDisplay() {
    // request to hide/cancel the displaying of the view right after the shutter
    // animation
    mHideViewAfterAnimation = true;

    // In the case where we get the cancellation call after the animation
    // completes and while the view displays, we should hide/remove the now visible view
    if (mPostShutterView != null && mPostShutterView.getVisibility() == View.VISIBLE) {
      // The view is already showing after the animation, so it is hidden now. The flag is cleared
      // so the next animation can show it again.
      mPostShutterView.setVisibility(View.GONE);

      // we fulfilled our mHideViewAfterAnimation request
      // therefore set the flag to false
      mHideViewAfterAnimation = false;
    }
  }

  // The AnimatedShutterView.ShutterAnimationCompleteListener interface method that is called
  @Override
  synchronized public void onShutterAnimationComplete() {
    // the view is displayed unless it was required to
    // be hidden/removed post the animation
    if (!mHideViewAfterAnimation && mPostShutterView != null) {
      mPostShutterView.setVisibility(View.VISIBLE);
    }
    // Cleared after every completion, so a cancel request affects only one animation.
    mHideViewAfterAnimation = false;
  }

}
