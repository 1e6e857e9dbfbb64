/*
 * Does nothing for every dialog request: no dialog is shown, nothing is dismissed, and neither
 * Runnable passed to showAlertDialog is ever run.
 */
package com.amazon.camera;

/**
 * No-op implementation
 *
 */
public class NoOpDialogController implements DialogControllerInterface {

    /** {@inheritDoc} */
    @Override
    public void showAlertDialog(String title, String message, String positiveText,
            Runnable positiveAction, String negativeText, Runnable negativeAction) {
        // No-op
    }

    public void showAlertDialogAndFinish(int message, int titleId) {
        // No-op

    }

    public void showAlertDialogAndFinish(int message) {
        // No-op

    }

    @Override
    public void dismissOpenDialog() {
        // No-op
    }

    @Override
    public void onStop() {
        // No-op
    }

    @Override
    public void setOrientation(int orientation, boolean animation) {
        // No-op
    }
}
