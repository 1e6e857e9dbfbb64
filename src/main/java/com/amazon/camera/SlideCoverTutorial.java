/*
 * Shows and hides an animated overlay that asks the user to slide the cover, when the back camera
 * is active and the lens is reported covered. It reacts to activity lifecycle calls, camera
 * switches and cover slide or removal events from CoverActionManager. onResume reads the global
 * show-tutorial preference into mDisableCoverTutorial, which gates show, hide and onCameraChanged,
 * and registers this object as the cover listener; onPause unregisters it and hides. Showing
 * starts the frame animation, queues a spoken accessibility announcement of the tutorial text and
 * logs metrics. Dismissing opens a dialog whose "No" choice turns the tutorial off for good.
 */
package com.amazon.camera;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.camera.common.R;
import com.amazon.camera.metrics.Metrics;

public class SlideCoverTutorial
        implements
            SlideCoverTutorialInterface,
            CoverActionManager.CoverActionListener {
    /**
     * Main-looper handler, so the announcement runs on the UI thread; show, hide and onResume all
     * queue or cancel the same runnable on it.
     */
    private final Handler mUIThreadHandler = new Handler(Looper.getMainLooper());
    private final String mTutorialMessage;
    private final AccessibilityManager mAccessManager;
    private final ComboPreferences mPreferences;
    private final Metrics mMetrics;
    private final Context mContext;
    private final View mSlideCoverTutorial;
    private final AnimationDrawable mSlideCoverAnimation;
    private final DialogControllerInterface mDialogController;
    private final Runnable mReadCoverTutorial;
    /**
     * Resource value used when the global preference has no entry yet; read once at construction.
     */
    private final boolean mShouldShowCoverTutorialDefault;
    /**
     * True when the tutorial must not show; set in onResume from the preference and by the
     * dialog's "No" action.
     */
    private boolean mDisableCoverTutorial;
    /**
     * Read here through mPreferences.getBoolean, but setHasUserSeenCoverTutorialPreference writes
     * the key through mPreferences.getGlobal().
     */
    private boolean mHasUserSeenCoverTutorial;

    /**
     * Delay in milliseconds that onResume applies to the announcement instead of speaking it at
     * once.
     */
    private final int TUTORIAL_LENGTH_MS = 4500;

    public SlideCoverTutorial(final Activity activity,
                              ComboPreferences preferences, Metrics metrics,
                              DialogControllerInterface dialogController) {
        mPreferences = preferences;
        mMetrics = metrics;
        mDialogController = dialogController;
        mContext = activity.getApplicationContext();

        mSlideCoverTutorial = activity.findViewById(R.id.slide_cover_tutorial);

        // Populate the body tutorial text from string resources.
        mTutorialMessage = mContext.getResources().getString(
                R.string.slide_cover_tutorial_line_1_text)
                + " "
                + mContext.getResources().getString(
                R.string.slide_cover_tutorial_line_2_text);

        // Set the font for tutorial info text.
        final TextView line_1 = (TextView) mSlideCoverTutorial
                .findViewById(R.id.slide_cover_tut_line_1);
        final TextView line_2 = (TextView) mSlideCoverTutorial
                .findViewById(R.id.slide_cover_tut_line_2);
        // createFromAsset throws when the named font asset cannot be loaded; the catch resets both
        // lines so they always share one typeface.
        try {
            String tutorialFont = mContext.getResources().getString(
                    R.string.slide_cover_tutorial_font_name);
            line_1.setTypeface(Typeface.createFromAsset(mContext.getAssets(),
                    tutorialFont));
            line_2.setTypeface(Typeface.createFromAsset(mContext.getAssets(),
                    tutorialFont));
        } catch (Exception e) {
            // Fallback to the default typeface if a failure occurs setting
            // either of the typefaces above
            line_1.setTypeface(Typeface.DEFAULT);
            line_2.setTypeface(Typeface.DEFAULT);
        }

        final ImageView dismissButton = (ImageView) mSlideCoverTutorial
                .findViewById(R.id.dismiss_tutorial);
        // Hides first, so the overlay is gone before the dialog asks whether to keep showing it.
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                hide();
                mMetrics.onCoverTutorialDismissed();
                showDialogForCoverTutorialPreference();
            }
        });

        // Kept as one instance so hasCallbacks and removeCallbacks can find the exact runnable
        // already posted.
        mReadCoverTutorial = new Runnable() {
            @Override
            public void run() {
                mSlideCoverTutorial.announceForAccessibility(mTutorialMessage);
            }
        };

        final ImageView tutorial = (ImageView) mSlideCoverTutorial
                .findViewById(R.id.anim);
        // The view's background must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        mSlideCoverAnimation = (AnimationDrawable) tutorial.getBackground();

        mAccessManager = (AccessibilityManager) mContext
                .getSystemService(Context.ACCESSIBILITY_SERVICE);

        mHasUserSeenCoverTutorial = mPreferences.getBoolean(
                "pref_neptune_cover_used",
                false);
        mShouldShowCoverTutorialDefault = mContext.getResources().getBoolean(
                R.bool.show_cover_tutorial_default);
    }

    @Override
    public void onCameraChanged() {
        // Switching to the back camera with the lens covered shows the overlay; switching away
        // while covered logs the toggle and hides it; with the lens uncovered nothing happens.
        if (!mDisableCoverTutorial) {
            if (isRfcActiveAndCovered()) {
                show();
            } else if (isLensCovered()) {
                mMetrics.onFFCToggledWhileCoverTutorialVisible();
                hide();
            }
        }
    }

    @Override
    public void onResume() {
        // Must run before show(), which reads this flag.
        mDisableCoverTutorial = shouldDisableTutorial();
        if (isRfcActiveAndCovered()) {
            show();
            if (!mDisableCoverTutorial && mAccessManager.isEnabled()) {
                // show() has just posted an immediate announcement; removing it and posting again
                // postpones speech by TUTORIAL_LENGTH_MS, and only when accessibility is on.
                mUIThreadHandler.removeCallbacks(mReadCoverTutorial);
                mUIThreadHandler.postDelayed(mReadCoverTutorial,
                        TUTORIAL_LENGTH_MS);
            }
        }
        CoverActionManager.instance().setCoverActionListener(this);
    }

    @Override
    public void onPause() {
        CoverActionManager.instance().setCoverActionListener(null);
        hide();
    }

    @Override
    public boolean isVisible() {
        return mSlideCoverTutorial.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onSlideUp() {
        mMetrics.onDeviceSlideUpInApp();
        hide();
    }

    @Override
    public void onSlideDown() {
        mMetrics.onDeviceSlideDownInApp();
        // Only checks the camera, not the stored cover state, since the slide-down event itself
        // reports the cover.
        if (isRfcActive()) {
            show();
        }
    }

    @Override
    public void onCoverRemoved() {
        mMetrics.onDeviceRemovedFromCoverInApp();
        hide();
    }

    private boolean isLensCovered() {
        return mPreferences.getBoolean(
                "pref_neptune_cover_state", false);
    }

    private boolean isRfcActiveAndCovered() {
        return isRfcActive() && isLensCovered();
    }

    private void show() {
        if (!mDisableCoverTutorial) {
            mMetrics.onCoverTutorialToggled(true);
            mSlideCoverTutorial.setVisibility(View.VISIBLE);
            mSlideCoverAnimation.start();
            // Stops a second announcement from being queued while one is pending, for example the
            // delayed one from onResume.
            if (!mUIThreadHandler.hasCallbacks(mReadCoverTutorial)) {
                mUIThreadHandler.post(mReadCoverTutorial);
            }
            // Writes the preference only on the first showing.
            if (!mHasUserSeenCoverTutorial) {
                setHasUserSeenCoverTutorialPreference(true);
            }
        }
    }

    private void hide() {
        // Does nothing when the tutorial is disabled or already hidden, so a hide is only logged
        // after a visible tutorial.
        if (!mDisableCoverTutorial && (null != mSlideCoverTutorial)
                && (null != mSlideCoverAnimation) && isVisible()) {
            mMetrics.onCoverTutorialToggled(false);
            mSlideCoverTutorial.setVisibility(View.GONE);
            mSlideCoverAnimation.stop();
            // Cancels any pending announcement so it is not spoken after the overlay is gone.
            mUIThreadHandler.removeCallbacks(mReadCoverTutorial);
        }
    }

    /**
     * Inverts the stored "show" value; a missing key falls back to the resource default.
     */
    private boolean shouldDisableTutorial() {
        return !mPreferences
                .getGlobal()
                .getBoolean(
                        "pref_camera_show_cover_tutorial_key",
                        mShouldShowCoverTutorialDefault);
    }

    private void setShowCoverTutorialPreference(boolean showCoverTutorial) {
        mPreferences.getGlobal().edit()
                .putBoolean("pref_camera_show_cover_tutorial_key", showCoverTutorial)
                .apply();
        // Updates the in-memory flag at once, so show and onCameraChanged obey the choice before
        // the next onResume.
        mDisableCoverTutorial = !showCoverTutorial;
    }

    private void setHasUserSeenCoverTutorialPreference(boolean hasSeenTutorial) {
        mPreferences.getGlobal().edit()
                .putBoolean("pref_neptune_cover_used", hasSeenTutorial)
                .apply();
        mHasUserSeenCoverTutorial = hasSeenTutorial;
    }

    private boolean isRfcActive() {
        return CameraHolder.instance().getCurrentCameraId() == CameraHolder
                .instance().getBackCameraId();
    }

    private void showDialogForCoverTutorialPreference() {
        Resources res = mContext.getResources();
        final String title = res
                .getString(R.string.slide_cover_dismiss_dialog_title);
        final String message = res
                .getString(R.string.slide_cover_dismiss_dialog_message);
        final String yesButtonText = res
                .getString(R.string.slide_cover_dismiss_dialog_button_yes);
        final String noButtonText = res
                .getString(R.string.slide_cover_dismiss_dialog_button_no);
        Runnable yesButtonRunnable = new Runnable() {
            @Override
            public void run() {
                // No-op
            }
        };
        Runnable noButtonRunnable = new Runnable() {
            @Override
            public void run() {
                // "No" was selected, update the preference and metrics
                setShowCoverTutorialPreference(false);
                mMetrics.onCoverTutorialDisabledInApp();
            }
        };
        // The "No" text and action come before the "Yes" pair; "Yes" is a no-op, so the tutorial
        // stays enabled.
        mDialogController.showAlertDialog(title, message, noButtonText,
                noButtonRunnable, yesButtonText, yesButtonRunnable);
    }
}
