package com.amazon.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.amazon.camera.common.R;

/** Displays the video recording time for standard video recording. */
public class StandardVideoRecordingTimer extends AbstractVideoRecordingTimer {
  /**
   * Creates a new standard video recording timer.
   *
   * @param context The Context the view is running in, through which it can access the current
   *     theme, resources, etc.
   * @param attrs The attributes of the XML tag that is inflating the view.
   */
  public StandardVideoRecordingTimer(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void setAboveTimeLimitThresholdUI() {
    // Above the threshold the timer counts down toward the limit. Below it, the timer counts up.
    setShouldCountDown(true);
  }

  @Override
  protected void setBelowTimeLimitThresholdUI() {
    setShouldCountDown(false);
  }

  /**
   * Intent render modes have no effect on the standard timer.
   */
  @Override
  public void enableHiResIntentMode() {}

  @Override
  public void enableLowResIntentMode() {}

  @Override
  public void setOrientation(int orientation, boolean animation) {
    // The animation flag is dropped and the single-argument form is used.
    super.setOrientation(orientation);
  }

  @Override
  public void onFrameAvailable() {
    // Do nothing.
  }

  @Override
  protected TextView findRecordingTimeText() {
    return (TextView) findViewById(R.id.recording_time);
  }
}
