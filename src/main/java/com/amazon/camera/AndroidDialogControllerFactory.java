package com.amazon.camera;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * DialogControllerFactory for Amazon devices, which returns an instance of an Android
 * {@link DialogController}.
 *
 */
public class AndroidDialogControllerFactory implements DialogControllerFactory {
    @Override
    public DialogControllerInterface makeDialogController(Activity activityContext) {
        // The dialogs are built with the activity as their context, which dialog windows require.
        return new DialogController(new AlertDialog.Builder(activityContext));
    }
}
