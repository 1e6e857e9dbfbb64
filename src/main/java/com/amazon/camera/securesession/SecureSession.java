/*
 * Tracks whether the keyguard is open, locked without security, or secure, and keeps a list of
 * content URIs captured while secure. Lifecycle callbacks refresh a cached Policy from the
 * KeyguardManager. Window lock-screen flags are only applied once onCreate has run. The URI list
 * is cleared on start (unless keepSessionUntilNewLaunch was called), on a new intent, on a
 * user-present broadcast, and whenever the policy enters or leaves SECURE.
 */
package com.amazon.camera.securesession;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.WindowManager;

import com.amazon.camera.Util;

import java.util.ArrayList;

public class SecureSession {

    private static final String TAG = "SecureSession";

    public static final String EXTRA_URIS = "com.amazon.camera.extras.URIs";

    /**
     * Starts as SECURE until onCreate reads the real keyguard state; it is re-read in onCreate,
     * onPause, onResume and on new intents, and forced to OPEN by the unlock receiver.
     */
    protected volatile Policy mPolicy;
    /**
     * Stored as strings, newest last, so getLatestContent reads the final entry; the list may hold
     * duplicates.
     */
    private final ArrayList<String> mUris;
    private final Activity mActivity;
    private volatile boolean mActivityHasBeenCreated;
    private BroadcastReceiver mLockscreenDisabledReceiver;
    private boolean mKeepSessionUntilNewLaunch = false;
    /**
     * Set only by mockSecureMode; it skips the eng-build sync log and the URI validity check.
     */
    private boolean mIsMocking;

    protected static enum Policy {
        OPEN, LOCKED, SECURE
    }

    public SecureSession(Activity activity) {
        mActivity = activity;
        mUris = new ArrayList<String>();
        mPolicy = Policy.SECURE;
        mIsMocking = false;
        mActivityHasBeenCreated = false;
    }

    /**
     * Forces SECURE, but any later lifecycle refresh of mPolicy replaces it with the live keyguard
     * state.
     */
    public void mockSecureMode() {
        mPolicy = Policy.SECURE;
        mIsMocking = true;
    }

    /**
     * Marks the activity as created before updating the overlay, because overlay updates return
     * early until this flag is set.
     */
    public void onCreate() {
        mKeepSessionUntilNewLaunch = false;
        mPolicy = getCurrentPolicy();
        mActivityHasBeenCreated = true;
        updateLockScreenOverlayStatus();
    }

    public void onNewIntent(Intent newIntent) {
        onAppRefresh();
    }

    /**
     * A new launch drops the keep flag and all URIs before re-reading the policy.
     */
    private void onAppRefresh() {
        mKeepSessionUntilNewLaunch = false;
        mUris.clear();
        getNewStatusAndUpdate();
    }

    public void onPause() {
        // set to correct status in case resume not called
        mPolicy = getCurrentPolicy();
    }

    public void onResume() {
        mPolicy = getCurrentPolicy();
    }

    /**
     * The receiver is live only between onStart and onStop; nulling it lets the next onStart
     * register a fresh one.
     */
    public void onStop() {
        if (mLockscreenDisabledReceiver != null) {
            mActivity.unregisterReceiver(mLockscreenDisabledReceiver);
            mLockscreenDisabledReceiver = null;
        }
    }

    /**
     * Registration is skipped if a receiver already exists. The keep flag spares the URIs for
     * exactly one start and is then consumed.
     */
    public void onStart() {
        registerLockscreenHiddenReceiver();

        if (!mKeepSessionUntilNewLaunch) {
            mUris.clear();
        } else {
            mKeepSessionUntilNewLaunch = false;
        }
    }

    public void onDestroy() {
    }

    /**
     * A showing keyguard or restricted input mode gives SECURE if the keyguard is secure, else
     * LOCKED; an unlocked or missing keyguard gives OPEN. For example, a locked swipe-only screen
     * gives LOCKED.
     */
    private Policy getCurrentPolicy() {
        final KeyguardManager kgm = (KeyguardManager) mActivity.getSystemService(Context.KEYGUARD_SERVICE);
        return (kgm == null) ? Policy.OPEN :
                       (kgm.isKeyguardLocked() || kgm.inKeyguardRestrictedInputMode()) ? (kgm.isKeyguardSecure() ? Policy.SECURE : Policy.LOCKED) : Policy.OPEN;
    }

    protected void appearAboveLockScreen() {
        if (mActivity.getWindow() != null) {
            Log.v(TAG, "Adding lockscreen flags");
            mActivity.getWindow().addFlags(getWindowFlags());
        }
    }

    public void stayBelowLockScreen() {
        if (mActivity.getWindow() != null) {
            Log.v(TAG, "Clearing lockscreen flags");
            mActivity.getWindow().clearFlags(getWindowFlags());
        }
    }

    /**
     * All three flags are OR-ed into one mask, so add and clear act on them together.
     */
    protected int getWindowFlags() {
        return WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
    }

    /**
     * The result uses only the cached policy; on eng builds a mismatch with the live policy is
     * just logged.
     */
    public boolean inSecureOrLockedMode() {
        if ("eng".equals(Build.TYPE) && mPolicy != getCurrentPolicy() && !mIsMocking) {
            Log.e(TAG, "inSecureOrLockedMode: cached policy out of sync.");
        }
        return mPolicy == Policy.SECURE || mPolicy == Policy.LOCKED;
    }

    public boolean inSecureMode() {
        return mPolicy == Policy.SECURE;
    }

    /**
     * Returns null if the list is empty or if parsing the newest entry throws.
     */
    public Uri getLatestContent() {
        if (!inSecureMode()) {
            throw new IllegalStateException("This method should only be called in secure mode");
        }

        if (mUris.size() < 1) {
            return null;
        } else {
            Uri uri = null;
            try {
                uri = Uri.parse(mUris.get(mUris.size() - 1));
            } catch (Exception ex) {
            }
            // if non-null, then return latest, otherwise return null
            return uri;
        }
    }

    /**
     * An invalid URI is only logged and is still added.
     */
    public void onNewContent(Uri uri) {
        if (!inSecureMode() || uri == null) {
            return;
        }

        if (!mIsMocking && !Util.isUriValid(uri, mActivity.getContentResolver())) {
            Log.w(TAG, "onNewContent: Uri invalid. [uri=" + uri + "]");
        }
        mUris.add(uri.toString());
    }

    public void onCreateIntentForView(Intent intent) {
        if (inSecureMode()) {
            intent.putStringArrayListExtra(EXTRA_URIS, mUris);
        }
    }

    /**
     * Compares string forms. The i-- after a removal rechecks the element that shifted into slot
     * i, so every duplicate is removed.
     */
    public void onItemDeleted(Uri uri) {
        for (int i = 0; i < mUris.size(); i++) {
            if (mUris.get(i).equals(uri.toString())) {
                mUris.remove(i);
                i--;
            }
        }
    }

    /**
     * Secure or locked shows the activity above the keyguard; open clears those flags.
     */
    private void updateLockScreenOverlayStatus() {
        if (!mActivityHasBeenCreated) {
            return;
        }

        if (inSecureOrLockedMode()) {
            appearAboveLockScreen();
        } else {
            stayBelowLockScreen();
        }
    }

    private void getNewStatusAndUpdate() {
        if (!mActivityHasBeenCreated) {
            return;
        }

        // Clears the URIs when entering or leaving SECURE. For example, SECURE to OPEN clears
        // them, while LOCKED to OPEN keeps them. Both branches update the overlay; only the
        // mismatch stores the new policy.
        Policy policyNew = getCurrentPolicy();

        // Clear the session URIs when in or entering secure mode.
        if (policyNew == Policy.SECURE || mPolicy == Policy.SECURE) {
            mUris.clear();
        }

        if (mPolicy == policyNew) {
            updateLockScreenOverlayStatus();
        } else {
            mPolicy = policyNew;
            updateLockScreenOverlayStatus();
        }
    }

    public boolean policyMatchesLockStatus() {
        return mPolicy == getCurrentPolicy();
    }

    /**
     * calling onStart will reset mUris, except when this flag is set; the flag itself is reset
     * on the next onStart, so it keeps the Uris through one onStart only.
     */
    public void keepSessionUntilNewLaunch() {
        mKeepSessionUntilNewLaunch = true;
    }

    /**
     * On ACTION_USER_PRESENT it sets OPEN without querying the keyguard. It drops the keep flag
     * and the URIs, removes the overlay flags, and sends a thumbnail-refresh broadcast that only
     * holders of the named permission receive.
     */
    private void registerLockscreenHiddenReceiver() {
        if (mLockscreenDisabledReceiver == null) {
            mLockscreenDisabledReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    mPolicy = Policy.OPEN;
                    mKeepSessionUntilNewLaunch = false;
                    mUris.clear();
                    updateLockScreenOverlayStatus();
                    mActivity.sendBroadcast(new Intent("com.amazon.camera.intent.REFRESH_THUMBNAIL"),
                            "com.amazon.camera.intent.REFRESH_THUMBNAIL_PERMISSION");
                }
            };
            final IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_USER_PRESENT);
            mActivity.registerReceiver(mLockscreenDisabledReceiver, filter);
        }
    }

}
