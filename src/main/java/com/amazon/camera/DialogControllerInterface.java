package com.amazon.camera;

import com.amazon.camera.ui.Rotatable;

/**
 * Shows the camera's alert dialogs: at most one at a time, each with a message, an optional title
 * and up to two buttons. Made per activity by a {@link DialogControllerFactory}.
 */
public interface DialogControllerInterface extends Rotatable {

    /**
     * Shows an alert dialog; a button press runs its action, if any, and dismisses the dialog.
     *
     * @param title null for no title
     * @param message the message, required
     * @param positiveText null for no first button
     * @param positiveAction run when the first button is pressed, may be null
     * @param negativeText null for no second button
     * @param negativeAction run when the second button is pressed, may be null
     */
    void showAlertDialog(String title, String message, String positiveText, Runnable positiveAction,
            String negativeText, Runnable negativeAction);

    /**
     * Dismisses the dialog that is showing, if any.
     */
    void dismissOpenDialog();

    /**
     * Call this from the controlling activity's onStop method.
     */
    void onStop();
}
