/*
 * Stand-in for the device profile library (com.amazon.android.os), which no registry serves. The
 * device has one profile here: the user the app runs as. Its id is the user part of the app's uid;
 * activities and broadcasts for it go through the Context; its settings are Settings.System.
 * Calls for any other profile id find no such profile: they are logged and dropped (reads give
 * null).
 */
package com.amazon.android.os;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;

public class MultipleProfileHelper {
    private static final String TAG = "MultipleProfileHelper";
    /** Uids are handed out in ranges of this size, one range per user. */
    private static final int PER_USER_RANGE = 100000;

    private MultipleProfileHelper() {
    }

    public static int myProfileId() {
        return Process.myUid() / PER_USER_RANGE;
    }

    /** The only profile, so it is the one in the foreground. */
    public static int getForegroundProfileId() {
        return myProfileId();
    }

    public static void startActivityForProfile(final Context context, final Intent intent,
            final Bundle options, final int profileId) {
        if (isKnownProfile(profileId, intent)) {
            context.startActivity(intent, options);
        }
    }

    public static void sendBroadcastToProfile(final Context context, final Intent intent,
            final int profileId, final String receiverPermission) {
        if (isKnownProfile(profileId, intent)) {
            context.sendBroadcast(intent, receiverPermission);
        }
    }

    /** The Settings.System value of name in the profile's settings. */
    public static String getStringForProfile(final ContentResolver resolver, final String name,
            final int profileId) {
        return isKnownProfile(profileId, name) ? Settings.System.getString(resolver, name) : null;
    }

    private static boolean isKnownProfile(final int profileId, final Object what) {
        if (profileId == myProfileId()) {
            return true;
        }
        Log.w(TAG, "no profile " + profileId + ", dropped: " + what);
        return false;
    }
}
