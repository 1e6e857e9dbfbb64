/*
 * Stand-in for the device dialog library (amazon.dialog), which no registry serves: the dialog
 * that tells the user that storage is too low for the app's action, with an OK button that closes
 * it.
 */
package amazon.dialog;

import android.content.Context;

public class AmazonLowStorageDialog extends AmazonAlertDialog {

    public AmazonLowStorageDialog(final Context context, final String appName,
            final String action) {
        super(context);
        setTitle(appName);
        setMessage("Storage is low: " + appName + " cannot " + action
                + ". Free up space, then try again.");
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok),
                (OnClickListener) null);
    }
}
