/*
 * Declares the operations a rewind-image cache offers and the RewindImageContent value it hands
 * back: an Image that also carries the cache's image id, a display name and the path of the cached
 * file. These three are fixed once built, while the uri is set through methods inherited from
 * Image.
 */
package com.amazon.camera.capture;

import android.location.Location;
import android.net.Uri;

import com.amazon.image.AmazonJPEG;

import java.util.List;

public interface RewindImagesStorageProvider {

    public static class RewindImageContent extends Image {
        private final int mImageId;
        private final String mImageName;
        /**
         * Path of the cached image file this content was built from.
         */
        private final String mCacheLocation;

        public RewindImageContent(int imageId, String imageName, byte[] image,
                        long timestamp, Location location, int orientation, int width,
                        int height, String cacheLocation) {
            // The base constructor takes its arguments in a different order from this one: image,
            // location, width, height, orientation, timestamp.
            super(image, location, width, height, orientation, timestamp);
            mImageId = imageId;
            mImageName = imageName;
            mCacheLocation = cacheLocation;
        }

        public int getImageId() {
            return mImageId;
        }

        public String getImageName() {
            return mImageName;
        }

        public String getCacheLocation() {
            return mCacheLocation;
        }
    }

    public void insert(int imageId, String imageName, AmazonJPEG jpeg, long timeStamp,
                    Location location);

    public void deleteAll();

    public void closeConnection();

    public void updateImageUri(int imageId, Uri uri);

    public long getNumberOfStoredRewindImages();

    public RewindImageContent generateUriForImageId(int imageId);

    public RewindImageContent persistImage(RewindImageContent rewindImageContent);

    public RewindImageContent deleteImage(RewindImageContent rewindImageContent);

    public List<RewindImageContent> getAllRewindImageContents();
}
