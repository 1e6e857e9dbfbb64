/*
 * Caches captured rewind JPEGs: each insert writes the image as a file under a "rewind" folder in
 * the app's files directory and records its metadata and cache file path in a SQLite table. Rows
 * are read back into RewindImageContent objects by one shared row builder, with the image bytes
 * left null. persistImage and generateUriForImageId hand an image to the StorageProvider and store
 * the resulting content uri in its row, while deleteImage removes the stored copy and clears that
 * uri. The database is opened in the constructor and stays open until closeConnection.
 */
package com.amazon.camera.capture;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.net.Uri;
import android.util.Log;

import com.amazon.camera.storage.StorageProvider;
import com.amazon.camera.utils.FileStreamable;
import com.amazon.image.AmazonEXIF;
import com.amazon.image.AmazonJPEG;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RewindImagesDatabaseProvider implements RewindImagesStorageProvider {

    /**
     * Database constants.
     */
    private static final String DATABASE_NAME = "PeekRewindImages.db";
    /**
     * One row per cached image, keyed by the caller-supplied image id.
     */
    private static final String IMAGES_TABLE_NAME = "PeekRewindImages";
    private static final String IMAGES_TABLE_CREATE_COMMAND =
                    "CREATE TABLE " + IMAGES_TABLE_NAME + "("
                                    + Columns.ID + " INTEGER PRIMARY KEY, "
                                    + Columns.NAME + " TEXT, "
                                    + Columns.DATE_TAKEN + " INTEGER, "
                                    + Columns.LONGITUDE + " REAL, "
                                    + Columns.LATITUDE + " REAL, "
                                    + Columns.ORIENTATION + " INTEGER, "
                                    + Columns.WIDTH + " INTEGER, "
                                    + Columns.HEIGHT + " INTEGER, "
                                    + Columns.CACHE_NAME + " TEXT, "
                                    + Columns.URI + " TEXT);";

    // Tables from earlier schemas that are dropped on upgrade
    private static final String[] OLD_TABLES =
                    {
                    "PeekRewindImageContents"
                    };

    private static class Columns {
        public static final String ID = "ImageId";
        public static final String NAME = "ImageName";
        public static final String DATE_TAKEN = "ImageDateTaken";
        public static final String LONGITUDE = "ImageLongitude";
        public static final String LATITUDE = "ImageLatitude";
        public static final String ORIENTATION = "Orientation";
        public static final String WIDTH = "ImageWidth";
        public static final String HEIGHT = "ImageHeight";
        /**
         * This column holds the path of the cached file, not image bytes.
         */
        public static final String CACHE_NAME = "ImageData";
        public static final String URI = "ImageUri";
    }

    /**
     * Raising this makes onUpgrade drop and recreate the table, discarding every cached row.
     */
    private static final int DATABASE_VERSION = 4;

    private final SQLiteDatabase mRewindImagesDatabase;
    private final StorageProvider mStorageProvider;
    private final String mFilesDir;

    private static class RewindImagesDatabaseOpenHelper extends SQLiteOpenHelper {
        RewindImagesDatabaseOpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(IMAGES_TABLE_CREATE_COMMAND);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(RewindImagesDatabaseOpenHelper.class.getName(),
                            "Upgrading database from version " + oldVersion + " to "
                                            + newVersion + ", this destroys all old data");
            // Any version change drops the current and old tables before recreating, so all cache
            // rows are lost; files already in the rewind folder are not removed here.
            db.execSQL("DROP TABLE IF EXISTS " + IMAGES_TABLE_NAME);
            for (final String table : OLD_TABLES) {
                db.execSQL("DROP TABLE IF EXISTS " + table);
            }
            onCreate(db);
        }

    }

    public RewindImagesDatabaseProvider(Context context, StorageProvider storageProvider) {
        // Opened writable once and shared by every method until closeConnection.
        mRewindImagesDatabase = new RewindImagesDatabaseOpenHelper(context).getWritableDatabase();

        mStorageProvider = storageProvider;

        // Setup file caching space
        mFilesDir = context.getFilesDir().toString() + "/rewind/";
        // The folder check and creation run under a lock on the files-directory object; mkdir
        // creates only this last folder level.
        synchronized (context.getFilesDir()) {
            final File filesDirectory = new File(mFilesDir);
            if (!filesDirectory.exists()) {
                filesDirectory.mkdir();
            }
        }
    }

    @Override
    public void insert(int imageId, String imageName, AmazonJPEG jpeg, long dateTaken, Location location) {

        // Convert the JPEG to EXIF format for caching
        final AmazonEXIF exifJpeg = jpeg.toExifFormat();

        // Cache image file data
        final String filename = mFilesDir + dateTaken + "_" + imageId;
        mStorageProvider.writeFile(filename, exifJpeg);

        // Cache image info
        final ContentValues insertValues = new ContentValues();
        insertValues.put(Columns.ID, imageId);
        insertValues.put(Columns.NAME, imageName);
        insertValues.put(Columns.DATE_TAKEN, dateTaken);
        // Without a location both coordinate columns stay null, which the row builder reads as no
        // location.
        if (location != null) {
            insertValues.put(Columns.LONGITUDE, location.getLongitude());
            insertValues.put(Columns.LATITUDE, location.getLatitude());
        }
        // Orientation and size come from the EXIF-converted copy, the same data that was written
        // to the cache file.
        insertValues.put(Columns.ORIENTATION, exifJpeg.getOrientation());
        insertValues.put(Columns.WIDTH, exifJpeg.getWidth());
        insertValues.put(Columns.HEIGHT, exifJpeg.getHeight());
        insertValues.put(Columns.CACHE_NAME, filename);
        // With the id as primary key, SQLiteDatabase.insert returns -1 and adds no row when the id
        // already exists; the cache file written above stays on disk.
        mRewindImagesDatabase.insert(IMAGES_TABLE_NAME, null, insertValues);
    }

    @Override
    public void deleteAll() {
        // All rows go first, then every file in the rewind folder.
        mRewindImagesDatabase.delete(IMAGES_TABLE_NAME, null, null);

        // Clean up file cache
        for (final File f : new File(mFilesDir).listFiles()) {
            f.delete();
        }
    }

    @Override
    public void closeConnection() {
        mRewindImagesDatabase.close();
    }

    @Override
    public void updateImageUri(int imageId, Uri imageUri) {
        // A null uri is stored as SQL NULL, which the row builder reads as having no uri.
        ContentValues values = new ContentValues();

        if (imageUri != null) {
            values.put(Columns.URI, imageUri.toString());
        } else {
            values.putNull(Columns.URI);
        }

        // Matches by id only, so an unknown id updates no row.
        mRewindImagesDatabase.update(IMAGES_TABLE_NAME, values, Columns.ID + "=" + imageId,
                        null);
    }

    private RewindImageContent loadPeekRewindImageContent(int imageId, byte[] decodedData) {

        final String[] projection =
                        {
                                        Columns.NAME,
                                        Columns.DATE_TAKEN,
                                        Columns.LONGITUDE,
                                        Columns.LATITUDE,
                                        Columns.ORIENTATION,
                                        Columns.WIDTH,
                                        Columns.HEIGHT,
                                        Columns.CACHE_NAME,
                                        Columns.URI
                        };
        // The id is written into the selection itself, so no selection arguments are passed.
        final String selection = Columns.ID + "=" + imageId;
        final String sortOrder = null;
        final String groupBy = null;
        final String having = null;

        final Cursor metadataCursor =
                        mRewindImagesDatabase.query(IMAGES_TABLE_NAME, projection, selection,
                                        null, groupBy, having, sortOrder);

        RewindImageContent result = null;

        // An unknown id gives an empty cursor and a null result; only the first matching row is
        // read.
        if (metadataCursor != null && metadataCursor.getCount() != 0) {
            metadataCursor.moveToFirst();
            result = buildRewindImageContentFromCursorRow(imageId, metadataCursor, decodedData);
        }

        if (metadataCursor != null) {
            metadataCursor.close();
        }

        return result;
    }

    private RewindImageContent buildRewindImageContentFromCursorRow(int imageId,
                    Cursor metadataCursor, byte[] decodedData) {
        final String imageName =
                        metadataCursor.getString(metadataCursor.getColumnIndex(Columns.NAME));

        final long isoTimestampTaken =
                        metadataCursor.getLong(metadataCursor.getColumnIndex(Columns.DATE_TAKEN));

        Location location = null;
        // A location is built only when both coordinates are non-null, using an empty provider
        // name.
        if (!metadataCursor.isNull(metadataCursor.getColumnIndex(Columns.LONGITUDE))
                        && !metadataCursor.isNull(metadataCursor.getColumnIndex(Columns.LATITUDE))) {
            location = new Location("");
            location.setLongitude(metadataCursor.getDouble(metadataCursor
                            .getColumnIndex(Columns.LONGITUDE)));
            location.setLatitude(metadataCursor.getDouble(metadataCursor
                            .getColumnIndex(Columns.LATITUDE)));
        }

        final int orientation =
                        metadataCursor.getInt(metadataCursor.getColumnIndex(Columns.ORIENTATION));

        final int width = metadataCursor.getInt(metadataCursor.getColumnIndex(Columns.WIDTH));

        final int height = metadataCursor.getInt(metadataCursor.getColumnIndex(Columns.HEIGHT));

        final String cacheName =
                        metadataCursor.getString(metadataCursor.getColumnIndex(Columns.CACHE_NAME));

        // decodedData is passed through as given; every caller in this class passes null.
        final RewindImageContent resultPeekRewindImageContent = new RewindImageContent(imageId,
                        imageName,
                        decodedData, isoTimestampTaken, location, orientation, width, height,
                        cacheName);

        // A stored uri string is parsed back onto the content; a null column leaves the content
        // without a uri.
        if (!metadataCursor.isNull(metadataCursor.getColumnIndex(Columns.URI))) {
            final Uri customUri =
                            Uri.parse(metadataCursor.getString(metadataCursor
                                            .getColumnIndex(Columns.URI)));
            resultPeekRewindImageContent.setUri(customUri);
        }

        return resultPeekRewindImageContent;
    }

    @Override
    public long getNumberOfStoredRewindImages() {
        // Counts table rows, not files in the cache folder.
        return DatabaseUtils.queryNumEntries(mRewindImagesDatabase, IMAGES_TABLE_NAME);
    }

    /**
     * Does a lookup of the cache db
     *
     * @return The newly created RewindImageContent, or null if the id is unknown
     */
    @Override
    public RewindImageContent generateUriForImageId(int imageId) {

        // Loads metadata only, without image bytes.
        final RewindImageContent image = loadPeekRewindImageContent(imageId, null);

        if (image == null) {
            return null;
        }

        // Storage creates a new image entry from the cached name, time and size; that uri is then
        // set on the returned content and written to the row, and the filename is set to the image
        // name.
        final Uri imageUri =
                        mStorageProvider.newImage(image.getImageName(), image.getTimestamp(),
                                        image.getWidth(), image.getHeight());

        image.setUri(imageUri);
        image.setFilename(image.getImageName());
        updateImageUri(imageId, imageUri);
        return image;
    }

    @Override
    public RewindImageContent persistImage(RewindImageContent rewindImageContent) {
        // Copy the cached file into storage and record the resulting uri
        final File cacheFile = new File(rewindImageContent.getCacheLocation());
        final Uri uri =
                        mStorageProvider.addImage(rewindImageContent.getImageName(),
                                        rewindImageContent.getTimestamp(),
                                        rewindImageContent.getLocation(),
                                        rewindImageContent.getOrientation(),
                                        new FileStreamable(cacheFile),
                                        rewindImageContent.getWidth(),
                                        rewindImageContent.getHeight(),
                                        ImageType.REWIND);
        updateImageUri(rewindImageContent.getImageId(), uri);
        // A clone carrying the new uri is returned, so the argument object keeps its old uri.
        final RewindImageContent updatedStatus =
                        (RewindImageContent) rewindImageContent.clone();
        updatedStatus.setUri(uri);
        return updatedStatus;
    }

    @Override
    public RewindImageContent deleteImage(RewindImageContent rewindImageContent) {
        // Removes the stored copy and clears the row's uri, returning a clone with no uri; the row
        // and cache file remain.
        mStorageProvider.deleteImage(rewindImageContent.getUri());
        updateImageUri(rewindImageContent.getImageId(), null);

        final RewindImageContent updatedStatus =
                        (RewindImageContent) rewindImageContent.clone();
        updatedStatus.setUri(null);
        return updatedStatus;
    }

    /**
     * Build a list of all known rewind images. Images in this list will have had their cache file
     * location populated but not their image data.
     */
    @Override
    public List<RewindImageContent> getAllRewindImageContents() {
        final String[] projection = {
                        Columns.ID,
                        Columns.NAME,
                        Columns.DATE_TAKEN,
                        Columns.LONGITUDE,
                        Columns.LATITUDE,
                        Columns.ORIENTATION,
                        Columns.WIDTH,
                        Columns.HEIGHT,
                        Columns.CACHE_NAME,
                        Columns.URI
        };
        final String selection = null;
        // Sorting by id returns the list in id order.
        final String sortOrder = Columns.ID;
        final String groupBy = null;
        final String having = null;

        final Cursor metadataCursor =
                        mRewindImagesDatabase.query(IMAGES_TABLE_NAME, projection,
                                        selection, null, groupBy, having, sortOrder);

        boolean movedToFirstRow = false;
        final List<RewindImageContent> result = new ArrayList<RewindImageContent>();

        // moveToFirst returns false for an empty table, giving an empty list.
        if (metadataCursor.moveToFirst()) {
            movedToFirstRow = true;

            // Construct the rewind image content objects
            for (int i = 0; i < metadataCursor.getCount(); i++) {
                final int imageId =
                                metadataCursor.getInt(metadataCursor.getColumnIndex(Columns.ID));
                result.add(buildRewindImageContentFromCursorRow(imageId, metadataCursor, null));

                if (!metadataCursor.moveToNext()) {
                    break;
                }
            }

            metadataCursor.close();
        }

        // The cursor is closed on both paths: inside the branch after the loop, or here when there
        // was no first row.
        if (!movedToFirstRow) {
            metadataCursor.close();
        }

        return result;
    }
}
