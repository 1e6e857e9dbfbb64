package com.amazon.camera.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.camera.common.R;

/**
 * Common implementation for Video Timer. This class can countdown or count up the time to display
 * by changing #setShouldCountDown.
 * <p>
 * Times are displayed as "%02d:%02d", or as "%02d:%02d:%02d" when hours are shown.
 * @see #setElapsedTime(long)
 */
public abstract class AbstractVideoRecordingTimer extends LinearLayout implements VideoRecordingTimer {

    /**
     * A value of 0 in these constants means "nothing": no elapsed time, no limit, no threshold.
     */
    protected static final long NO_TIME_ELAPSED = 0;

    protected static final long NO_TIME_LIMIT = 0;

    protected static final int NO_TIME_LIMIT_THRESHOLD = 0;

    protected Context mContext;

    // View
    private TextView mRecordingTimeText;

    // State

    private int mCountingDownTextColor;

    private int mCountingUpTextColor;

    // We show Hours if elapsed time is greater than one hour
    // Otherwise, hours will only be enabled by setShouldDisplayHours
    // (avoiding layout change shifting when only one time unit is displayed)
    private boolean mShouldDisplayHours;

    // OPTIONS

    // Setting mTimeLimit to 0 - does not enable count down
    // See setTimeLimit
    private long mTimeLimit;

    // Remaining time below which the near-limit UI is shown.
    // Only takes effect when a time limit is set.
    // This should be set by XML attribute
    private long mTimeLimitThreshold;

    // Whether to count down; requires a time limit greater than 0
    // This should be set by XML attribute
    private boolean mCountingDown;

    /**
     * Time that has been spent on recording video
     */
    private long mElapsedTimed;

    private boolean mNearTimeLimit;

    public AbstractVideoRecordingTimer(final Context context) {
        this(context, null);
    }

    public AbstractVideoRecordingTimer(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        // Attribute indexes as read here: AbstractVideoRecordingTimer_countingDown sets counting
        // down, _countDownTextColor and _countUpTextColor the down and up colors, _displayHours
        // forced hours, _timeLimitThresholdInMs the threshold. The array must be recycled even if
        // a read throws.
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AbstractVideoRecordingTimer, 0, 0);
        try {
            mCountingDown = a.getBoolean(
                    R.styleable.AbstractVideoRecordingTimer_countingDown, false);
            mShouldDisplayHours = a.getBoolean(
                    R.styleable.AbstractVideoRecordingTimer_displayHours, false);
            mCountingDownTextColor = a.getColor(
                    R.styleable.AbstractVideoRecordingTimer_countDownTextColor,
                    mContext.getResources().getColor(R.color.recording_time_remaining_text));
            mCountingUpTextColor = a.getColor(
                    R.styleable.AbstractVideoRecordingTimer_countUpTextColor,
                    mContext.getResources().getColor(R.color.recording_time_elapsed_text));
            mTimeLimitThreshold = a.getInt(
                    R.styleable.AbstractVideoRecordingTimer_timeLimitThresholdInMs,
                    NO_TIME_LIMIT_THRESHOLD);
        } finally {
            a.recycle();
        }

        mTimeLimit = NO_TIME_LIMIT;
        mElapsedTimed = NO_TIME_ELAPSED;
        // The time limit is still 0 here, so this always starts false.
        mNearTimeLimit = isAboveTimeLimitThreshold(mElapsedTimed);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mRecordingTimeText = findRecordingTimeText();
        // Applying the color needs mRecordingTimeText, which exists only after inflation. The
        // constructor therefore only stores the flag.
        setShouldCountDown(mCountingDown);
    }

    protected abstract TextView findRecordingTimeText();

    protected abstract void setAboveTimeLimitThresholdUI();

    protected abstract void setBelowTimeLimitThresholdUI();

    @Override
    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public void hideWhenLimitReached() {
        hide();
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public void setElapsedTime(final long elapsedTimeInMs) {
        mElapsedTimed = elapsedTimeInMs;

        // The threshold UI is updated before the text, so the new color or style applies to the
        // value being shown.
        changeUiIfNowAboveTimeLimitThreshold(elapsedTimeInMs);

        final Time t = getRecordingTime(elapsedTimeInMs);

        final String recordingTimeString = getRecordingTimeString(t);
        mRecordingTimeText.setText(recordingTimeString);

        final String recordingTimeDescription = getRecordingTimeContentDescription(t);
        mRecordingTimeText.setContentDescription(recordingTimeDescription);
    }

    /**
     * Switches between the near-limit UI (for instance, red color) and the normal UI when the
     * remaining time crosses the threshold.
     */
    private void changeUiIfNowAboveTimeLimitThreshold(final long elapsedTimeInMs) {
        final boolean currentNearTimeLimit = isAboveTimeLimitThreshold(elapsedTimeInMs);
        // Subclass hooks run only when the state flips, not on every tick.
        if (currentNearTimeLimit != mNearTimeLimit) {
            mNearTimeLimit = currentNearTimeLimit;
            if (mNearTimeLimit) {
                setAboveTimeLimitThresholdUI();
            } else {
                setBelowTimeLimitThresholdUI();
            }
        }
    }

    /**
     * Whether the time remaining until the limit is below {@link #mTimeLimitThreshold}.
     */
    private boolean isAboveTimeLimitThreshold(final long elapsedTimeInMs) {
        // False with no limit or before any time has elapsed. Example: limit 60000, threshold
        // 10000, elapsed 52000 gives 8000 < 10000, so true.
        return mTimeLimit != NO_TIME_LIMIT && elapsedTimeInMs != NO_TIME_ELAPSED
                && mTimeLimit - elapsedTimeInMs < mTimeLimitThreshold;
    }

    void setTimeLimitThreshold(final long timeLimitThreshold) {
        mTimeLimitThreshold = timeLimitThreshold;
    }

    /**
     * @return the time to display: the elapsed time, or the remaining time when counting down
     */
    private Time getRecordingTime(long elapsedVideoTimeMs) {
        if (mCountingDown) {
            // A countdown needs a limit; setTimeLimit must be called with a value above 0 before
            // the first setElapsedTime.
            if (mTimeLimit == NO_TIME_LIMIT) {
                throw new IllegalStateException("Can not count down when Max Video Duration is not greater than " + NO_TIME_LIMIT);
            }

            elapsedVideoTimeMs = getTimeRemaining(elapsedVideoTimeMs);
        }

        return new Time(elapsedVideoTimeMs);
    }

    private long getTimeRemaining(final long elapsedVideoTimeMs) {
        // Clamped at 0 once past the limit. Example: limit 60000, elapsed 1500 gives 58500 + 999 =
        // 59499, which Time truncates to 59 s and shows as "-00:59".
        long timeRemainingMs = Math.max(NO_TIME_ELAPSED, mTimeLimit - elapsedVideoTimeMs);

        // Round up to whole seconds so the countdown never shows less time than remains
        timeRemainingMs += 999;
        return timeRemainingMs;
    }

    protected String getRecordingTimeString(final Time t) {
        final StringBuilder sb = new StringBuilder();

        if (mCountingDown) {
            // If we are counting down than we display a minus symbol
            sb.append('-');
        }

        // Hours appear once at least one hour is shown, or always if forced. Forcing them avoids
        // the text width changing at the one-hour mark.
        if (t.hours > 0 || mShouldDisplayHours) {
            sb.append(String.format("%02d:", t.hours));
        }

        sb.append(String.format("%02d:", t.minutes));
        sb.append(String.format("%02d", t.seconds));

        return sb.toString();
    }

    private String getRecordingTimeContentDescription(final Time t) {
        int formatId;
        // Picks the singular string forms for exactly one second and/or one minute; the string is
        // formatted with total minutes (hours included) and seconds.
        if (t.seconds == 1) {
            if (t.hours * 60 + t.minutes == 1) {
                formatId = R.string.accessibility_recording_time_single_second_single_minute;
            } else {
                formatId = R.string.accessibility_recording_time_single_second;
            }
        } else if (t.hours * 60 + t.minutes == 1) {
            formatId = R.string.accessibility_recording_time_single_minute;
        } else {
            formatId = R.string.accessibility_recording_time;
        }

        return getResources().getString(formatId, t.hours * 60 + t.minutes, t.seconds);
    }

    @Override
    public void setTimeLimit(final long timeLimitInMs) {
        mTimeLimit = timeLimitInMs;
    }

    @Override
    public void setShouldCountDown(final boolean shouldCountDown) {
        mCountingDown = shouldCountDown;

        // The counting-down and counting-up colors are separate, so switching mode also switches
        // the color.
        final int color = mCountingDown
                ? mCountingDownTextColor
                : mCountingUpTextColor;

        setTimeTextColor(color);
    }

    protected void setTimeTextCountDownColor() {
        setTimeTextColor(mCountingDownTextColor);
    }

    protected void setTimeTextCountUpColor() {
        setTimeTextColor(mCountingUpTextColor);
    }

    protected void setTimeTextColor(final int color) {
        mRecordingTimeText.setTextColor(color);
    }

    @Override
    public void setShouldDisplayHours(final boolean shouldDisplayHours) {
        mShouldDisplayHours = shouldDisplayHours;
    }

    @Override
    public void setImportantForAccessibility(final int mode) {
        // Keep the text view in sync with the layout: if the layout is not important for
        // accessibility but the text view is, TalkBack reads nothing.
        super.setImportantForAccessibility(mode);
        // Mirrored to the text view so that TalkBack treats the layout and its text consistently.
        if (mRecordingTimeText != null) {
            mRecordingTimeText.setImportantForAccessibility(mode);
        }
    }

    /**
     * Splits a time in milliseconds into hours, minutes and seconds.
     */
    private static class Time {
        public final int hours;

        public final int minutes;

        public final int seconds;

        public Time(final long totalElapsedTimeMs) {
            // Uses the absolute value, so a negative time formats like a positive one. Example:
            // 3725000 ms is 3725 s, which is 62 min, giving 1 h, 2 min, 5 s.
            final long absoluteTimeMs = Math.abs(totalElapsedTimeMs);
            final long totalSeconds = absoluteTimeMs / 1000;
            final long totalMinutes = totalSeconds / 60;

            hours = (int) totalMinutes / 60;
            minutes = (int) totalMinutes - (hours * 60);

            seconds = (int) (totalSeconds - (totalMinutes * 60));
        }
    }
}
