/*
 * Stand-in for the device clipboard library (com.amazon.clipboard), which no registry serves:
 * collects the label and the smart cards (JSON objects with their MIME type) of one clip.
 */
package com.amazon.clipboard;

import android.content.ClipData;
import android.content.ClipDescription;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AmazonClipBuilder {
    private String mLabel;
    private final List<String> mMimeTypes = new ArrayList<String>();
    private final List<JSONObject> mCards = new ArrayList<JSONObject>();

    public AmazonClipBuilder addLabel(final String label) {
        mLabel = label;
        return this;
    }

    public AmazonClipBuilder addAmazonSmartCard(final String mimeType, final JSONObject card) {
        if (mimeType == null || card == null) {
            throw new IllegalArgumentException("a smart card needs a MIME type and a card");
        }
        mMimeTypes.add(mimeType);
        mCards.add(card);
        return this;
    }

    /** The clip, one text item (the card's JSON) per card; null when no card was added. */
    ClipData build() {
        if (mCards.isEmpty()) {
            return null;
        }
        final ClipData clip = new ClipData(new ClipDescription(mLabel,
                mMimeTypes.toArray(new String[0])), new ClipData.Item(mCards.get(0).toString()));
        for (int i = 1; i < mCards.size(); i++) {
            clip.addItem(new ClipData.Item(mCards.get(i).toString()));
        }
        return clip;
    }
}
