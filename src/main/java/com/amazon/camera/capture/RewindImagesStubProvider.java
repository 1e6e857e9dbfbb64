/*
 * Implements the rewind cache interface with no storage behind it: writes are ignored, the count
 * is zero, and every lookup, including the list of all images, returns null, so callers see null
 * wherever the database provider would return content or a list.
 */
package com.amazon.camera.capture;

import android.location.Location;
import android.net.Uri;

import com.amazon.image.AmazonJPEG;

import java.util.List;

public class RewindImagesStubProvider implements RewindImagesStorageProvider {
    @Override
    public void insert(int imageId, String imageName, AmazonJPEG jpeg, long timeStamp, Location location) {}
    @Override
    public void deleteAll() {}
    @Override
    public void closeConnection() {}
    @Override
    public void updateImageUri(int imageId, Uri uri) {}
    @Override
    public long getNumberOfStoredRewindImages() { return 0; }
    @Override
    public RewindImageContent generateUriForImageId(int imageId) { return null; }
    @Override
    public RewindImageContent persistImage(RewindImageContent rewindImageContent) { return null; }
    @Override
    public RewindImageContent deleteImage(RewindImageContent rewindImageContent) { return null; }
    /**
     * Returns null rather than an empty list.
     */
    @Override
    public List<RewindImageContent> getAllRewindImageContents() { return null; }
}
