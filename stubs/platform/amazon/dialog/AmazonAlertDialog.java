/*
 * Stand-in for the device dialog library (amazon.dialog), which no registry serves: an Android
 * AlertDialog with a title, a message, an OK button and, if asked, a Cancel button, which call
 * back the listener and close the dialog; and a builder for a message dialog.
 */
package amazon.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AmazonAlertDialog extends AlertDialog {

    protected AmazonAlertDialog(final Context context) {
        super(context);
    }

    public AmazonAlertDialog(final Context context, final String title, final String message,
            final AmazonOnDialogButtonClickListener listener, final boolean hasNegativeButton) {
        super(context);
        setTitle(title);
        setMessage(message);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        listener.onPositiveButtonClick(dialog);
                    }
                });
        if (hasNegativeButton) {
            setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            listener.onNegativeButtonClick(dialog);
                        }
                    });
        }
    }

    /** Builds an AmazonAlertDialog from a message and a positive button. */
    public static class AmazonAlertDialogBuilder {
        private final Context mContext;
        private CharSequence mMessage;
        private CharSequence mPositiveText;
        private DialogInterface.OnClickListener mPositiveListener;

        public AmazonAlertDialogBuilder(final Context context) {
            mContext = context;
        }

        public AmazonAlertDialogBuilder setMessage(final CharSequence message) {
            mMessage = message;
            return this;
        }

        public AmazonAlertDialogBuilder setPositiveButton(final CharSequence text,
                final DialogInterface.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        public AmazonAlertDialog create() {
            final AmazonAlertDialog dialog = new AmazonAlertDialog(mContext);
            dialog.setMessage(mMessage);
            if (mPositiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, mPositiveText, mPositiveListener);
            }
            return dialog;
        }
    }
}
