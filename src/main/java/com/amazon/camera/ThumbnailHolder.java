package com.amazon.camera;

import android.content.ContentResolver;

/**
 * Hands the last thumbnail of one camera fragment to the next one, so that a mode switch shows
 * it without loading it again.
 */
public class ThumbnailHolder {
    private static Thumbnail sLastThumbnail;

    private ThumbnailHolder() {
    }

    /**
     * @return the thumbnail kept last, once, if its media still exists; null otherwise
     */
    public static synchronized Thumbnail getLastThumbnail(ContentResolver resolver) {
        Thumbnail thumbnail = sLastThumbnail;
        sLastThumbnail = null;
        if (thumbnail != null && Util.isUriValid(thumbnail.getUri(), resolver)) {
            return thumbnail;
        }
        return null;
    }

    public static synchronized void keep(Thumbnail thumbnail) {
        sLastThumbnail = thumbnail;
    }
}
