package com.amazon.camera;

import android.app.Activity;

/**
 * Makes the {@link OpenErrorHandler} that reports a failed camera open. Registered under
 * CameraServiceRegistryKeys.OPEN_ERROR_HANDLER_FACTORY.
 */
public interface OpenErrorHandlerFactory {

    /**
     * @param activity the activity that opens the camera
     * @param dialogController the controller that shows the error dialogs
     * @return a new handler
     */
    OpenErrorHandler getOpenErrorHandler(Activity activity, DialogControllerInterface dialogController);
}
