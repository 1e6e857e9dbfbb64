/*
 * Stand-in for the device clipboard library (com.amazon.clipboard), which no registry serves: the
 * service that the app gets with getSystemService("amzClipboard"). It puts each copied clip on
 * Android's clipboard (ClipboardManager), where it stays as the primary clip.
 */
package com.amazon.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.io.IOException;

public class AmazonClipboardManager {
    private final ClipboardManager mClipboard;

    public AmazonClipboardManager(final Context context) {
        mClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /** Throws IOException when the clip holds no card or there is no clipboard. */
    public void copyToClipboard(final AmazonClipBuilder builder) throws IOException {
        final ClipData clip = builder.build();
        if (clip == null) {
            throw new IOException("nothing to copy: the clip holds no card");
        }
        if (mClipboard == null) {
            throw new IOException("no clipboard");
        }
        mClipboard.setPrimaryClip(clip);
    }
}
