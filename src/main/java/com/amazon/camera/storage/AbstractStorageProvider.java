/*
 * Implements the file and MediaStore side of StorageProvider over a directory that subclasses
 * supply through getDirectory and getRawDirectory. Every image, rewind and video path comes from a
 * FilePathGenerator, which rejects titles that are empty or contain characters outside its allowed
 * set, such as slashes or spaces. An image is either written and inserted into MediaStore in one
 * step, or reserved with newImage and completed later by updateImage, which renames a temporary
 * file onto the same title's path. Rewind images go to a hidden .rewind subdirectory with a
 * .nomedia marker and are addressed by file Uris rather than MediaStore rows. Free space is
 * measured with StatFs and cached until refreshed.
 */
package com.amazon.camera.storage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.util.Log;

import com.amazon.camera.Util;
import com.amazon.camera.capture.ImageType;
import com.amazon.camera.utils.Streamable;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A storage provider that allows for temporary files.
 */
public abstract class AbstractStorageProvider implements StorageProvider {
    /**
     * This path is resolved once when the class loads, and ensureOSXCompatible creates 100ANDRO
     * under it.
     */
    protected static final String DCIM = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
    protected static final String REWIND_HIDDEN_DIRECTORY = "/.rewind";
    private static final String TAG = AbstractStorageProvider.class.getSimpleName();
    /**
     * This value in mCachedAvailableSpace means no measurement has been taken yet, and it makes
     * getAvailableSpace measure before answering.
     */
    private static final int UNKNOWN_AVAILABLE_SPACE = -1;
    /**
     * This is the prefix for the DESCRIPTION value written by updateBurstImageCountDescription;
     * for example, a burst count of 5 gives BURST_COUNT_5.
     */
    private static final String IMAGE_DESCRIPTION_BURST_COUNT = "BURST_COUNT_";


    protected final ContentResolver mContentResolver;
    /**
     * Every path this class builds comes from this generator, which setFilePathGenerator can
     * replace.
     */
    private FilePathGenerator mFilePathGenerator;
    private long mCachedAvailableSpace = UNKNOWN_AVAILABLE_SPACE;

    public AbstractStorageProvider(final ContentResolver contentResolver) {
        mContentResolver = contentResolver;
        // The generator keeps the directory string returned here, so later changes to
        // getDirectory's result do not reach paths until setFilePathGenerator installs a new
        // generator.
        mFilePathGenerator = new FilePathGenerator(getDirectory());
    }

    protected void setFilePathGenerator(final FilePathGenerator filePathGenerator) {
        mFilePathGenerator = filePathGenerator;
    }

    @Override
    public Uri addImage(final String title, final long date, final Location location,
                        final int orientation, final Streamable streamable, final int width,
                        final int height, final ImageType imageType) {

        // An invalid title throws IllegalTitleException here, before any file is opened.
        final String path = mFilePathGenerator.generateImageFilePath(title);
        final int size = writeStream(path, streamable);

        final Uri uri;
        // A failed write (-1) and a write of 0 bytes both return null without inserting a
        // MediaStore row.
        if (size > 0) {
            uri = insertIntoMediaStore(title, date, location, orientation,
                path, size, width, height, imageType);
        } else {
            Log.e(TAG, "Failed to add image");
            uri = null;
        }

        return uri;
    }


    protected Uri insertIntoMediaStore(final String title, final long date,
                                       final Location location, final int orientation,
                                       final String path, final int size, final int width,
                                       final int height, final ImageType imageType) {
        // The capacity of 10 matches the fixed columns below; latitude and longitude add two more
        // when a location is given, and ContentValues grows to hold them.
        final ContentValues values = new ContentValues(10);
        values.put(ImageColumns.TITLE, title);
        // DISPLAY_NAME always ends in .jpg and MIME_TYPE is always image/jpeg, whatever the
        // ImageType; the type itself is stored as text in DESCRIPTION.
        values.put(ImageColumns.DISPLAY_NAME, title + ".jpg");
        values.put(ImageColumns.DATE_TAKEN, date);
        values.put(ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(ImageColumns.ORIENTATION, orientation);
        values.put(ImageColumns.DATA, path);
        values.put(ImageColumns.SIZE, size);
        values.put(ImageColumns.WIDTH, width);
        values.put(ImageColumns.HEIGHT, height);
        values.put(ImageColumns.DESCRIPTION, imageType.toString());
        if (location != null) {
            values.put(ImageColumns.LATITUDE, location.getLatitude());
            values.put(ImageColumns.LONGITUDE, location.getLongitude());
        }

        final Uri uri;
        try {
            // Any Throwable from the provider, not only runtime exceptions, is logged and becomes
            // a null Uri.
            uri = mContentResolver.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (final Throwable ex) {
            Log.e(TAG, "Failed to write MediaStore" + ex);
            return null;
        }
        return uri;
    }

    @Override
    public Uri newImage(final String title, final long date, final int width, final int height) {
        // This only reserves a MediaStore row holding the date, path and dimensions and writes
        // nothing to disk. updateImage later fills in the other columns after renaming a temporary
        // file onto the path derived from the same title.
        final String path = mFilePathGenerator.generateImageFilePath(title);
        final ContentValues values = new ContentValues(4);
        values.put(ImageColumns.DATE_TAKEN, date);
        values.put(ImageColumns.DATA, path);
        values.put(ImageColumns.WIDTH, width);
        values.put(ImageColumns.HEIGHT, height);

        final Uri uri;
        try {
            uri = mContentResolver.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (final Throwable ex) {
            Log.e(TAG, "Failed to new image: " + ex);
            return null;
        }
        return uri;
    }

    @Override
    public Uri newRewindImage(final String title) {
        final Uri.Builder uriBuilder = new Uri.Builder();
        // The Uri carries only the path from generateImageFilePath, with no scheme, and nothing is
        // inserted into MediaStore.
        final String path = mFilePathGenerator.generateImageFilePath(title);
        uriBuilder.path(path);
        return uriBuilder.build();
    }

    @Override
    public boolean updateImage(final Uri uri, final String title, final File temporaryFile,
                               final Location location, final int orientation, final int width,
                               final int height, final ImageType imageType) {
        // The size is read before the rename, while temporaryFile still names an existing file.
        final long size = temporaryFile.length();
        final File targetFile = renameTempImage(temporaryFile, title);
        // A failed rename reports false and leaves the MediaStore row unchanged.
        if (targetFile == null) {
            return false;
        }

        final ContentValues values = new ContentValues(10);
        values.put(ImageColumns.TITLE, title);
        // DATA is not set here, so the row keeps the path that newImage stored. DISPLAY_NAME comes
        // from the renamed file; for example, title IMG_1 under directory D gives D/IMG_1.jpg and
        // the name IMG_1.jpg.
        values.put(ImageColumns.DISPLAY_NAME, targetFile.getName());
        values.put(ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(ImageColumns.ORIENTATION, orientation);
        values.put(ImageColumns.SIZE, size);
        values.put(ImageColumns.WIDTH, width);
        values.put(ImageColumns.HEIGHT, height);
        values.put(ImageColumns.DESCRIPTION, imageType.toString());

        if (location != null) {
            values.put(ImageColumns.LATITUDE, location.getLatitude());
            values.put(ImageColumns.LONGITUDE, location.getLongitude());
        }

        try {
            mContentResolver.update(uri, values, null, null);
        } catch (final Throwable ex) {
            Log.e(TAG, "Failed to update image: " + ex);
            return false;
        }
        return true;
    }

    /**
     * The second argument is passed to generateImageFilePath as a title, so it must pass the same
     * title validation.
     */
    private File renameTempImage(final File tempImage, final String targetImagePath) {
        return renameTempFileToFinalFile(tempImage,
            new File(mFilePathGenerator.generateImageFilePath(targetImagePath)));
    }

    @Override
    public String renameTempVideoToFinalFilePath(final String tempVideoPath, final String finalVideoPath) {
        final File targetFile = renameTempFileToFinalFile(new File(tempVideoPath),
                new File(finalVideoPath));

        // On success the caller's final path is returned unchanged; when renameTo fails the result
        // is null.
        return targetFile == null ? null : finalVideoPath;
    }

    protected File renameTempFileToFinalFile(final File temporaryFile, final File targetFile) {
        // renameTo signals failure by returning false, not by throwing, so this boolean is the
        // only failure signal.
        final boolean success = temporaryFile.renameTo(targetFile);
        if (!success) {
            Log.e(TAG, "Failed to rename temp file");
            return null;
        }
        return targetFile;
    }

    @Override
    public Uri addRewindImage(final String title, final Streamable temporaryFileStreamable) {
        // The hidden directory is created lazily, the first time a rewind image is added and it is
        // missing.
        File rewindDirectory = new File(getDirectory() + REWIND_HIDDEN_DIRECTORY);
        final boolean rewindDirectoryExists = rewindDirectory.exists();

        if (!rewindDirectoryExists) {
            final boolean wasRewindDirectoryInitialized = initializeRewindHiddenDirectory(rewindDirectory);
            if (!wasRewindDirectoryInitialized) {
                return null;
            }
        }

        final String filePath = mFilePathGenerator.generateRewindImageFilePath(title);
        final File finalRewindFile = new File(filePath);
        // A Streamable write that produces 0 bytes still counts as success here; only an
        // IOException makes this return null.
        final boolean success = writeFile(filePath, temporaryFileStreamable);
        if (!success) {
            Log.e(TAG, "Failed to write rewind file.");
            return null;
        }

        // Because this is a file Uri, deleteImage later deletes it directly from disk instead of
        // going through the ContentResolver.
        final Uri uri = Uri.fromFile(finalRewindFile);

        return uri;
    }

    private boolean initializeRewindHiddenDirectory(final File rewindDirectory) {
        try {
            // mkdirs returns false when the directory already exists, so callers check exists
            // first.
            final boolean rewindDirectoryWasCreated = rewindDirectory.mkdirs();
            if (!rewindDirectoryWasCreated) {
                Log.e(TAG, "Failed to create the rewind directory.");
                return false;
            }

            final String nomediaFormat = "%s%s/%s";
            final String nomediaFileName = ".nomedia";
            File nomediaFile = new File(String.format(nomediaFormat, getDirectory(), REWIND_HIDDEN_DIRECTORY, nomediaFileName));
            // The .nomedia marker tells Android media scanning to skip this folder.
            // createNewFile's result is ignored, so an existing marker does not fail
            // initialization; only an IOException does.
            nomediaFile.createNewFile();
        } catch (final IOException ioException) {
            Log.e(TAG, "Failed to create '.nomedia' file in rewind directory.", ioException);
            return false;
        }

        return true;
    }

    @Override
    public void deleteImage(final Uri uri) {
        // Uris with the file scheme, such as those from addRewindImage, are deleted from disk. Any
        // other Uri goes to ContentResolver.delete, and a failure there is only logged.
        if ("file".equals(uri.getScheme())) {
            deleteUriFileImage(uri);
        } else {
            try {
                mContentResolver.delete(uri, null, null);
            } catch (final Throwable th) {
                Log.e(TAG, "Failed to delete image: " + uri);
            }
        }
    }

    /**
     * Deletes an image from Uri file scheme.
     *
     * @param uri Uri that represents image path.
     */
    private void deleteUriFileImage(final Uri uri) {
        final File imageFile = new File(uri.getPath());

        if (imageFile.isFile()) {
            final boolean isImageFileDeleted = imageFile.delete();

            if (!isImageFileDeleted) {
                Log.d(TAG, "Failed to delete Uri file  image");
            }

        } else {
            Log.e(TAG, "Failed to identify Uri file image");
        }
    }

    @Override
    public String generateImageFilePath(final String title) {
        return mFilePathGenerator.generateImageFilePath(title);
    }

    @Override
    public String generateRewindImageFilePath(final String title) {
        return mFilePathGenerator.generateRewindImageFilePath(title);
    }

    @Override
    public String generateVideoFilePath(final String title, final String extension) {
        return mFilePathGenerator.generateVideoFilePath(title, extension);
    }

    @Override
    public void refreshAvailableSpace() {
        // The raw result is cached, so a status code such as UNAVAILABLE or PREPARING is stored
        // exactly like a byte count.
        mCachedAvailableSpace = getAvailableSpace(getDirectory());
    }

    @Override
    public long getAvailableSpace() {
        // Space is measured lazily on first use; after that the cached value is returned until
        // refreshAvailableSpace runs again.
        if (mCachedAvailableSpace == UNKNOWN_AVAILABLE_SPACE) {
            refreshAvailableSpace();
        }

        return mCachedAvailableSpace;
    }

    @Override
    public long getAvailableSpace(final String directory) {
        // Returns free bytes, or UNAVAILABLE when storage is unmounted or the folder is not a
        // writable directory. Returns PREPARING while the volume is being checked and UNKNOWN_SIZE
        // if StatFs throws.
        long space = StorageConstants.UNAVAILABLE;
        final String state = getExternalStorageState();
        Log.d(TAG, "External storage state=" + state);
        if (Environment.MEDIA_CHECKING.equals(state)) {
            return StorageConstants.PREPARING;
        }
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return StorageConstants.UNAVAILABLE;
        }

        final File dir = new File(directory);
        // mkdirs makes sure the folder exists before StatFs reads it; its result is ignored, and
        // the isDirectory and canWrite check decides instead.
        dir.mkdirs();
        final boolean isDirectory = dir.isDirectory() && dir.canWrite();
        if (isDirectory) {
            try {
                final StatFs stat = getStatFs(directory);
                // The multiplication is done in long so large volumes do not overflow int; for
                // example, 1,000,000 blocks of 4096 bytes is 4,096,000,000, which is beyond int
                // range.
                space = stat.getAvailableBlocks() * (long) stat.getBlockSize();
            } catch (final Exception ex) {
                Log.i(TAG, "Fail to access external storage", ex);
                space = StorageConstants.UNKNOWN_SIZE;
            }
        }
        return space;
    }

    /**
     * getStatFs and getExternalStorageState are protected so subclasses can substitute the
     * filesystem statistics and the storage state.
     */
    protected StatFs getStatFs(final String directory) throws Exception {
        return new StatFs(directory);
    }

    protected String getExternalStorageState() {
        return Environment.getExternalStorageState();
    }

    @Override
    public void ensureOSXCompatible() {
        final File dcimDirectory = new File(DCIM, "100ANDRO");
        // This succeeds if the folder already exists or mkdirs creates it; a failure is only
        // logged.
        final boolean isOSXCompatible = dcimDirectory.exists() || dcimDirectory.mkdirs();

        if (!isOSXCompatible) {
            Log.e(TAG, "Failed to create " + dcimDirectory.getPath());
        }
    }

    @Override
    public boolean writeFile(final String path, final byte[] jpeg) {
        FileOutputStream out = null;
        boolean status = false;
        try {
            // FileOutputStream truncates any existing file at this path before writing.
            out = new FileOutputStream(path);
            out.write(jpeg);
            status = true;
        } catch (final IOException ex) {
            Log.e(TAG, "Failed to write file", ex);
        } finally {
            Util.closeSilently(out);
        }
        return status;
    }

    @Override
    public boolean writeFile(final String path, final Streamable streamable) {
        final int size = writeStream(path, streamable);
        // Unlike addImage, this treats 0 bytes written as success; only -1 from an IOException
        // fails.
        return size >= 0;
    }

    /**
     * Writes the streamable content to the given path and returns the number of bytes.
     *
     * @return The number of bytes written or -1 if unable to write the file.
     */
    protected int writeStream(final String path, final Streamable streamable) {
        FileOutputStream out = null;
        int size = -1;
        try {
            out = new FileOutputStream(path);
            // The Streamable returns its own byte count; if an IOException is thrown, size stays
            // at -1.
            size = streamable.writeToStream(out);
        } catch (final IOException ex) {
            Log.e(TAG, "Failed to write file stream", ex);
        } finally {
            Util.closeSilently(out);
        }

        return size;
    }

    @Override
    public byte[] readFile(final String path, final int size) {
        FileInputStream in = null;
        byte[] jpeg = null;
        try {
            in = new FileInputStream(path);
            // Exactly size bytes are read. A shorter file makes readFully throw, and a negative
            // size fails when the array is allocated; both are caught and return null. A longer
            // file is read only up to size.
            jpeg = new byte[size];
            new DataInputStream(in).readFully(jpeg);
        } catch (final Exception ex) {
            Log.e(TAG, "Failed to read image", ex);
            jpeg = null;
        } finally {
            Util.closeSilently(in);
        }
        return jpeg;
    }

    @Override
    public boolean isStorageLow() {
        // A fresh measurement is forced so the check never uses a stale cached value.
        refreshAvailableSpace();
        // LOW_STORAGE_THRESHOLD is 20 MiB. The error codes UNAVAILABLE, PREPARING and UNKNOWN_SIZE
        // are all below it, so unavailable storage also counts as low.
        return getAvailableSpace() <= StorageConstants.LOW_STORAGE_THRESHOLD;
    }

    @Override
    public String getBucketId() {
        return computeBucketId(getDirectory());
    }

    @Override
    public String getRawBucketId() {
        return computeBucketId(getRawDirectory());
    }

    private String computeBucketId(final String directoryPath) {
        // The id is the decimal hashCode of the lower-cased path. Paths that differ only in case
        // share an id, and the value can be negative.
        return String.valueOf(directoryPath.toLowerCase().hashCode());
    }

    @Override
    public abstract String getDirectory();

    @Override
    public abstract String getRawDirectory();



    @Override
    public void updateBurstImageCountDescription(final Uri uri, final int burstCount) {
        final ContentValues values = new ContentValues();
        // This overwrites the ImageType text that was stored in DESCRIPTION on insert. Unlike the
        // other update paths, exceptions from update reach the caller.
        values.put(ImageColumns.DESCRIPTION, String.format("%s%d", IMAGE_DESCRIPTION_BURST_COUNT, burstCount));

        mContentResolver.update(uri, values, null, null);
    }

    protected static class FilePathGenerator {

        /**
         * The pattern matches any character outside the allowed set, and validateFileTitle
         * compiles it case-insensitively so upper-case letters are allowed as well.
         */
        private static final String ILLEGAL_CHARACTER_REGEX = "[^a-z0-9-_\\.]";
        private final String mDirectory;

        public FilePathGenerator(final String directory) {
            mDirectory = directory;
        }

        /**
         * Generates a path for an image file with the provided {@code title}.
         *
         * @param title Image title which will be used as part of the file name.
         * @return The path generated.
         * @throws IllegalTitleException if the provided {@code title} is not a valid file name.
         */
        public String generateImageFilePath(final String title) {
            validateFileTitle(title);

            // Example: directory D and title IMG_1 give D/IMG_1.jpg.
            return String.format("%s/%s%s", mDirectory, title, ".jpg");
        }

        public String generateRewindImageFilePath(final String title) {
            validateFileTitle(title);

            // REWIND_HIDDEN_DIRECTORY already starts with a slash, so no separator is added before
            // it; directory D and title r1 give D/.rewind/r1.jpg.
            return String.format("%s%s/%s%s", mDirectory, REWIND_HIDDEN_DIRECTORY, title, ".jpg");
        }

        /**
         * Generates a path for a video file with the provided {@code title}.
         *
         * @param title Video title which will be used as part of the file name.
         * @return The path generated.
         * @throws IllegalTitleException if the provided {@code title} is not a valid file name.
         */
        public String generateVideoFilePath(final String title, final String extension) {
            validateFileTitle(title);

            // The extension is appended as given, so it must include the dot; title v1 with .mp4
            // gives D/v1.mp4.
            return String.format("%s/%s%s", mDirectory, title, extension);
        }

        private void validateFileTitle(final String title) {
            final Pattern pattern = Pattern.compile(ILLEGAL_CHARACTER_REGEX, Pattern.CASE_INSENSITIVE);
            final Matcher matcher = pattern.matcher(title);
            boolean isFileNameValid = !matcher.find();

            // A title with only allowed characters is still rejected when it is empty.
            isFileNameValid &= title.length() != 0;

            if (!isFileNameValid) {
                // This exception propagates through every path method and through addImage,
                // newImage, updateImage and addRewindImage, none of which catch it.
                throw new IllegalTitleException("Illegal title provided " + title);
            }
        }
    }
}
