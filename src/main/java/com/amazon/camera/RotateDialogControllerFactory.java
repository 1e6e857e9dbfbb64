/*
 * Supplies dialog controllers that draw the rotatable dialog from the alert_dialog_amzn layout,
 * building a new controller for each activity.
 */
package com.amazon.camera;

import android.app.Activity;

import com.amazon.camera.common.R;

public class RotateDialogControllerFactory implements DialogControllerFactory {

    @Override
    public DialogControllerInterface makeDialogController(Activity activity) {
        return new RotateDialogController(activity, R.layout.alert_dialog_amzn);
    }


}
