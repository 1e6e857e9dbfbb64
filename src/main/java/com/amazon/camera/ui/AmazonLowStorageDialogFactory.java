/*
 * Builds the low-storage alert for Amazon devices by passing the application's label and an
 * app-specific action string into AmazonLowStorageDialog.
 */
package com.amazon.camera.ui;

import amazon.dialog.AmazonLowStorageDialog;

import android.app.AlertDialog;
import android.content.Context;

import com.amazon.camera.common.R;

/**
 * Low storage dialog factory for Amazon devices.
 */
public class AmazonLowStorageDialogFactory implements LowStorageDialogFactory {

    @Override
    public AlertDialog createDialog(final Context context) {
        // This resolves labelRes, so the application label must be declared as a string resource.
        String appName = context.getString(context.getApplicationInfo().labelRes);
        String actionString = context.getString(R.string.low_storage_dialog_app_action);
        return new AmazonLowStorageDialog(context, appName, actionString);
    }
}
