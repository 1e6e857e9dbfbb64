package com.amazon.camera.freetime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast Receiver class that handles the intent requesting the storage directory.
 */
public class FreeTimeStorageDirectoryRequestReceiver extends BroadcastReceiver {
    private static final String TAG = FreeTimeStorageDirectoryRequestReceiver.class.getSimpleName();

    private static final String INTENT_ACTION_GET_STORAGE = "com.amazon.camera.freetime.GET_STORAGE";


    @Override
    public void onReceive(Context context, Intent intent) {
        // Verify that the intent is an ordered broadcast
        if (isOrderedBroadcast() && intent.getAction().equals(INTENT_ACTION_GET_STORAGE)) {
            // Building the provider creates and shares the FreeTime directory if it is missing,
            // and throws a RuntimeException if that fails.
            FreeTimeStorageProvider ftStorageProvider = new FreeTimeStorageProvider(context);
            // The sender gets the root shared among profiles, not the per-profile subdirectory.
            setResultData(ftStorageProvider.getFreeTimeStorageDirectory());
        }
    }
}
