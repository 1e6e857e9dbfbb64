package com.amazon.camera.storage;

import android.content.Context;

import com.amazon.camera.capture.ImageDescriptor;
import com.amazon.camera.capture.ImageSavedListener;
import com.amazon.camera.utils.Streamable;

import java.io.File;

/**
 * Saves and burst callbacks belong between resume() and suspend(). AsyncPhotoSaver throws if they
 * are issued outside that window.
 */
public interface PhotoSaver {
    /** Set up for tracking, and set up the resolver used for saving pictures. */
    void resume(Context context);

    /** Suspend tracking. */
    void suspend();

    /**
     * The burst save has started and this is the first callback of the burst.
     * This is called even if no photos are saved, for example when the burst is
     * immediately cancelled either by the user or low space.
     * 
     * @param listener The listener to be notified.
     */
    void startSavingBurst(ImageSavedListener listener);

    /**
     * The burst save has finished and saving to disk has completed. This is the
     * last callback of a burst, and is only called if saving the entire burst
     * to disk was not explicitly halted.
     * 
     * @param listener The listener to be notified.
     */
    void finishSavingBurst(ImageSavedListener listener);

    /**
     * Save image data.
     * 
     * @param data The image data to save.
     * @param descriptor Description of the image.
     * @param listener The listener to be notified once the image is saved.
     */
    void save(byte[] data, ImageDescriptor descriptor, ImageSavedListener listener);

    /**
     * Same as the byte-array save, but for data that writes itself to a stream.
     */
    void save(Streamable data, ImageDescriptor descriptor, ImageSavedListener listener);

    /**
     * For an image already written to a file. The file is handed to the storage provider instead
     * of image bytes.
     */
    void save(File file, ImageDescriptor descriptor, ImageSavedListener listener);
}
