package com.amazon.camera.ui;

/** Interface representing the video recording timer for both standard and intent video recording. */
public interface VideoRecordingTimer extends Rotatable {
  /**
   * Sets the time limit to stop recording at.
   *
   * @param timeLimitInMs When to have the camera stop recording
   */
  public abstract void setTimeLimit(long timeLimitInMs);

  /**
   * Called each time a video frame is available.
   */
  public abstract void onFrameAvailable();

  /**
   * Sets the elapsed time since the start of the recording.
   *
   * @param elapsedTimeInMs How long it was since the start of the recording
   */
  public abstract void setElapsedTime(long elapsedTimeInMs);

  /**
   * Since the timer may be skinned so that it is not displayed by default, some sort of hiding
   * animation could be triggered by calling this to hide it when recording is sufficiently past a
   * limit.
   */
  public abstract void hideWhenLimitReached();

  /**
   * Tell the timer to show itself. If the time limit is in the warning limit, etc. this should have
   * the same behavior.
   */
  public abstract void show();

  /**
   * Tell the timer to hide itself.
   */
  public abstract void hide();

  /**
   * Orients the timer in the correct direction.
   *
   * @param orientation The orientation of the timer, in degrees.
   * @param animation Whether to animate the orientation change.
   */
  @Override
  public abstract void setOrientation(int orientation, boolean animation);

  /**
   * Allows the timer to better render when the timer is an intent and must animate in the circle.
   */
  public abstract void enableHiResIntentMode();

  /**
   * Allows the timer to better render when the timer is an intent and must animate in the circle.
   */
  public abstract void enableLowResIntentMode();

  /**
   * Sets whether to count down the time.
   *
   * @param shouldCountDown True to count down, false to count up.
   */
  public abstract void setShouldCountDown(boolean shouldCountDown);

  /**
   * sets whether clock should display hours
   *
   * @param shouldDisplayHours True to display hours, false otherwise.
   */
  public void setShouldDisplayHours(boolean shouldDisplayHours);

  /**
   * Utility method to enable/disable accessibility settings
   *
   */
  public void setImportantForAccessibility(int mode);

}
