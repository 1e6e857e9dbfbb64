package com.amazon.camera.storage;

import android.location.Location;
import android.net.Uri;

import com.amazon.camera.capture.ImageType;
import com.amazon.camera.utils.Streamable;

import java.io.File;

/**
 * AsyncPhotoSaver keeps one instance per resume() and passes it to each queued save request.
 */
public interface StorageProvider {

    boolean isStorageLow();

    byte[] readFile(String filepath, int extraSpace);

    /**
     * AsyncPhotoSaver puts the returned URI on the saved image's descriptor and passes it to the
     * listener.
     */
    Uri addImage(String title, long date, Location location, int rotation, Streamable jpegData, int width, int height,
            ImageType imageType);

    /**
     * Removes the image with the given URI value (and its thumbnail if it
     * exists) from the provider and the file system.
     */
    void deleteImage(Uri uri);

    /**
     * Generate the file path for a video.
     * 
     * @param title The name of the video.
     * @param fileType The file type extension (including the dot)
     * @return The file path for the video.
     */
    String generateVideoFilePath(String title, String fileType);

    /**
     * Rename a temporary video file to its final file path.
     * 
     * @param videoTempPath The temporary file holding the video.
     * @param internalPath The path used for renaming the file.
     * @return the final file path for the video.
     */
    String renameTempVideoToFinalFilePath(String videoTempPath, String internalPath);

    /**
     * Write a file's bytes to the file system.
     * 
     * @param filepath The full directory path to the file.
     * @param bytes The byte array to write.
     * @return false if there was an issue.
     */
    boolean writeFile(String filepath, byte[] bytes);

    /**
     * Write a file's bytes to the file system.
     * 
     * @param filepath The full directory path to the file.
     * @param streamable The streamable to write.
     * @return false if there was an issue.
     */
    boolean writeFile(String filepath, Streamable streamable);

    /**
     * Creates an entry before the file data is attached. Pair it with updateImage, which takes the
     * URI returned here.
     */
    Uri newImage(String title, long date, int width, int height);

    Uri newRewindImage(String title);

    /**
     * Attaches an already written file, plus its location, orientation and size, to an entry
     * created by newImage.
     */
    boolean updateImage(Uri uri, String title, File file, Location loc, int orientation, int width, int height,
            ImageType imageType);

    /**
     * Update the number of burst photos in the description.
     * 
     * @param uri Image URI.
     * @param count Burst count.
     */
    void updateBurstImageCountDescription(Uri uri, int count);

    /**
     * Add an image to a rewind file.
     * 
     * @param rewindPath The rewind file to add the image to.
     * @param image The Streamable containing the image data.
     * @return the Streamable Uri if it was written to the file.
     */
    Uri addRewindImage(String rewindPath, Streamable image);

    void ensureOSXCompatible();

    void refreshAvailableSpace();

    String getBucketId();

    /**
     * @return the amount of space available on the the primary storage. If the
     *         SD-card is present, this will return the amount of space left.
     *         Otherwise, it will return the amount of space left on the
     *         internal storage.
     */
    long getAvailableSpace();

    /**
     * @param packageName name of the app for which we are checking remaining
     *            space.
     * @return the amount of space available on the the app's primary storage.
     *         If the SD-card is present, this will return the amount of space
     *         left. Otherwise, it will return the amount of space left on the
     *         internal storage.
     */
    public long getAvailableSpace(String packageName);

    String generateImageFilePath(String imageName);

    String generateRewindImageFilePath(String imageName);

    String getRawBucketId();

    /**
     * In DefaultStorageProvider, getRawDirectory returns a subfolder of this directory.
     */
    String getDirectory();

    String getRawDirectory();

}
