package com.amazon.camera.ui;

import android.app.AlertDialog;
import android.content.Context;

import com.amazon.camera.common.R;

/**
 * Low storage dialog factory for stock devices: a plain platform alert with an OK button.
 */
public class BasicLowStorageDialogFactory implements LowStorageDialogFactory {

    @Override
    public AlertDialog createDialog(final Context context) {
        return new AlertDialog.Builder(context)
                .setTitle(R.string.low_storage_title)
                .setMessage(R.string.low_storage_message)
                .setPositiveButton(R.string.dialog_ok, null)
                .create();
    }
}
