package com.amazon.camera.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.net.Uri;
import android.util.Log;

import com.amazon.camera.Storage;
import com.amazon.camera.capture.Image;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Stores up to five images: pixel data in a table of five preallocated rows keyed 0 to 4, and
 * metadata in a separate table keyed by the same ID.
 */
public class PeekRewindImagesDatabaseHelper {

    private static final String TAG = "peekrewindimagesdatabasehelper";

    private static final String DATABASE_NAME = "PeekRewindImages.db";
    private static final int DATABASE_VERSION = 3;
    private static final String IMAGES_TABLE_NAME = "PeekRewindImages";
    private static final String IMAGE_CONTENTS_TABLE_NAME = "PeekRewindImageContents";

    /**
     * Chunk size for reading a BLOB, so that no single query returns the whole image.
     */
    private static final int READ_BLOB_SIZE_PER_QUERY = 1000000;

    private static class Columns {
        public static final String ID = "ImageId";
        public static final String IMAGE_DATA = "ImageData";
        public static final String IMAGE_NAME = "ImageName";
        public static final String IMAGE_HEIGHT = "ImageHeight";
        public static final String IMAGE_WIDTH = "ImageWidth";
        public static final String IMAGE_LONGITUDE = "ImageLongitude";
        public static final String IMAGE_LATITUDE = "ImageLatitude";
        public static final String IMAGE_ORIENTATION = "Orientation";
        public static final String IMAGE_DATE_TAKEN = "ImageDateTaken";
        public static final String IMAGE_URI = "ImageUri";
    }

    /**
     * An Image plus the database ID and name it was stored under.
     */
    public static class PeekRewindImageContent extends Image {
        private final int mImageId;
        private final String mImageName;

        public PeekRewindImageContent(final int imageId,
                                      final String imageName,
                                      final byte[] jpegData,
                                      final long imageDateTaken,
                                      final Location location,
                                      final int orientation,
                                      final int imageWidth,
                                      final int imageHeight) {

            super(jpegData, location, imageWidth, imageHeight, orientation, imageDateTaken);
            mImageId = imageId;
            mImageName = imageName;
        }

        public int getImageId() {
            return mImageId;
        }

        public String getImageName() {
            return mImageName;
        }
    }

    private SQLiteDatabase mPeekRewindImagesDatabase;

    private static final String IMAGES_TABLE_CREATE_COMMAND = "CREATE TABLE "
          + IMAGES_TABLE_NAME
          + "("
          + Columns.ID
          + " INTEGER PRIMARY KEY, "
          + Columns.IMAGE_NAME
          + " TEXT, "
          + Columns.IMAGE_DATE_TAKEN
          + " INTEGER, "
          + Columns.IMAGE_LONGITUDE
          + " REAL, "
          + Columns.IMAGE_LATITUDE
          + " REAL, "
          + Columns.IMAGE_ORIENTATION
          + " INTEGER, "
          + Columns.IMAGE_WIDTH
          + " INTEGER, "
          + Columns.IMAGE_HEIGHT
          + " INTEGER, "
          + Columns.IMAGE_URI
          + " TEXT);";

    /**
     * Rows here are never inserted per image; the constructor creates them and insertRow only
     * updates them.
     */
    private static final String IMAGE_CONTENTS_TABLE_CREATE_COMMAND = "CREATE TABLE "
          + IMAGE_CONTENTS_TABLE_NAME
          + " ("
          + Columns.ID
          + " INTEGER PRIMARY KEY, "
          + Columns.IMAGE_DATA
          + " BLOB)";

    /**
     * Creates an SQLiteOpenHelper that can handle creating, opening,
     * or upgrading the database of PeekRewind images as necessary
     */
    private class PeekRewindImagesDatabaseOpenHelper extends SQLiteOpenHelper {

        PeekRewindImagesDatabaseOpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(IMAGES_TABLE_CREATE_COMMAND);
            db.execSQL(IMAGE_CONTENTS_TABLE_CREATE_COMMAND);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(PeekRewindImagesDatabaseOpenHelper.class.getName(),
                  "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", this destroys all old data");
            db.execSQL("DROP TABLE IF EXISTS " + IMAGES_TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + IMAGE_CONTENTS_TABLE_NAME);
            onCreate(db);
        }
    }

    /**
     * Creates a connection with the PeekRewind images database.  If the
     * contents database does not contain 5 entries then the table is overwritten
     * with 5 rows that all have `null` in the image data column.  This is
     * required in storing image data in the database as it allows for the
     * insertion of image data only via an update command.
     *
     * @param context The current application context.
     */
    public PeekRewindImagesDatabaseHelper(Context context) {
        PeekRewindImagesDatabaseOpenHelper openHelper =
                new PeekRewindImagesDatabaseOpenHelper(context);
        mPeekRewindImagesDatabase = openHelper.getWritableDatabase();

        // clear out all of the image contents and allocate 5 rows in the database
        if (DatabaseUtils.queryNumEntries(mPeekRewindImagesDatabase, IMAGE_CONTENTS_TABLE_NAME) != 5) {
            mPeekRewindImagesDatabase.delete(IMAGE_CONTENTS_TABLE_NAME, null, null);
            for (int i=0; i<5; i++) {
                ContentValues contentsValues = new ContentValues();
                contentsValues.put(Columns.ID, i);
                mPeekRewindImagesDatabase.insert(IMAGE_CONTENTS_TABLE_NAME, null, contentsValues);
            }
        }

    }

    /**
     * Inserts a PeekRewind image into the PeekRewind images and image contents
     * tables.  The image data is written by updating the preallocated row of
     * the image contents table, and the meta data is inserted into the images
     * table.  A transaction is used so that the image data and its
     * corresponding meta data are written together.
     *
     * @param peekRewindImageContent The PeekRewind image and its corresponding meta data
     */
    public void insertRow(final PeekRewindImageContent peekRewindImageContent) {

        ContentValues imageContentValues = new ContentValues();
        // Only an ID from 0 to 4 matches a preallocated content row; for other IDs the update
        // changes nothing while the metadata is still inserted.
        imageContentValues.put(Columns.IMAGE_DATA, peekRewindImageContent.getImageData());

        ContentValues peekRewindImageContentValues = new ContentValues();
        peekRewindImageContentValues.put(Columns.ID, peekRewindImageContent.getImageId());
        peekRewindImageContentValues.put(Columns.IMAGE_NAME, peekRewindImageContent.getImageName());
        peekRewindImageContentValues.put(Columns.IMAGE_DATE_TAKEN, peekRewindImageContent.getTimestamp());

        final Location location = peekRewindImageContent.getLocation();
        // With no location both coordinate columns stay NULL, which loadPeekRewindImageContent
        // reads back as no location.
        if (location != null) {
            peekRewindImageContentValues.put(Columns.IMAGE_LONGITUDE, location.getLongitude());
            peekRewindImageContentValues.put(Columns.IMAGE_LATITUDE, location.getLatitude());
        }

        peekRewindImageContentValues.put(Columns.IMAGE_ORIENTATION, peekRewindImageContent.getOrientation());
        peekRewindImageContentValues.put(Columns.IMAGE_WIDTH, peekRewindImageContent.getWidth());
        peekRewindImageContentValues.put(Columns.IMAGE_HEIGHT, peekRewindImageContent.getHeight());

        mPeekRewindImagesDatabase.beginTransaction();
        try {
            mPeekRewindImagesDatabase.update(IMAGE_CONTENTS_TABLE_NAME,
                              imageContentValues,
                              Columns.ID + "=" + peekRewindImageContent.getImageId(),
                              null);

            // ID is the primary key here, so an ID already present must be cleared with
            // deleteAllRows before reuse.
            mPeekRewindImagesDatabase.insert(IMAGES_TABLE_NAME, null, peekRewindImageContentValues);
            mPeekRewindImagesDatabase.setTransactionSuccessful();

        } finally {
            mPeekRewindImagesDatabase.endTransaction();
        }
    }

    /**
     * Delete all rows from the peek rewind image database table
     */
    public void deleteAllRows() {
        // Only metadata is removed; the five content rows and their data stay, so the
        // constructor's count check still holds.
        mPeekRewindImagesDatabase.delete(IMAGES_TABLE_NAME, null, null);
    }

    /**
     * Closes the connection with the PeekRewind database
     */
    public void closeConnection() {
        mPeekRewindImagesDatabase.close();
    }

    /**
     * Updates the URI of the PeekRewind image with the specified image ID.
     * A null Uri clears the stored value.
     *
     * @param imageId integer ID of the associated PeekRewind image
     * @param imageUri Uri associated with the stored image
     */
    public void updateImageUri(final int imageId, final Uri imageUri) {
        final ContentValues contentValues = new ContentValues();

        // Null is written explicitly so that an earlier URI gets cleared.
        if (imageUri != null) {
            contentValues.put(Columns.IMAGE_URI, imageUri.toString());
        } else {
            contentValues.putNull(Columns.IMAGE_URI);
        }

        mPeekRewindImagesDatabase.update(IMAGES_TABLE_NAME,
                          contentValues,
                          Columns.ID + "=" + imageId,
                          null);
    }

    /**
     * Returns the PeekRewind image and meta data for an image with the
     * specified image ID, null if the image ID is not associated with
     * a PeekRewind image contained in the PeekRewind database
     *
     * @param imageId integer ID of the associated PeekRewind image
     * @return the PeekRewind image with the associated image ID
     */
    public PeekRewindImageContent getPeekRewindImageContent(final int imageId) {

        PeekRewindImageContent peekRewindImageContent = null;
        final byte[] imageData = getPeekRewindImageData(imageId);

        // Null covers both a missing metadata row and a read that failed.
        if (imageData == null) {
            return peekRewindImageContent;
        }

        peekRewindImageContent = loadPeekRewindImageContent(imageId, imageData);

        return peekRewindImageContent;
    }

    /**
     * Loads the meta data of the image with the specified image ID and
     * combines it with the given image data.  Returns null if the image
     * ID is not found in the images table.
     */
    private PeekRewindImageContent loadPeekRewindImageContent(final int imageId, final byte[] data) {
        final String[] imageColumnsToFetch = {
                Columns.IMAGE_NAME,
                Columns.IMAGE_DATE_TAKEN,
                Columns.IMAGE_LONGITUDE,
                Columns.IMAGE_LATITUDE,
                Columns.IMAGE_ORIENTATION,
                Columns.IMAGE_WIDTH,
                Columns.IMAGE_HEIGHT,
                Columns.IMAGE_URI
        };

        final Cursor imagesCursor = mPeekRewindImagesDatabase.query(
                /* table name */ IMAGES_TABLE_NAME,
                /* the columns parameter names the set of columns to return */
                imageColumnsToFetch,
                Columns.ID + "=" + imageId,
                /* selection args */ null,
                /* group by */ null,
                /* having */ null,
                /* order by */ null);

        PeekRewindImageContent resultPeekRewindImageContent = null;
        // No matching metadata row leaves the result null.
        if (imagesCursor != null && imagesCursor.getCount() != 0) {
            imagesCursor.moveToFirst();

            final String imageName = imagesCursor.getString(imagesCursor.getColumnIndex(Columns.IMAGE_NAME));
            final long imageDateTaken = imagesCursor.getLong(imagesCursor.getColumnIndex(Columns.IMAGE_DATE_TAKEN));

            Location location = null;
            
            // A location is built only when both coordinates were stored.
            if (!imagesCursor.isNull(imagesCursor.getColumnIndex(Columns.IMAGE_LONGITUDE))
                && !imagesCursor.isNull(imagesCursor.getColumnIndex(Columns.IMAGE_LATITUDE))) {
                location = new Location("");
                location.setLongitude(imagesCursor.getDouble(imagesCursor.getColumnIndex(Columns.IMAGE_LONGITUDE)));
                location.setLatitude(imagesCursor.getDouble(imagesCursor.getColumnIndex(Columns.IMAGE_LATITUDE)));
            }

            final int orientation = imagesCursor.getInt(imagesCursor.getColumnIndex(Columns.IMAGE_ORIENTATION));
            final int imageWidth = imagesCursor.getInt(imagesCursor.getColumnIndex(Columns.IMAGE_WIDTH));
            final int imageHeight = imagesCursor.getInt(imagesCursor.getColumnIndex(Columns.IMAGE_HEIGHT));

            resultPeekRewindImageContent = new PeekRewindImageContent(
                    imageId,
                    imageName,
                    data,
                    imageDateTaken,
                    location,
                    orientation,
                    imageWidth,
                    imageHeight);

            // The URI column stays NULL until updateImageUri or generateUriForImageId sets it.
            if (!imagesCursor.isNull(imagesCursor.getColumnIndex(Columns.IMAGE_URI))) {
                resultPeekRewindImageContent.setUri(Uri.parse(imagesCursor.getString(imagesCursor.getColumnIndex(Columns.IMAGE_URI))));
            }
        }
        if (imagesCursor != null) {
            imagesCursor.close();
        }

        return resultPeekRewindImageContent;
    }

    /**
     * Returns the image data for an image with the specified image ID.  The
     * image data is stored as a BLOB, so it is read in chunks by making
     * multiple SQLite queries and writing the results into a
     * ByteArrayOutputStream.  Returns null if the image ID is not associated
     * with an image in the image database, or the read failed.
     *
     * @param imageId integer ID of the associated PeekRewind image
     * @return the image data with the PeekRewind image
     */
    private byte[] getPeekRewindImageData(final int imageId) {

        byte[] imageData = null;

        // The join yields a size only when a metadata row exists for this ID, so content rows
        // without metadata read as absent.
        final String blobSizeQuery = "SELECT length(ic.ImageData) FROM PeekRewindImageContents ic " +
                                     "JOIN PeekRewindImages i " +
                                     "ON i.ImageId = ic.ImageId " +
                                     "WHERE i.ImageId = " + imageId + ";";

        final Cursor blobSizeCursor = mPeekRewindImagesDatabase.rawQuery(blobSizeQuery, null);
        if (blobSizeCursor == null || blobSizeCursor.getCount() == 0) {
            if (blobSizeCursor != null) {
                blobSizeCursor.close();
            }
            return imageData;
        }

        blobSizeCursor.moveToFirst();
        final int imageDataSize = blobSizeCursor.getInt(0);
        blobSizeCursor.close();

        ByteArrayOutputStream resultByteArrayStream = new ByteArrayOutputStream();
        int iteration = 1;
        Cursor readBlobCursor = null;

        // SQLite substr is 1-based. For a 2,500,000-byte image this loop reads bytes 1 to
        // 1,000,000 and 1,000,001 to 2,000,000, then stops because 3,000,000 is not less than
        // 2,500,000.
        while (iteration * READ_BLOB_SIZE_PER_QUERY < imageDataSize) {
            final String partialBlobQuery = "SELECT substr(ImageData, " +
                                            String.valueOf((iteration - 1) * READ_BLOB_SIZE_PER_QUERY + 1) +
                                            ", "+ READ_BLOB_SIZE_PER_QUERY + ") " +
                                            "FROM PeekRewindImageContents " +
                                            "WHERE ImageId=" + imageId + ";";
            try {

                readBlobCursor = mPeekRewindImagesDatabase.rawQuery(partialBlobQuery, null);
                readBlobCursor.moveToFirst();

                resultByteArrayStream.write(readBlobCursor.getBlob(0));
                readBlobCursor.close();
                iteration++;

            } catch (IOException e) {
                Log.e(TAG, "failed to get Peek Rewind Image Data", e);
                return imageData;
            }
        }

        // read the remaining image data
        final String finalReadBlobQuery = "SELECT substr(ImageData, " +
                                          String.valueOf((iteration - 1) * READ_BLOB_SIZE_PER_QUERY + 1) +
                                          ", " + String.valueOf(imageDataSize - (iteration - 1) * READ_BLOB_SIZE_PER_QUERY) + ") " +
                                          "FROM PeekRewindImageContents " +
                                          "WHERE ImageId=" + imageId + ";";
        try {

            readBlobCursor = mPeekRewindImagesDatabase.rawQuery(finalReadBlobQuery, null);
            readBlobCursor.moveToFirst();

            resultByteArrayStream.write(readBlobCursor.getBlob(0));
            readBlobCursor.close();

        } catch (IOException e) {
            Log.e(TAG, "failed to get Peek Rewind Image Data", e);
            return imageData;
        }

        imageData = resultByteArrayStream.toByteArray();

        return imageData;
    }

    /**
     * Get the number of PeekRewind images contained within the PeekRewind
     * images database
     *
     * @return the number of PeekRewind images in the database
     */
    public long getNumberOfStoredRewindImages() {
        return DatabaseUtils.queryNumEntries(mPeekRewindImagesDatabase, IMAGES_TABLE_NAME);
    }

    /**
     * Generates a new Uri for the Peek Rewind Image with the specified
     * imageId. It also sets the filename of the image and updates the
     * Uri in the database.
     *
     * @param resolver ContentResolver
     * @param imageId integer ID of the associated PeekRewind image
     * @return PeekRewindImage with filename set and Uri generated
     */
    public PeekRewindImageContent generateUriForImageId(final ContentResolver resolver, int imageId) {
        // Only metadata is needed here, so no image data is read; the ID must have a metadata row.
        final PeekRewindImageContent image = loadPeekRewindImageContent(imageId, null);
        final Uri imageUri = Storage.newImage(resolver,
                                        image.getImageName(),
                                        image.getTimestamp(),
                                        image.getWidth(),
                                        image.getHeight(),
                                        null);

        image.setUri(imageUri);
        image.setFilename(image.getImageName());

        // Persisting the new URI means later loads of this ID return it too.
        updateImageUri(imageId, imageUri);
        return image;
    }
}
