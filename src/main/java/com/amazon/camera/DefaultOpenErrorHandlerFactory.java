package com.amazon.camera;

import android.app.Activity;

/**
 * The stock OpenErrorHandlerFactory: plain {@link OpenErrorHandler}s.
 */
public class DefaultOpenErrorHandlerFactory implements OpenErrorHandlerFactory {

    @Override
    public OpenErrorHandler getOpenErrorHandler(Activity activity,
            DialogControllerInterface dialogController) {
        return new OpenErrorHandler(activity, dialogController);
    }
}
