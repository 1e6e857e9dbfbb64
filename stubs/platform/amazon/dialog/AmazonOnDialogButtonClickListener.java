/*
 * Stand-in for the device dialog library (amazon.dialog), which no registry serves: what an
 * AmazonAlertDialog calls back when one of its buttons is clicked.
 */
package amazon.dialog;

import android.content.DialogInterface;

public interface AmazonOnDialogButtonClickListener {
    void onPositiveButtonClick(DialogInterface dialog);

    void onNegativeButtonClick(DialogInterface dialog);
}
