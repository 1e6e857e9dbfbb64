package com.amazon.camera;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Media;
import android.util.Log;

import com.amazon.camera.utils.Streamable;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class defines some constants and some static functions for storage
 * access.
 */
public class Storage {
    protected Storage() {
        // does nothing.
    }

    private static final String TAG = "CameraStorage";

    /**
     * Any character outside letters, digits, hyphen and underscore makes a title illegal. Case is
     * ignored through the flag in generateFilepath. This keeps separators and dots out of
     * generated paths.
     */
    private static final String TITLE_VALIDATION_REGEX = "[^a-z0-9-_]";

    public static final String DCIM =
            Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM).toString();
    public static final String DIRECTORY = DCIM + "/Camera";
    public static final String RAW_DIRECTORY = DIRECTORY + "/raw";

    /**
     * Decimal hash of the lowercased path, in the form MediaStore uses for bucket ids.
     */
    public static final String BUCKET_ID =
            String.valueOf(DIRECTORY.toLowerCase().hashCode());
    public static final String CAMERA_RAW_IMAGE_BUCKET_ID =
            String.valueOf(RAW_DIRECTORY.toLowerCase().hashCode());

    // Storage Threshold values
    public static final long UNAVAILABLE = -1L;
    /**
     * The negative values are status codes from getAvailableSpace and never collide with a real
     * byte count. The threshold is 5 MiB and the warning is 50 MiB.
     */
    public static final long PREPARING = -2L;
    public static final long UNKNOWN_SIZE = -3L;
    public static final long LOW_STORAGE_THRESHOLD = 1024L * 1024L * 5L;
    public static final long LOW_STORAGE_WARNING = 10L * LOW_STORAGE_THRESHOLD;
    /*
     * Minimum free space required for peek and rewind.
     */
    public static final long MIN_SPACE_REQUIRED_FOR_PEEK_REWIND = 1024L * 1024L * 20L;

    /**
     * An approximation of the number of bytes required to save an image.
     */
    public static final long PICTURE_SIZE = 1024L * 1024L * 3L / 2L;
    private static final int BUFSIZE = 4096;


    /**
     * Throws IllegalTitleException before writing if the title is invalid. Returns null without
     * adding a MediaStore row when the file write fails.
     */
    public static Uri addImage(ContentResolver resolver, String title,
                               long date, Location location, int orientation, byte[] jpeg,
                               int width, int height) {
        String path = generateFilepath(title);
        if (!writeFile(path, jpeg)) {
            return null;
        }
        return insertIntoMediaStore(
                resolver, title, date, location, orientation, path, jpeg.length,
                width, height);
    }

    public static Uri addImage(ContentResolver resolver, String title,
                               long date, Location location, int orientation, Streamable data,
                               int width, int height) {
        String path = generateFilepath(title);
        // Write the data.
        int len = writeFile(path, data);
        // A zero or negative byte count is treated as a failed write.
        if (len <= 0) {
            return null;
        }
        // Insert into MediaStore.
        return insertIntoMediaStore(
                resolver, title, date, location, orientation, path, len, width, height);
    }

    /**
     * The row's DATA points at a file already written to path. Insert failures are logged and
     * yield null instead of throwing.
     */
    protected static Uri insertIntoMediaStore(ContentResolver resolver, String title,
                                              long date, Location location, int orientation, String path, int len,
                                              int width, int height) {
        ContentValues values = new ContentValues(9);
        values.put(ImageColumns.TITLE, title);
        values.put(ImageColumns.DISPLAY_NAME, title + ".jpg");
        values.put(ImageColumns.DATE_TAKEN, date);
        values.put(ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(ImageColumns.ORIENTATION, orientation);
        values.put(ImageColumns.DATA, path);
        values.put(ImageColumns.SIZE, len);
        values.put(ImageColumns.WIDTH, width );
        values.put(ImageColumns.HEIGHT, height);

        if (location != null) {
            values.put(ImageColumns.LATITUDE, location.getLatitude());
            values.put(ImageColumns.LONGITUDE, location.getLongitude());
        }

        Uri uri = null;
        try {
            uri = resolver.insert(Media.EXTERNAL_CONTENT_URI, values);
        } catch (Throwable th) {
            Log.e(TAG, "Failed to write MediaStore" + th);
        }
        return uri;
    }

    /**
     * Creates a MediaStore row for path without writing any file there. Returns null if the insert
     * throws.
     */
    public static Uri newImage(ContentResolver resolver, String title,
            long date, int width, int height, String pictureFormat) {
      String path = generateFilepath(title);
      // Insert into MediaStore.
      ContentValues values = new ContentValues(4);
      values.put(ImageColumns.DATE_TAKEN, date);
      values.put(ImageColumns.DATA, path);
      values.put(ImageColumns.WIDTH, width);
      values.put(ImageColumns.HEIGHT, height);

      Uri uri = null;
      try {
          uri = resolver.insert(Media.EXTERNAL_CONTENT_URI, values);
      } catch (Throwable th) {
          Log.e(TAG, "Failed to new image" + th);
      }
      return uri;
    }

    /**
     * Writes the byte array to a temporary file and then moves the file to the
     * destination file path and updates the media store entry.
     *
     * @param resolver             the resolver for the content
     * @param imageUri             the URI for the image
     * @param newTitle             the new file name
     * @param location             a {@link Location} object
     * @param orientationRotation  orientation rotation
     * @param jpeg                 the byte array for the image
     * @param width                the width of the image
     * @param height               the height of the image
     * @param pictureFormatterName the picture format for byte array.
     */
    public static boolean updateImage(ContentResolver resolver, Uri imageUri,
            String newTitle, Location location, int orientationRotation, byte[] jpeg, int width,
            int height, String pictureFormatterName) {
        boolean result = false;
        FileOutputStream tempFile = null;
        try {
            // For title "IMG_1", the bytes go to DIRECTORY/IMG_1.jpg.tmp and are then renamed to
            // DIRECTORY/IMG_1.jpg.
            String tmpImageName = generateFilepath(newTitle) + ".tmp";

            try {
                // Make sure Camera directory exists.
                File directory = new File(Storage.DIRECTORY);
                if (!directory.exists()) {
                    directory.mkdirs();
                }

                tempFile = new FileOutputStream(tmpImageName);
                tempFile.write(jpeg);
                tempFile.close();

            } catch (Exception e) {
                Log.e(TAG, "Failed to write image", e);
                // A failed write returns false before MediaStore is touched.
                return false;
            } finally {
                if (tempFile != null) {
                    try {
                        tempFile.close();
                    } catch (Exception ignored) {
                    }
                }
            }

            File srcFile = new File(tmpImageName);
            result = updateImage(resolver, imageUri, newTitle, srcFile,
                    location, orientationRotation, width, height);

        } finally {
            if (tempFile != null) {
                try {
                    tempFile.close();
                } catch (Exception ignored) {
                }
            }
        }

        return result;
    }

    /**
     * Renames a file and updates the media store entry.
     *
     * @param resolver         the resolver for the content
     * @param imageUri         the URI for the image
     * @param newTitle         the new file name
     * @param srcFile          the file to move
     * @param location         a {@link Location} object
     * @param orientation      orientation of the image
     * @param width            the width of the image
     * @param height           the height of the image
     */
    public static boolean updateImage(
            ContentResolver resolver, Uri imageUri, String newTitle,
            File srcFile, Location location, int orientation, int width, int height) {
        boolean result = false;

        // Size is read from srcFile before the move.
        long size = srcFile.length();
        File file = new File(generateFilepath(newTitle));

        // do the move
        if (!srcFile.renameTo(file)) {
            Log.e(TAG, "Failed to rename " + srcFile.getPath() + " to " + file.getPath());
            return false;
        }

        // update Media Store
        ContentValues values = new ContentValues(9);
        values.put(ImageColumns.TITLE, newTitle);
        values.put(ImageColumns.DISPLAY_NAME, file.getName());
        values.put(ImageColumns.DATA, file.getPath());
        values.put(ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(ImageColumns.ORIENTATION, orientation);
        values.put(ImageColumns.SIZE, size);
        values.put(ImageColumns.WIDTH, width);
        values.put(ImageColumns.HEIGHT, height);

        if (location != null) {
            values.put(ImageColumns.LATITUDE, location.getLatitude());
            values.put(ImageColumns.LONGITUDE, location.getLongitude());
        }

        try {
            resolver.update(imageUri, values, null, null);
            // True once update returns without throwing, whatever number of rows it reports.
            result = true;

        } catch (Throwable th) {
            Log.e(TAG, "Failed to update image" + th);
        }

        return result;
    }

    /**
     * Deletes an image.
     *
     * @param resolver the resolver for the content
     * @param imageUri the URI to be deleted
     */
    public static void deleteImage(ContentResolver resolver, Uri imageUri) {
        try {
            resolver.delete(imageUri, null, null);
        } catch (Throwable e) {
            Log.e(TAG, "Failed to delete image: " + imageUri);
        }
    }

    /**
     * Generates a file path for given title.
     *
     * @param title the title of the image
     * @return a file path for the given title
     */
    public static String generateFilepath(String title) {
        // An empty or illegal title throws the unchecked IllegalTitleException. For example,
        // "IMG_20" becomes DIRECTORY + "/IMG_20.jpg", while "a.b" and "a/b" are rejected.
        Pattern p = Pattern.compile(TITLE_VALIDATION_REGEX, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(title);
        boolean illegalTitleFound = m.find();
        boolean emptyTitleFound = (title.length() == 0);

        if (emptyTitleFound || illegalTitleFound) {
            throw new IllegalTitleException("Illegal title: " + title + " provided");
        }

        return DIRECTORY + '/' + title + ".jpg";
    }

    public static class IllegalTitleException extends RuntimeException {
        public IllegalTitleException(String s) {
            super(s);
        }
    }

    /**
     * @return the available space.
     */
    public static long getAvailableSpace() {
        return getAvailableSpace(DIRECTORY);
    }

    /**
     * @param storagePath a path to a directory, where only storage is the
     *                    containing partition
     * @return the available space.
     */
    public static long getAvailableSpace(String storagePath) {
        // Returns PREPARING while media is being checked. Returns UNAVAILABLE when storage is not
        // mounted or the directory is not writable, and UNKNOWN_SIZE when StatFs fails. Callers
        // must test for these negative values before comparing against thresholds.
        String state = Environment.getExternalStorageState();
        Log.d(TAG, "External storage state=" + state);
        if (Environment.MEDIA_CHECKING.equals(state)) {
            return PREPARING;
        }
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return UNAVAILABLE;
        }

        File dir = new File(storagePath);
        //noinspection ResultOfMethodCallIgnored
        dir.mkdirs();
        if (dir.isDirectory() && dir.canWrite()) {
            try {
                StatFs stat = new StatFs(storagePath);
                // The cast to long comes before the multiply. For example, 1,000,000 blocks × 4096
                // bytes is 4,096,000,000, which would overflow int.
                return stat.getAvailableBlocks() * (long) stat.getBlockSize();
            } catch (Exception e) {
                Log.i(TAG, "Fail to access external storage", e);
                return UNKNOWN_SIZE;
            }
        }
        return UNAVAILABLE;
    }

    public static void ensureOSXCompatible() {
        File nnnAndroid = new File(DCIM, "100ANDRO");
        // Failure is only logged.
        if (!(nnnAndroid.exists() || nnnAndroid.mkdirs())) {
            Log.e(TAG, "Failed to create " + nnnAndroid.getPath());
        }
    }

    /**
     * @return true if the file was written successfully. false otherwise.
     */
    public static boolean writeFile(String path, byte[] jpeg) {
        FileOutputStream out = null;
        try {
            try {
                out = new FileOutputStream(path);
                out.write(jpeg);
            } catch (Exception e) {
                Log.e(TAG, "Failed to write image", e);
                return false;
            }
        } finally {
            closeSilently(out);
        }
        return true;
    }

    /**
     * @param path Path of the file to write.
     * @param data Streamable representing the file we are writing.
     * @return The number of bytes written or 0 if the data cannot be written.
     */
    public static int writeFile(String path, Streamable data) {
        FileOutputStream out = null;
        try {
            try {
                out = new FileOutputStream(path);
                return data.writeToStream(out);
            } catch (Exception e) {
                Log.e(TAG, "Failed to write image", e);
                return 0;
            }
        } finally {
            closeSilently(out);
        }
    }


    private static void closeSilently(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Throwable t) {
            // do nothing
        }
    }



    /**
     * Returns null if opening the file or reading all filesize bytes fails.
     */
    public static byte[] readFile(String path, int filesize) {
        FileInputStream in = null;
        byte[] jpeg = null;
        try {
            try {
                in = new FileInputStream(path);
                jpeg = new byte[filesize];
                new DataInputStream(in).readFully(jpeg);
            } catch (Exception e) {
                Log.e(TAG, "Failed to read image", e);
                jpeg = null;
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
        return jpeg;
    }


}
