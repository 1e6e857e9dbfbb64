package com.amazon.camera;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Video;
import android.provider.MediaStore.Video.VideoColumns;
import android.util.Log;

import com.amazon.camera.data.CameraOverride;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Thumbnail is a thin wrapper for image/video thumbnail creation.
 * This class can create thumbnail given external uri or internal uri.
 * To create thumbnail given external uri use {@link Thumbnail#createThumbnailFromUri(Uri, ContentResolver, int)},
 * to create thumbnail given internal uri use {@link Thumbnail#createThumbnail(Uri, Bitmap, int)}
 */
public class Thumbnail {
    private static final String TAG = "Thumbnail";

    private final Uri mUri;
    private final Bitmap mBitmap;

    /**
     * The incoming bitmap may be recycled and replaced during rotation, so callers must not use
     * thumb after construction.
     */
    private Thumbnail(final Uri uri, final Bitmap thumb, final int orientation) {
        mUri = uri;
        mBitmap = rotateImage(thumb, orientation);
    }

    public Uri getUri() {
        return mUri;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    // For the thumbnail in the camera, the orientation is always 0.  But we
    // have to check the case in case the thumbnail is available in the Gallery.
    private static Bitmap rotateImage(Bitmap bitmap, final int orientation) {
        // 0 skips all work. For 90, the bitmap is turned about its centre, so a 640x480 source
        // becomes 480x640.
        if (orientation != 0) {
            // We only rotate the thumbnail once if the orientation is changed.
            final Matrix m = new Matrix();
            m.setRotate(orientation, bitmap.getWidth() * 0.5f, bitmap.getHeight() * 0.5f);
            try {
                final Bitmap b2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                // createBitmap can hand back the source itself, and recycling it then would
                // destroy the only copy.
                if (b2 != bitmap) {
                    bitmap.recycle();
                    bitmap = b2;
                }
            } catch (Throwable t) {
                Log.w(TAG, "Failed to rotate thumbnail", t);
            }
        }
        return bitmap;
    }


    /**
     * Creates thumbnail for videos and images given specified uri from {@link ContentResolver}
     *
     * @param uri           Media's uri to thumbnail
     * @param targetWidth   Desired thumbnail size
     * @param contentResolver ContentResolver used to access media data
     * @return {@link Thumbnail}
     */
    public static Thumbnail createThumbnailFromUri(final Uri uri, final ContentResolver contentResolver,
                                                   final int targetWidth) {
        Bitmap bitmap = null;
        try {
            // A null type makes contains throw, which the catch below turns into a null result. A
            // type that is neither image nor video leaves bitmap null, and createThumbnail then
            // returns null.
            final String mimeType = contentResolver.getType(uri);
            if (mimeType.contains("image")) {
                // The uri must end in a numeric id, otherwise parseId throws and null is returned.
                final long imageId = ContentUris.parseId(uri);
                final int imageSizeKind = MediaStore.Images.Thumbnails.MINI_KIND;
                bitmap = MediaStore.Images.Thumbnails.getThumbnail(
                        contentResolver, imageId, imageSizeKind, null);
            } else if (mimeType.contains("video")) {
                final long videoId = ContentUris.parseId(uri);
                final int videoSizeKind = MediaStore.Video.Thumbnails.MINI_KIND;
                bitmap = MediaStore.Video.Thumbnails.getThumbnail(contentResolver, videoId, videoSizeKind, null);
            }
        } catch (Exception ex) {
            Log.e(TAG, "Failed to create thumbnail", ex);
            return null;
        }
        return createThumbnail(uri, bitmap, 0);
    }

    /**
     * A row picked from MediaStore: its id, its rotation in degrees, its capture time and its
     * content uri.
     */
    private static class Media {
        public final long id;
        public final int orientation;
        public final long dateTaken;
        public final Uri uri;

        public Media(final long id, final int orientation, final long dateTaken, final Uri uri) {
            this.id = id;
            this.orientation = orientation;
            this.dateTaken = dateTaken;
            this.uri = uri;
        }
    }

    /**
     * Get the thumbnail of the last image/video thumbnail taken from Content Resolver.
     */
    public static Thumbnail getLastThumbnailFromContentResolver(final ContentResolver cr, final CameraOverride cameraOverride,
            final String bucketId, final long maxThumbnailTime) {
        // Suppose the camera app crashes when video recording, the video file
        // has been created while the thumbnail has not. Here is to make sure
        // the checking of thumbnail does not fail in such case.
        final Media imageMedia = getLastImageThumbnail(cr, cameraOverride, maxThumbnailTime, bucketId);
        // Videos are filtered by bucketId only; the override criteria and maxThumbnailTime never
        // apply to them.
        final Media videoMedia = getLastVideoThumbnail(cr, bucketId);
        if (imageMedia != null || videoMedia != null) {
            Bitmap bitmap;
            Media finalMedia;
            // On equal capture times the image wins.
            if (imageMedia != null && (videoMedia == null || imageMedia.dateTaken >= videoMedia.dateTaken)) {
                bitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, imageMedia.id, MediaStore.Images.Thumbnails.MINI_KIND, null);
                finalMedia = imageMedia;
            } else {
                bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, videoMedia.id, MediaStore.Images.Thumbnails.MINI_KIND, null);
                finalMedia = videoMedia;
            }
            // The newest row is returned only if its uri passes the validity check; otherwise the
            // result is null.
            if (Util.isUriValid(finalMedia.uri, cr)) {
                return createThumbnail(finalMedia.uri, bitmap, finalMedia.orientation);
            } else {
                return null;
            }
        }
        return null;
    }

    private static Media getLastImageThumbnail(final ContentResolver resolver, final CameraOverride cameraOverride,
            final long maxThumbnailTime, final String bucketId) {
        Uri baseUri = Images.Media.EXTERNAL_CONTENT_URI;
        // The limit parameter plus the descending order below yield at most the single newest row.
        Uri query = baseUri.buildUpon().appendQueryParameter("limit", "1").build();
        String[] projection = new String[] {ImageColumns._ID, ImageColumns.ORIENTATION, // 180 is possible
                ImageColumns.DATE_TAKEN};
        String selection = ImageColumns.MIME_TYPE + "='image/jpeg'";

        final List<String> whereClauseBindings = new ArrayList<>();


        // Look for a thumbnail from the device that is older than a specified timestamp.
        if (maxThumbnailTime > 0) {
            // With both clauses the selection ends "... AND datetaken < $1 AND bucket_id = $2",
            // with bindings ["5000", bucketId] for a maxThumbnailTime of 5000.
            whereClauseBindings.add(maxThumbnailTime + "");
            selection += String.format(" AND %s < $" + whereClauseBindings.size(),
                    ImageColumns.DATE_TAKEN);
        }

        // See if an override clause was given
        if (cameraOverride.getThumbnailSelectionCriteria() != null) {
            // Appended as raw text directly after the previous clause, so the criteria must begin
            // with their own " AND ...". They replace the bucket filter entirely.
            selection += cameraOverride.getThumbnailSelectionCriteria();
        } else {
            whereClauseBindings.add(bucketId);
            selection += String.format(" AND %s = $" + whereClauseBindings.size(), ImageColumns.BUCKET_ID);
        }

        // _ID breaks ties between rows with the same capture time.
        String order = ImageColumns.DATE_TAKEN + " DESC," + ImageColumns._ID + " DESC";
        Cursor cursor = null;
        try {
            cursor = resolver.query(query, projection, selection, whereClauseBindings.toArray(new String[whereClauseBindings.size()]),
                    order);
            if (cursor != null && cursor.moveToFirst()) {
                final long id = cursor.getLong(cursor.getColumnIndexOrThrow(ImageColumns._ID));
                final int orientation = cursor.getInt(cursor.getColumnIndexOrThrow(ImageColumns.ORIENTATION));
                final long dateTaken = cursor.getLong(cursor.getColumnIndexOrThrow(ImageColumns.DATE_TAKEN));
                return new Media(id, orientation, dateTaken, ContentUris.withAppendedId(baseUri, id));
            } else {
                return null;
            }
        } finally {
            // Runs on every exit, including the early returns above.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static Media getLastVideoThumbnail(final ContentResolver resolver, final String bucketId) {
        Uri baseUri = Video.Media.EXTERNAL_CONTENT_URI;
        Uri query = baseUri.buildUpon().appendQueryParameter("limit", "1").build();
        String[] projection = new String[] {VideoColumns._ID, VideoColumns.DATE_TAKEN};

        String selection = VideoColumns.BUCKET_ID + "=$1";
        List<String> bindings = Collections.singletonList(bucketId);

        String order = VideoColumns.DATE_TAKEN + " DESC," + VideoColumns._ID + " DESC";
        Cursor cursor = null;
        try {
            cursor = resolver.query(query, projection, selection, bindings.toArray(new String[bindings.size()]), order);
            if (cursor != null && cursor.moveToFirst()) {
                // Indexes 0 and 1 follow the projection order, so reordering the projection means
                // changing them.
                final long id = cursor.getLong(0);
                // Videos carry no orientation, so their thumbnails are never rotated.
                final int orientation = 0;
                final long datetaken = cursor.getLong(1);
                return new Media(id, orientation, datetaken, ContentUris.withAppendedId(baseUri, id));
            } else {
                return null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Creates thumbnail from specified FileDescriptor
     *
     * @param fd          FileDescriptor to create thumbnail from
     * @param targetWidth Desired thumbnail size
     * @return {@link Bitmap}
     */
    public static Bitmap createVideoThumbnailBitmap(final FileDescriptor fd, final int targetWidth) {
        return createVideoThumbnailBitmap(null, fd, targetWidth);
    }

    /**
     * Creates thumbnail from specified path to video
     *
     * @param filePath    Path to video
     * @param targetWidth Desired thumbnail size
     * @return {@link Bitmap}
     */
    public static Bitmap createVideoThumbnailBitmap(final String filePath, final int targetWidth) {
        return createVideoThumbnailBitmap(filePath, null, targetWidth);
    }

    /**
     * Creates bitmap from video
     *
     * @param videoPath Path to video
     * @return {@link Bitmap}
     */
    public static Bitmap createVideoBitmap(final String videoPath) {
        return createVideoBitmap(videoPath, null);
    }

    private static Bitmap createVideoThumbnailBitmap(final String filePath, final FileDescriptor fd, final int targetWidth) {
        Bitmap bitmap = createVideoBitmap(filePath, fd);
        if (bitmap != null) {
            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();
            // Smaller frames are returned as they are, never upscaled. For 1920x1080 and a target
            // of 480, the scale is 0.25, giving 480x270. The target must be positive, because a
            // zero size makes createScaledBitmap throw.
            if (width > targetWidth) {
                final float scale = ((float) targetWidth) / width;
                final int w = Math.round(scale * width);
                final int h = Math.round(scale * height);
                bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
            }
        }
        return bitmap;
    }

    private static Bitmap createVideoBitmap(final String filePath, final FileDescriptor fd) {
        Bitmap bitmap = null;
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // A path takes precedence. The public overloads always pass exactly one of the two.
            if (filePath != null) {
                retriever.setDataSource(filePath);
            } else {
                retriever.setDataSource(fd);
            }
            // A negative time asks the retriever for a representative frame rather than one at a
            // specific timestamp.
            bitmap = retriever.getFrameAtTime(-1);
        } catch (final IllegalArgumentException ex) {
            // Assume this is a corrupt video file or a video file that's
            // not support format.
        } catch (final RuntimeException ex) {
            // Assume this is a corrupt video file.
        } finally {
            // Released on every path. A corrupt or unsupported file leaves bitmap null.
            try {
                retriever.release();
            } catch (final Exception ex) {
                // Ignore failures while cleaning up.
            }
        }
        return bitmap;
    }

    /**
     * Creates thumbnail from specified uri and bitmap
     *
     * @param uri         Media's uri to thumbnail
     * @param bitmap      bitmap to create thumbnail to
     * @param orientation Media's orientation
     * @return Created {@link Thumbnail}
     */
    public static Thumbnail createThumbnail(final Uri uri, final Bitmap bitmap, final int orientation) {
        // A missing uri or bitmap yields null rather than an exception, so callers must handle
        // null.
        if (uri == null) {
            Log.e(TAG, "Failed to create thumbnail from null uri");
            return null;
        }
        if (bitmap == null) {
            Log.e(TAG, "Failed to create thumbnail from null bitmap");
            return null;
        }
        return new Thumbnail(uri, bitmap, orientation);
    }
}
