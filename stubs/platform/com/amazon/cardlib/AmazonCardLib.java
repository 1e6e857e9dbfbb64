/*
 * Stand-in for the device card library (com.amazon.cardlib), which no registry serves: builds
 * cards, JSON objects that describe content. A photo card is
 * {"type":"photo","imageUri":<full image>,"thumbnailUri":<thumbnail>}.
 */
package com.amazon.cardlib;

import org.json.JSONException;
import org.json.JSONObject;

public class AmazonCardLib {
    public JSONObject buildPhotoCard(final String imageUri, final String thumbnailUri) {
        try {
            return new JSONObject()
                    .put("type", "photo")
                    .put("imageUri", imageUri)
                    .put("thumbnailUri", thumbnailUri);
        } catch (JSONException e) {
            // Only a null name or a non-finite number fails, and neither can occur here.
            throw new IllegalStateException(e);
        }
    }
}
