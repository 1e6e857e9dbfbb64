/*
 * An ImageView that also carries a full-image Uri, a thumbnail Uri and a label for the picture it
 * shows. The view never reads these fields itself, so they stay exactly as the last call to
 * addImageInfo or a setter left them.
 */
package com.amazon.camera.ui;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Clipboard ImageView container
 *
 */
public class ClipboardImageView extends ImageView {

    private Uri mFullImageUri;
    private Uri mThumbnailImageUri;
    private String mImageLabel;


    // this is used to inflate the layout from xml
    public ClipboardImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces all three values at once; the label has no setter of its own.
     */
    public void addImageInfo(Uri fullImageUri, Uri thumbnailImageUri, String imageLabel) {
        mFullImageUri = fullImageUri;
        mThumbnailImageUri = thumbnailImageUri;
        mImageLabel = imageLabel;
    }

    public Uri getFullImageUri() {
        return mFullImageUri;
    }

    public Uri getThumbnailImageUri() {
        return mThumbnailImageUri;
    }

    public String getImageLabel() {
        return mImageLabel;
    }

    public void setFullImageUri(Uri uri) {
        mFullImageUri = uri;
    }

    public void setThumbnailImageUri(Uri uri) {
        mThumbnailImageUri = uri;
    }

}
