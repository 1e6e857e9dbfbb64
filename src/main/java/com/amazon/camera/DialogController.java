package com.amazon.camera;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A {@link DialogControllerInterface} that shows platform {@link AlertDialog}s, built with the
 * builder it is given. The platform rotates its dialogs with the window, so orientation changes
 * need nothing here.
 */
public class DialogController implements DialogControllerInterface {

    private final AlertDialog.Builder mBuilder;
    private AlertDialog mDialog;

    /**
     * @param builder builder whose context is the activity that shows the dialogs
     */
    public DialogController(AlertDialog.Builder builder) {
        mBuilder = builder;
    }

    @Override
    public void showAlertDialog(String title, String message, String positiveText,
            final Runnable positiveAction, String negativeText, final Runnable negativeAction) {
        // One dialog at a time: a new one replaces the one showing.
        dismissOpenDialog();

        mBuilder.setTitle(title);
        mBuilder.setMessage(message);
        mBuilder.setPositiveButton(positiveText, positiveText == null ? null : listenerFor(positiveAction));
        mBuilder.setNegativeButton(negativeText, negativeText == null ? null : listenerFor(negativeAction));
        mBuilder.setCancelable(false);
        mDialog = mBuilder.create();
        mDialog.show();
    }

    private static DialogInterface.OnClickListener listenerFor(final Runnable action) {
        // The platform dismisses the dialog after the click.
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (action != null) {
                    action.run();
                }
            }
        };
    }

    @Override
    public void dismissOpenDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    @Override
    public void onStop() {
        // A dialog window must not outlive its stopped activity.
        dismissOpenDialog();
    }

    @Override
    public void setOrientation(int orientation, boolean animation) {
        // Platform dialogs follow the window's orientation.
    }
}
