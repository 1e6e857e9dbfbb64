package com.amazon.camera.capture;

import android.net.Uri;

/**
 * An interface for listening to events within an ImageSaver.
 *
 */
public interface ImageSavedListener {
    /**
     * The method called when an image has been saved.
     *
     * @param image The description of the saved image.
     * @param uri The URI of the image that was saved.
     * @param title The title of the image that was saved.
     */
    void onImageSaved(ImageDescriptor image,
                      Uri uri,
                      String title);


    /**
     * This method is called at the beginning of burst save in order to allow any needed setup of state
     */
    public void onBurstSaveStart();

    /**
     * The method called when a series of images has been saved.
     */
    void onBurstSaveComplete();
}
