package com.amazon.camera;

import android.app.Activity;

/**
 * An Android Platform definition of the OpenErrorHandlerFactory
 *
 */
public class AmazonOpenErrorHandlerFactory implements OpenErrorHandlerFactory {

    /* (non-Javadoc)
     * @see com.amazon.camera.OpenErrorHandlerFactory#getOpenErrorHandler(android.app.Activity, com.amazon.camera.DialogControllerInterface)
     */
    @Override
    public OpenErrorHandler getOpenErrorHandler(Activity activity,
            DialogControllerInterface dialogController) {
        // A new handler is created on each call; nothing is shared between activities.
        return new AmazonOpenErrorHandler(activity, dialogController);
    }
}
