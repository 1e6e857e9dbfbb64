package com.amazon.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.amazon.camera.OnAccessibilityPreferenceChangedListener;

/**
 * The view showing the zoom level of the preview
 */
public abstract class AbstractZoomIndicator extends RelativeLayout implements OnAccessibilityPreferenceChangedListener {

    // Used to enable or disable asynchronous accessibility announcements based on user change to
    // accessibility settings.
    public volatile boolean mShouldAnnounceAccessibility;

    public AbstractZoomIndicator(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Announcements are on until the accessibility preference listener disables them.
        mShouldAnnounceAccessibility = true;
    }

    @Override
    public void enableAsyncAccessibilityAnnoucements() {
        mShouldAnnounceAccessibility = true;
    }

    @Override
    public void disableAsyncAccessibilityAnnoucements() {
        mShouldAnnounceAccessibility = false;
    }

    @Override
    public void announceForAccessibility(final CharSequence text) {
        // Announcements are dropped while disabled. The flag is volatile, so a toggle made on
        // another thread takes effect here.
        if (mShouldAnnounceAccessibility) {
            super.announceForAccessibility(text);
        }
    }

    /**
     * Returns whether this indicator has been initialized.
     */
    public abstract boolean isInitialized();

    /**
     * Sets the current {@code zoomRatio} to display.
     *
     * @param zoomRatio
     *            the current zoom ratio to display.
     */
    public abstract void setZoomRatio(final int zoomRatio);

}
