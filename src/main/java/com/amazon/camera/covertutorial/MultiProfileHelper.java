package com.amazon.camera.covertutorial;

import android.content.Context;
import android.content.Intent;

import com.amazon.android.os.MultipleProfileHelper;

/**
 * Encapsulates the multiuser logic for starting activities and sending broadcasts in the correct
 * profile.
 */
public interface MultiProfileHelper {

    /**
     * Starts the activity in the given profile
     */
    void startActivityForProfile(Context context, Intent intent, int userId);

    /**
     * Sends a broadcast to the specified profile
     */
    void sendBroadcastToProfile(Context context, Intent intent, int profile, String permission);

    /**
     * Default implementation of multiuser-aware methods to start activities and send broadcasts.
     */
    class DefaultMultiProfileHelper implements MultiProfileHelper {

        /**
         * Both methods delegate directly to the static MultipleProfileHelper calls. Callers that
         * hold this interface can be given another implementation.
         */
        @Override
        public void startActivityForProfile(Context context, Intent intent, int userId) {
            // Only the context, intent and user id are forwarded. The third argument is passed as
            // null.
            MultipleProfileHelper.startActivityForProfile(context, intent, null, userId);
        }

        @Override
        public void sendBroadcastToProfile(Context context, Intent intent, int profile,
                                           String permission) {
            MultipleProfileHelper.sendBroadcastToProfile(context, intent, profile, permission);
        }
    }
}
