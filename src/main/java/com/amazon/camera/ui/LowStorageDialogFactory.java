package com.amazon.camera.ui;

import android.app.AlertDialog;
import android.content.Context;

/**
 * LowStorageDialogFactory provides a way to create a dialog to notify users that there is low on
 * storage space available.
 */
public interface LowStorageDialogFactory {
    /**
     * Creates an Alert Dialog that will notify the user that
     * there is not enough space available to save the picture.
     * 
     * @param context the context to create the dialog in.
     * @return an AlertDialog.
     */
    public AlertDialog createDialog(final Context context);
}
