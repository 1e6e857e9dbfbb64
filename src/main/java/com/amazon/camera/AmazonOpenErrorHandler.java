package com.amazon.camera;

import android.app.Activity;

import com.amazon.android.util.ProductNameFormat;

/**
 * The Amazon definition of the IOpenErrorHandler
 *
 */
public class AmazonOpenErrorHandler extends OpenErrorHandler {

    /**
     * Creates a new AmazonOpenErrorHandler instance.
     * @param activity An instance of an activity
     * @param dialogController The AlertDialogController to use to show an error message if opening
     *            fails
     */
    public AmazonOpenErrorHandler(Activity activity, DialogControllerInterface dialogController) {
        super(activity, dialogController);
    }

    @Override
    protected String getRebootErrorText() {
        // The reboot message is formatted with the short product name.
        return ProductNameFormat.format(mActivity.getResources(), R.string.reboot_needed_error,
                ProductNameFormat.Type.SHORT);
    }
}
