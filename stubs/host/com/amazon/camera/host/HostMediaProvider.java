// Host stand-in for the system media provider behind android.provider.MediaStore (authority
// "media"), which Robolectric does not have. Images and videos of the external volume live in two
// SQLite tables with the media columns that the app writes and reads; selections, arguments and
// sort orders run as given, and a "limit" query parameter limits the rows. As on a device, an insert
// fills in the display name, title, bucket, size, dates and MIME type that it can take from the
// "_data" path and returns content://media/external/{images,video}/media/<id>; a delete also deletes
// the row's file; opening a row's uri opens its "_data" file, and asking for an image type with a
// size (ContentResolver.loadThumbnail, MediaStore thumbnails) gives a JPEG thumbnail of the picture
// or of the video's middle frame.
package com.amazon.camera.host;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Size;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Keeps images and videos in one SQLite table each and narrows item uris to their row id. Unlike
 * the system media provider, it serves only the external volume's image and video collections. It
 * applies no per-app ownership and has no handling of pending or trashed items.
 */
public class HostMediaProvider extends ContentProvider {
    private static final int IMAGES = 1;
    private static final int IMAGE = 2;
    private static final int VIDEOS = 3;
    private static final int VIDEO = 4;
    /**
     * There is no is_pending, is_trashed or relative_path column, although the device accepts
     * these on newer releases. Values that name one make insert return null, because
     * SQLiteDatabase.insert returns -1, and make update throw.
     */
    private static final String COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
            + " _size INTEGER, _display_name TEXT, title TEXT, description TEXT, mime_type TEXT,"
            + " date_added INTEGER, date_modified INTEGER, datetaken INTEGER, width INTEGER,"
            + " height INTEGER, orientation INTEGER, latitude DOUBLE, longitude DOUBLE,"
            + " bucket_id INTEGER, bucket_display_name TEXT, duration INTEGER, resolution TEXT";

    private final UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        // Only the "external" volume is matched. Uris for MediaStore.VOLUME_EXTERNAL_PRIMARY
        // ("external_primary"), for other volumes, or for the files, audio and downloads
        // collections throw "Unknown URL" here, while a device serves them.
        mMatcher.addURI(MediaStore.AUTHORITY, "external/images/media", IMAGES);
        mMatcher.addURI(MediaStore.AUTHORITY, "external/images/media/#", IMAGE);
        mMatcher.addURI(MediaStore.AUTHORITY, "external/video/media", VIDEOS);
        mMatcher.addURI(MediaStore.AUTHORITY, "external/video/media/#", VIDEO);
        // Because the name is null, the helper keeps the database in memory. Every row is lost
        // once shutdown closes it or the provider is created again, unlike the device's persistent
        // database.
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE images (" + COLUMNS + ")");
                db.execSQL("CREATE TABLE video (" + COLUMNS + ")");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public void shutdown() {
        mHelper.close();
    }

    private int match(Uri uri) {
        int match = mMatcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        return match;
    }

    private static String table(int match) {
        return match == IMAGES || match == IMAGE ? "images" : "video";
    }

    private static boolean isItem(int match) {
        return match == IMAGE || match == VIDEO;
    }

    /** The selection narrowed to the uri's row, with the row id as the first argument. */
    private static String where(int match, String selection) {
        if (!isItem(match)) {
            return selection;
        }
        return selection == null || selection.isEmpty() ? "_id=?" : "_id=? AND (" + selection + ")";
    }

    private static String[] whereArgs(int match, Uri uri, String[] selectionArgs) {
        if (!isItem(match)) {
            return selectionArgs;
        }
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(ContentUris.parseId(uri)));
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return args.toArray(new String[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        int match = match(uri);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(table(match));
        Cursor cursor = builder.query(mHelper.getReadableDatabase(), projection,
                where(match, selection), whereArgs(match, uri, selectionArgs), null, null,
                sortOrder, uri.getQueryParameter("limit"));
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        int match = match(uri);
        boolean image = match == IMAGES || match == IMAGE;
        if (!isItem(match)) {
            return image ? "vnd.android.cursor.dir/image" : "vnd.android.cursor.dir/video";
        }
        String type = column(uri, "mime_type");
        return type != null ? type : image ? "image/jpeg" : "video/mp4";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = match(uri);
        if (isItem(match)) {
            throw new UnsupportedOperationException("Invalid URI " + uri);
        }
        ContentValues row = new ContentValues(values);
        String data = row.getAsString(MediaStore.MediaColumns.DATA);
        if (data != null) {
            File file = new File(data);
            String name = file.getName();
            putIfAbsent(row, MediaStore.MediaColumns.DISPLAY_NAME, name);
            putIfAbsent(row, MediaStore.MediaColumns.TITLE,
                    name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
            putIfAbsent(row, MediaStore.MediaColumns.MIME_TYPE, mimeType(name, match));
            File parent = file.getParentFile();
            if (parent != null && !row.containsKey(MediaStore.Images.ImageColumns.BUCKET_ID)) {
                row.put(MediaStore.Images.ImageColumns.BUCKET_ID,
                        parent.toString().toLowerCase(Locale.ROOT).hashCode());
                putIfAbsent(row, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                        parent.getName());
            }
            if (file.exists() && !row.containsKey(MediaStore.MediaColumns.SIZE)) {
                row.put(MediaStore.MediaColumns.SIZE, file.length());
            }
            if (file.exists() && !row.containsKey(MediaStore.MediaColumns.DATE_MODIFIED)) {
                row.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
            }
        }
        if (!row.containsKey(MediaStore.MediaColumns.DATE_ADDED)) {
            row.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        }
        long id = mHelper.getWritableDatabase().insert(table(match), null, row);
        if (id < 0) {
            return null;
        }
        Uri item = ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
        getContext().getContentResolver().notifyChange(item, null);
        return item;
    }

    private static void putIfAbsent(ContentValues row, String key, String value) {
        if (!row.containsKey(key) && value != null) {
            row.put(key, value);
        }
    }

    private static String mimeType(String name, int match) {
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (lower.endsWith(".png")) {
            return "image/png";
        } else if (lower.endsWith(".3gp")) {
            return "video/3gpp";
        } else if (lower.endsWith(".mp4")) {
            return "video/mp4";
        }
        return match == IMAGES ? "image/jpeg" : "video/mp4";
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = match(uri);
        int count = mHelper.getWritableDatabase().update(table(match), values,
                where(match, selection), whereArgs(match, uri, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = match(uri);
        String where = where(match, selection);
        String[] args = whereArgs(match, uri, selectionArgs);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        try (Cursor rows = db.query(table(match), new String[] {MediaStore.MediaColumns.DATA},
                where, args, null, null, null)) {
            while (rows.moveToNext()) {
                if (!rows.isNull(0)) {
                    new File(rows.getString(0)).delete();
                }
            }
        }
        int count = db.delete(table(match), where, args);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /** A column of the uri's row, or null. */
    private String column(Uri uri, String column) {
        try (Cursor c = query(uri, new String[] {column}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (!isItem(match(uri))) {
            throw new FileNotFoundException("No file for " + uri);
        }
        String data = column(uri, MediaStore.MediaColumns.DATA);
        if (data == null) {
            throw new FileNotFoundException("No entry for " + uri);
        }
        File file = new File(data);
        if (!"r".equals(mode) && file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts,
            CancellationSignal signal) throws FileNotFoundException {
        int match = match(uri);
        Point size = opts == null ? null : opts.getParcelable(ContentResolver.EXTRA_SIZE);
        boolean image = mimeTypeFilter != null && mimeTypeFilter.startsWith("image/");
        if (!isItem(match) || (size == null && !(image && match == VIDEO))) {
            return super.openTypedAssetFile(uri, mimeTypeFilter, opts, signal);
        }
        String data = column(uri, MediaStore.MediaColumns.DATA);
        if (data == null) {
            throw new FileNotFoundException("No entry for " + uri);
        }
        Size target = size == null ? new Size(512, 384) : new Size(size.x, size.y);
        try {
            Bitmap thumbnail = match == IMAGE
                    ? ThumbnailUtils.createImageThumbnail(new File(data), target, signal)
                    : ThumbnailUtils.createVideoThumbnail(new File(data), target, signal);
            File out = File.createTempFile("thumb", ".jpg", getContext().getCacheDir());
            try (FileOutputStream stream = new FileOutputStream(out)) {
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            }
            ParcelFileDescriptor fd = ParcelFileDescriptor.open(out,
                    ParcelFileDescriptor.MODE_READ_ONLY);
            out.delete();
            return new AssetFileDescriptor(fd, 0, AssetFileDescriptor.UNKNOWN_LENGTH);
        } catch (IOException e) {
            throw new FileNotFoundException("No thumbnail for " + uri + ": " + e);
        }
    }
}
