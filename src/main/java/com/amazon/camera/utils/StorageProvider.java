/*
 * Declares image storage operations as instance methods: adding, creating, updating and deleting
 * images through a ContentResolver, building file paths, checking free space and writing files.
 * Code that holds a StorageProvider can be given any implementation. The nested default
 * implementation has no state and passes each argument to the Storage method of the same name.
 */
package com.amazon.camera.utils;

import android.content.ContentResolver;
import android.location.Location;
import android.net.Uri;

import com.amazon.camera.Storage;

import java.io.File;

/**
 * A StorageProvider allows images to be stored and retrieved via the
 * associated Uri.  The default implementation delegates every call to
 * the equivalent static method of Storage.
 */
public interface StorageProvider {
    /**
     * Holds no fields, so a single instance can be shared by any number of callers.
     */
    public static class DefaultStorageProvider implements StorageProvider {

        /**
         * The byte[] and Streamable overloads are chosen at compile time by the static type of the
         * data argument.
         */
        public Uri addImage(ContentResolver resolver, String title, long date,
                            Location location, int orientation, byte[] jpeg,
                            int width, int height) {

            return Storage.addImage(resolver, title, date, location, orientation, jpeg, width, height);
        }

        public Uri addImage(ContentResolver resolver, String title, long date,
                            Location location, int orientation, Streamable data,
                            int width, int height) {

            return Storage.addImage(resolver, title, date, location, orientation, data, width, height);
        }

        /**
         * Takes only a title, date, dimensions and picture format, with no image data, and returns
         * the Uri that Storage creates.
         */
        public Uri newImage(ContentResolver resolver, String title,
                            long date, int width, int height, String pictureFormat) {

            return Storage.newImage(resolver, title, date, width, height, pictureFormat);
        }

        /**
         * This overload takes the encoded bytes and a picture format; the one below takes a
         * temporary file and no format.
         */
        public boolean updateImage(ContentResolver resolver, Uri uri, String title,
                                   Location location, int orientation, byte[] jpeg,
                                   int width, int height, String pictureFormat) {

            return Storage.updateImage(resolver, uri, title, location, orientation,
                                        jpeg, width, height, pictureFormat);
        }

        public boolean updateImage(ContentResolver resolver, Uri uri, String title,
                                   File temporaryFile, Location location, int orientation,
                                   int width, int height) {

            return Storage.updateImage(resolver, uri, title, temporaryFile, location,
                                        orientation, width, height);
        }

        public void deleteImage(ContentResolver resolver, Uri uri) {
            Storage.deleteImage(resolver, uri);
        }

        public String generateFilepath(String title) {
            return Storage.generateFilepath(title);
        }

        public long getAvailableSpace() {
            return Storage.getAvailableSpace();
        }

        public long getAvailableSpace(String path) {
            return Storage.getAvailableSpace(path);
        }

        public void ensureOSXCompatible() {
            Storage.ensureOSXCompatible();
        }

        public boolean writeFile(String filePath, byte[] fileData) {
            return Storage.writeFile(filePath, fileData);
        }

        public boolean writeFile(String filePath, Streamable fileData) {
            // Storage's Streamable writeFile returns a number, which is mapped to a boolean: 0 or
            // any positive value gives true, while -1 gives false.
            return Storage.writeFile(filePath, fileData) >= 0;
        }

    }

    /**
     * Interface members are implicitly public and abstract, so these modifiers change nothing, and
     * an implementation must supply all twelve methods.
     */
    public Uri addImage(ContentResolver resolver, String title, long date,
                        Location location, int orientation, Streamable jpeg,
                        int width, int height);

    public Uri addImage(ContentResolver resolver, String title, long date,
                        Location location, int orientation, byte[] jpeg,
                        int width, int height);

    public Uri newImage(ContentResolver resolver, String title,
                        long date, int width, int height, String pictureFormat);

    public boolean updateImage(ContentResolver resolver, Uri uri, String title,
                               Location location, int orientation, byte[] jpeg,
                               int width, int height, String pictureFormat);

    public boolean updateImage(ContentResolver resolver, Uri uri, String title,
                               File temporaryFile, Location location, int orientation,
                               int width, int height);

    public void deleteImage(ContentResolver resolver, Uri uri);

    public String generateFilepath(String title);

    public long getAvailableSpace();

    public long getAvailableSpace(String path);

    public void ensureOSXCompatible();

    /**
     * The byte[] overload reports success directly as a boolean, whereas the default
     * implementation has to derive the Streamable overload's boolean from a numeric result.
     */
    public boolean writeFile(String filePath, byte[] fileData);

    public boolean writeFile(String filePath, Streamable fileData);
}
