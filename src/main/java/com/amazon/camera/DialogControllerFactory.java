package com.amazon.camera;

import android.app.Activity;

/**
 * Makes the {@link DialogControllerInterface} that an activity shows its alert dialogs with.
 * Registered under CameraServiceRegistryKeys.DIALOG_CONTROLLER_FACTORY.
 */
public interface DialogControllerFactory {

    /**
     * @param activity the activity that shows the dialogs
     * @return a new dialog controller for that activity
     */
    DialogControllerInterface makeDialogController(Activity activity);
}
