/*
 * Copies an image view's picture to the clipboard off the UI thread: doInBackground reads the
 * view's full and thumbnail image URIs, has the card library build a photo card JSON from them,
 * and hands a labelled clip holding that card to the clipboard manager. Failures are logged, not
 * rethrown, and the task returns null either way, so the caller learns nothing of the outcome.
 */
package com.amazon.camera.nitro;

import android.os.AsyncTask;
import android.util.Log;

import com.amazon.camera.ui.ClipboardImageView;
import com.amazon.cardlib.AmazonCardLib;
import com.amazon.clipboard.AmazonClipBuilder;
import com.amazon.clipboard.AmazonClipboardManager;

import java.io.IOException;

import org.json.JSONObject;

/**
 * An asynchronous task to send the contents of an image card to clipboard.
 */
public class SendToClipboardTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = SendToClipboardTask.class.toString();

    private final ClipboardImageView mClipboardImageView;
    private final AmazonClipboardManager mClipboardManager;
    private final AmazonCardLib mCardLib;

    public SendToClipboardTask(final AmazonClipboardManager clipboardManager,
                               final ClipboardImageView clipboardImageView) {
        this.mClipboardManager = clipboardManager;
        this.mClipboardImageView = clipboardImageView;
        // Each task creates its own card library instance, so it builds its card independently of
        // other executions.
        this.mCardLib = new AmazonCardLib();
    }

    @Override
    protected Void doInBackground(Void... args) {
        final String fullImageUri = mClipboardImageView.getFullImageUri().toString();
        final String thumbnailUri = mClipboardImageView.getThumbnailImageUri().toString();
        final JSONObject photoCard = mCardLib.buildPhotoCard(fullImageUri, thumbnailUri);

        // Build the clip
        final AmazonClipBuilder builder = new AmazonClipBuilder();
        builder.addLabel(mClipboardImageView.getImageLabel());
        try {
            // Adding the card may throw any exception; if it does, the task returns before
            // touching the clipboard, so a partly built clip is never copied.
            builder.addAmazonSmartCard("application/vnd.amazon.card",
                    photoCard);
        } catch (Exception e) {
            Log.w(TAG, "Fail to add AmazonSmartCard to builder", e);
            return null;
        }
        try {
            mClipboardManager.copyToClipboard(builder);
        } catch (IOException e) {
            Log.w(TAG, "Fail to copy to clipboard", e);
        }
        return null;
    }
}
