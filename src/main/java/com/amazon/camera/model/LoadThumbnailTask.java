package com.amazon.camera.model;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.amazon.camera.Thumbnail;
import com.amazon.camera.data.CameraOverride;
import com.amazon.camera.securesession.SecureSession;
import com.amazon.camera.utils.ArgumentValidationUtils;

/**
 * An Asynchronous Task that loads the thumbnail from the secure session, the content resolver if
 * not in secure mode, or a default image if the content resolver provides none
 */
public class LoadThumbnailTask extends AsyncTask<Void, Void, Thumbnail> {

    private final ContentResolver mResolver;
    private final SecureSession mSecureSession;
    private final CameraOverride mCameraOverride;
    private final Uri mDefaultThumbUri;
    private final long mMaxThumbnailImageTime;
    private final int mThumbnailWidth;
    private final String mBucketId;
    /**
     * Not final: it may be set after construction and is read only in onPostExecute.
     */
    private OnLoadedListener mOnLoadedListener;

    /**
     * A constructor for LoadThumbnailTask to initialize the task with the necessary components for
     * async-loading the thumbnail.
     * @param resolver Cannot be null. This resolver is used to load the thumbnail.
     * @param secureSession Cannot be null. Provides the latest content while in secure mode.
     * @param cameraOverride cannot be null. Used when querying the content resolver for the
     * latest thumbnail.
     * @param defaultUri can be null. The default uri to load when there is no images available.
     * @param maxImageTime The maximum image time of the thumbnail that can be loaded from the
     * content resolver.
     * @param thumbnailWidth The width at which the thumbnail is scaled.
     * @param bucketId can be null. The bucketId of the media to load the thumbnail from.
     */
    public LoadThumbnailTask(ContentResolver resolver, SecureSession secureSession,
            CameraOverride cameraOverride, Uri defaultUri, long maxImageTime, int thumbnailWidth,
            String bucketId) {
        ArgumentValidationUtils.validateNullArg(resolver, "resolver", LoadThumbnailTask.class);
        ArgumentValidationUtils.validateNullArg(secureSession, "secureSession",
                LoadThumbnailTask.class);
        ArgumentValidationUtils.validateNullArg(cameraOverride, "cameraOverride",
                LoadThumbnailTask.class);

        mResolver = resolver;
        mSecureSession = secureSession;
        mCameraOverride = cameraOverride;
        mDefaultThumbUri = defaultUri;
        mMaxThumbnailImageTime = maxImageTime;
        mThumbnailWidth = thumbnailWidth;
        mBucketId = bucketId;
    }

    /**
     * Sets the OnLoadedListener for this LoadThumbnailTask. The OnLoadedListener is called when the
     * task is completed
     * @param onLoadedListener
     */
    public void setOnLoadedListener(OnLoadedListener onLoadedListener) {
        mOnLoadedListener = onLoadedListener;
    }

    /**
     * Loads a thumbnail in the background, upon instantiating a LoadThumbnailTask,
     * call execute() to load the thumbnail.
     */
    @Override
    protected Thumbnail doInBackground(Void... params) {
        Thumbnail latestThumbnail = null;
        // If the task is cancelled before the background work starts, it returns null and the
        // listener is never called.
        if (!isCancelled()) {
            // In secure mode only the session's latest content is used. There is no fallback to
            // the default uri, so a null uri gives a null result.
            if (mSecureSession.inSecureMode()) {
                Uri secureUri = mSecureSession.getLatestContent();
                latestThumbnail = getThumbnailFromUri(secureUri);
            } else { // Not in secure mode, take the latest thumbnail from the content resolver
                latestThumbnail = Thumbnail.getLastThumbnailFromContentResolver(mResolver,
                        mCameraOverride, mBucketId,
                        mMaxThumbnailImageTime);
                // The default image is used only outside secure mode, when the resolver finds
                // nothing. A null default uri leaves the result null.
                if (latestThumbnail == null) {
                    latestThumbnail = getThumbnailFromUri(mDefaultThumbUri);
                }
            }
        }

        return latestThumbnail;
    }

    /**
     * @param uri from which the thumbnail bitmap is loaded
     * @return the thumbnail created from the given uri
     */
    private Thumbnail getThumbnailFromUri(Uri uri) {
        Thumbnail thumbnail = null;
        // A null uri yields a null thumbnail instead of an attempted load.
        if (uri != null) {
            thumbnail = Thumbnail.createThumbnailFromUri(uri, mResolver, mThumbnailWidth);
        }
        return thumbnail;
    }

    @Override
    protected void onPostExecute(Thumbnail thumbnail) {
        // The listener fires only for a thumbnail that has a uri. A null result or missing uri is
        // dropped silently.
        if (!isCancelled() && mOnLoadedListener != null && thumbnail != null &&
                thumbnail.getUri() != null) {
            mOnLoadedListener.onThumbnailLoaded(thumbnail.getUri(), thumbnail.getBitmap());
        }
    }

    /**
     * Listener interface for a callback to be called when the thumbnail is loaded
     *
     */
    public interface OnLoadedListener {

        /**
         * Called when the thumbnail is loaded
         * @param uri Uri of the thumbnail
         * @param thumbnail Bitmap of the thumbnail
         */
        public void onThumbnailLoaded(Uri uri, Bitmap thumbnail);
    }
}
