package com.amazon.camera.covertutorial;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.camera.CameraHolder;
import com.amazon.camera.ComboPreferences;
import com.amazon.camera.DialogControllerInterface;
import com.amazon.camera.R;
import com.amazon.camera.metrics.Metrics;

/**
 * SlideCoverTutorial displays the visual resources for the tutorial to let the user know about
 * how to trigger the cover action. If the tutorial is shown, the user can dismiss the tutorial.
 * If the user dismisses the tutorial, a dialog will appear that gives the user the option to
 * permanently dismiss the cover tutorial. These events are recorded in metrics:
 * 1. The tutorial is toggled (Shown/Hidden)
 * 2. The tutorial is dismissed (By Tapping on the dismiss button on the tutorial)
 * 3. The user chooses to always dismiss the cover tutorial.
 */
public class SlideCoverTutorial implements SlideCoverTutorialInterface {
    /**
     * Delay before the accessibility announcement when the tutorial appears on resume.
     */
    private final int TUTORIAL_LENGTH_MS = 4500;
    private final Handler mUIThreadHandler = new Handler(Looper.getMainLooper());
    private final Context mContext;
    private final ComboPreferences mPreferences;
    private final Metrics mMetrics;
    private final View mSlideCoverTutorial;
    private final BroadcastReceiver mCoverEventBroadcastReceiver;
    private final IntentFilter mCoverEventIntentFilter;
    private final String mTutorialMessage;
    private final Runnable mReadCoverTutorial;
    private final AccessibilityManager mAccessManager;
    private final DialogControllerInterface mDialogController;
    private final boolean mShouldShowCoverTutorialDefault;

    private boolean mHasUserSeenCoverTutorial;
    private boolean mDisableCoverTutorial;
    private boolean mIsReceiverRegistered;
    /**
     * Created lazily on the first show(). Until then hide() does nothing.
     */
    private volatile AnimationDrawable mSlideCoverAnimation;

    public SlideCoverTutorial(Activity activity,
            ComboPreferences preferences,
            Metrics metrics,
            DialogControllerInterface dialogController) {
        mPreferences = preferences;
        mMetrics = metrics;
        mDialogController = dialogController;
        // The application context registers the receiver, so onPause must unregister it or it
        // outlives the activity.
        mContext = activity.getApplicationContext();
        mSlideCoverTutorial = activity.findViewById(R.id.slide_cover_tutorial);
        initCoverTutorialTextViews();
        initDimissTutorialButton();

        mTutorialMessage = getTutorialMessage();
        mReadCoverTutorial = new Runnable() {
            @Override
            public void run() {
                mSlideCoverTutorial.announceForAccessibility(mTutorialMessage);
            }
        };

        mAccessManager = (AccessibilityManager)mContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Read once here. Afterwards the field is updated only through
        // setHasUserSeenCoverTutorialPreference.
        mHasUserSeenCoverTutorial = mPreferences.getBoolean("pref_neptune_cover_used", false);
        mShouldShowCoverTutorialDefault = mContext.getResources().
                getBoolean(R.bool.show_cover_tutorial_default);
        mCoverEventBroadcastReceiver = new CoverEventBroadcastReceiver();
        mCoverEventIntentFilter = getCoverEventIntentFilter();
    }

    private void initCoverTutorialTextViews() {
        TextView line_1 = (TextView)mSlideCoverTutorial.findViewById(R.id.slide_cover_tut_line_1);
        TextView line_2 = (TextView)mSlideCoverTutorial.findViewById(R.id.slide_cover_tut_line_2);
        try {
            String tutorialFont = mContext.getResources().getString(
                    R.string.slide_cover_tutorial_font_name);
            // createFromAsset throws when the asset is missing. Both lines then fall back to the
            // default typeface.
            line_1.setTypeface(Typeface.createFromAsset(mContext.getAssets(), tutorialFont));
            line_2.setTypeface(Typeface.createFromAsset(mContext.getAssets(), tutorialFont));
        } catch (Exception e) {
            // If the custom font is not available, we will
            // use the default font.
            line_1.setTypeface(Typeface.DEFAULT);
            line_2.setTypeface(Typeface.DEFAULT);
        }
    }

    private void initDimissTutorialButton() {
        ImageView dismissButton = (ImageView)mSlideCoverTutorial.findViewById(R.id.dismiss_tutorial);
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden first so the toggled(false) metric precedes the dismiss metric and the
                // dialog.
                hide();
                mMetrics.onCoverTutorialDismissed();
                showDialogForCoverTutorialPreference();
            }
        });
    }

    private String getTutorialMessage() {
        return mContext.getResources().getString(R.string.slide_cover_tutorial_line_1_text) +
                " " +
                mContext.getResources().getString(R.string.slide_cover_tutorial_line_2_text);
    }

    private IntentFilter getCoverEventIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(CoverActionManager.COVER_EVENT_INTENT_ACTION_SLIDE_UP);
        filter.addAction(CoverActionManager.COVER_EVENT_INTENT_ACTION_SLIDE_DOWN);
        filter.addAction(CoverActionManager.COVER_EVENT_INTENT_ACTION_COVER_REMOVED);
        return filter;
    }

    /**
     * Called when the active camera changes.
     * If the RFC is now active and the user's cover is over the
     * camera, the cover tutorial will appear on the screen.
     */
    @Override
    public void onCameraChanged() {
        // mDisableCoverTutorial is set only in onResume and by the dialog, so it is false before
        // the first onResume.
        if (!mDisableCoverTutorial) {
            if (isRfcActiveAndCovered()) {
                show();
            } else if (isLensCovered()) {
                // in the case this event was caused by user switching from RFC -> FFC after the
                // tutorial has been shown in RFC mode, we need to log when the tutorial is shown
                // so that we always have the same number of onCoverTutorialToggled(true/false)
                // calls such that we know the tutorial has not been shown for too long.
                mMetrics.onFFCToggledWhileCoverTutorialVisible();
                hide();
            }
        }
    }

    @Override
    public void onResume() {
        // Re-read on every resume so a change to the global preference takes effect.
        mDisableCoverTutorial = shouldDisableTutorial();
        // If the RFC preview stream is open and the camera is covered,
        // we want to show the cover tutorial to the user.
        if (isRfcActiveAndCovered()) {
            // show() does nothing when the tutorial is disabled.
            show();
            if (!mDisableCoverTutorial && mAccessManager.isEnabled()) {
                // Removes the announcement show() just queued if it has not run yet, replacing it
                // with one 4500 ms later.
                mUIThreadHandler.removeCallbacks(mReadCoverTutorial);
                mUIThreadHandler.postDelayed(mReadCoverTutorial, TUTORIAL_LENGTH_MS);
            }
        }
        // Shares the lock with onPause so the registration flag always matches the receiver's
        // actual state.
        synchronized (this) {
            mContext.registerReceiver(mCoverEventBroadcastReceiver,
                                      mCoverEventIntentFilter,
                                      CoverActionManager.COVER_EVENT_RECEIVER_PERMISSION,
                                      null);
            mIsReceiverRegistered = true;
        }
    }

    @Override
    public void onPause() {
        synchronized (this) {
            // The flag guards against unregisterReceiver throwing IllegalArgumentException for a
            // receiver that is not registered.
            if (mIsReceiverRegistered) {
                mContext.unregisterReceiver(mCoverEventBroadcastReceiver);
                mIsReceiverRegistered = false;
            }
        }
        hide();
    }

    @Override
    public boolean isVisible() {
        return mSlideCoverTutorial.getVisibility() == View.VISIBLE;
    }

    private void onSlideUp() {
        mMetrics.onDeviceSlideUpInApp();
        announceRfcAvailableIfRequired();
        hide();
    }

    private void onSlideDown() {
        mMetrics.onDeviceSlideDownInApp();
        // If RFC is active we want to let the user
        // know about the RFC cover tutorial action.
        if (isRfcActive()) {
            // With the front camera active, a slide down only records the metric.
            show();
        }
    }

    private void onCoverRemoved() {
        mMetrics.onDeviceRemovedFromCoverInApp();
        announceRfcAvailableIfRequired();
        hide();
    }

    /**
     * If the RFC becomes available while the tutorial is being displayed, the
     * user needs to know, so they can then use the cover action.
     */
    private void announceRfcAvailableIfRequired() {
        // Announced only while the tutorial is on screen.
        if (isVisible()) {
            mSlideCoverTutorial.announceForAccessibility(mContext.getResources()
                    .getString(R.string.accessibility_announce_rfc_available));
        }
    }

    /**
     * Same key name as the cover state DelayCoverActionTask persists. Missing counts as uncovered.
     */
    private boolean isLensCovered() {
        return mPreferences.getBoolean("pref_neptune_cover_state", false);
    }

    private boolean isRfcActiveAndCovered() {
        return isRfcActive() && isLensCovered();
    }

    private void show() {
        if (!mDisableCoverTutorial) {
            if (mSlideCoverAnimation == null) {
                initTutorialAnimation();
            }
            // Recorded on every call, even when the tutorial is already visible.
            mMetrics.onCoverTutorialToggled(true);
            mSlideCoverTutorial.setVisibility(View.VISIBLE);
            mSlideCoverAnimation.start();
            mUIThreadHandler.removeCallbacks(mReadCoverTutorial);
            // Queued rather than run directly, so the announcement happens after the view is made
            // visible.
            mUIThreadHandler.post(mReadCoverTutorial);
            // Written only once, on the first show.
            if (!mHasUserSeenCoverTutorial) {
                setHasUserSeenCoverTutorialPreference(true);
            }
        }
    }

    private void initTutorialAnimation() {
        ImageView tutorial = (ImageView)mSlideCoverTutorial.findViewById(R.id.anim);
        tutorial.setBackgroundResource(R.drawable.anim_cover_tutorial);
        mSlideCoverAnimation = (AnimationDrawable)tutorial.getBackground();
    }

    private void hide() {
        // No metric or change before the first show, while already hidden or while disabled. This
        // keeps toggled(true) and toggled(false) calls paired.
        if (!mDisableCoverTutorial && mSlideCoverTutorial != null && mSlideCoverAnimation != null
                && isVisible()) {
            mMetrics.onCoverTutorialToggled(false);
            mSlideCoverTutorial.setVisibility(View.GONE);
            mSlideCoverAnimation.stop();
            mUIThreadHandler.removeCallbacks(mReadCoverTutorial);
        }
    }

    private boolean shouldDisableTutorial() {
        // Disabled when the global preference is false. The resource value is the default when it
        // is unset.
        return !(mPreferences.getGlobal().getBoolean("pref_camera_show_cover_tutorial_key",
                                          mShouldShowCoverTutorialDefault));
    }

    private void setShowCoverTutorialPreference(boolean showCoverTutorial) {
        mPreferences.getGlobal().edit().
            putBoolean("pref_camera_show_cover_tutorial_key", showCoverTutorial).apply();
        // Takes effect at once rather than on the next onResume.
        mDisableCoverTutorial = !showCoverTutorial;
    }

    private void setHasUserSeenCoverTutorialPreference(boolean hasSeenTutorial) {
        mPreferences.getGlobal().edit().
            putBoolean("pref_neptune_cover_used", hasSeenTutorial).apply();
        mHasUserSeenCoverTutorial = hasSeenTutorial;
    }

    private boolean isRfcActive() {
        // True when the current camera id equals the back camera id.
        return CameraHolder.instance().getCurrentCameraId() ==
                CameraHolder.instance().getBackCameraId();
    }

    private void showDialogForCoverTutorialPreference() {
        Resources res = mContext.getResources();
        String title = res.getString(R.string.slide_cover_dismiss_dialog_title);
        String message = res.getString(R.string.slide_cover_dismiss_dialog_message);
        String yesButtonText = res.getString(R.string.slide_cover_dismiss_dialog_button_yes);
        String noButtonText = res.getString(R.string.slide_cover_dismiss_dialog_button_no);

        Runnable yesButtonRunnable = new Runnable() {
            @Override
            public void run() {
                // Keeping the tutorial enabled requires no action
            }
        };

        Runnable noButtonRunnable = new Runnable() {
            @Override
            public void run() {
                setShowCoverTutorialPreference(false);
                mMetrics.onCoverTutorialDisabledInApp();
            }
        };

        // The "no" text is paired with the runnable that disables the tutorial, and the "yes" text
        // with the empty one.
        mDialogController.showAlertDialog(title, message, noButtonText,
                noButtonRunnable, yesButtonText, yesButtonRunnable);
    }

    /**
     * CoverEventBroadcastReceiver handles all three Cover Events and forwards
     * them to the tutorial.
     */
    private class CoverEventBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other action is ignored.
            if (CoverActionManager.COVER_EVENT_INTENT_ACTION_SLIDE_UP.equals(intent.getAction())) {
                onSlideUp();
            } else if (CoverActionManager.COVER_EVENT_INTENT_ACTION_SLIDE_DOWN.equals(intent.getAction())) {
                onSlideDown();
            } else if (CoverActionManager.COVER_EVENT_INTENT_ACTION_COVER_REMOVED.equals(intent.getAction())) {
                onCoverRemoved();
            }
        }
    }
}
