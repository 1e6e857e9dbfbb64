package com.amazon.camera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.amazon.camera.common.R;
import com.amazon.camera.model.PhotoModel;

/**
 * Shows each burst image as an animated thumbnail.
 */
public class ThumbnailAnimiView extends RotateImageView implements PhotoModel.BurstImageCapturedListener
{
  private Animation mBurstThumbnailAnimation;
  /**
   * Set by onBurstEnd and cleared by reset. While set, late burst bitmaps are ignored so the
   * thumbnail does not reappear.
   */
  private boolean mIsBurstEnding;

  /**
   * Create view for thumbnail needs context to create object.
   *
   * @param context
   *          Supply valid context.
   * @param attrs
   *          attributes of the XML tag that is inflating the view.
   */
  public ThumbnailAnimiView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mBurstThumbnailAnimation = AnimationUtils.loadAnimation(context, R.anim.burst_thumbnail_animation);
    mIsBurstEnding = false;
  }

  /**
   * Invoked when a new burst JPEG image from camera is available for processing.
   *
   * @param data The JPEG image.
   * @param burstShotNumber The current burst shot number.
   */
  @Override
  public void onBurstImageAvailable(byte[] data, int burstShotNumber) {
    // JPEG bytes are ignored. Only the Bitmap overload shows thumbnails.
    return;
  }

  @Override
  public void onBurstImageAvailable(Bitmap data, int burstShotNumber) {
    if (!mIsBurstEnding) {
      setBitmap(data, false);
      setVisibility(View.VISIBLE);
      // Restarted for every shot, so each new image replays the animation.
      startAnimation(mBurstThumbnailAnimation);
    }
  }

  /**
   * Invoked when the burst is ended.
   */
  public void onBurstEnd() {
    // Stops any running thumbnail animation before hiding the view.
    clearAnimation();
    setVisibility(View.GONE);
    mIsBurstEnding = true;
  }

  /**
   * Invoked when the burst starts.
   */
  public void reset() {
    mIsBurstEnding = false;
  }
}
