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

    /** {@inheritDoc} */
    @Override
    public void showAlertDialogAndFinish(int message, int titleId) {
        // No-op

    }

    /** {@inheritDoc} */
    @Override
    public void showAlertDialogAndFinish(int message) {
        // No-op

    }

}
