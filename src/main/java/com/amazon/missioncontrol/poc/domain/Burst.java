package com.amazon.missioncontrol.poc.domain;

import android.content.Intent;
import android.net.Uri;

import com.amazon.camera.storage.StorageProvider;
import com.amazon.missioncontrol.poc.interfaces.BurstImageInterface;
import com.amazon.missioncontrol.poc.interfaces.BurstInterface;
import com.amazon.missioncontrol.poc.interfaces.ImageInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * A group of burst shots shown as one media object. Its identity is the shared file-name prefix,
 * not a single file.
 */
public class Burst extends MediaObject implements BurstInterface, Cloneable {

    /**
     * Removes the first "_burst_" plus its digits. Example: "IMG_001_burst_3.jpg" gives the prefix
     * "IMG_001.jpg".
     */
    private static final String BURST_SUFFIX_REGEX = "_burst_[0-9]*";

    private final ArrayList<BurstImageInterface> mImages;

    private String mPrefix;

    /**
     * Constructor for the Burst object
     * 
     * @param burstImage
     *            The first image of the burst
     * @param width
     *            The width of the burst
     * @param height
     *            The height of the burst
     * @param dateTaken
     *            The date the burst was taken
     * @param orientation
     *            The orientation the burst was taken in
     * @param uri
     *            The uri of the burst
     */
    public Burst(
            final ImageInterface burstImage,
            final int width,
            final int height,
            final Date dateTaken,
            final int orientation,
            final Uri uri) {

        super(burstImage.getMediaFile(), width, height, dateTaken, orientation, uri);

        mImages = new ArrayList<BurstImageInterface>();
        // Indexes are 1-based, so the first image gets 1.
        mImages.add(new BurstImage(burstImage, this, 1));

        mPrefix = burstImage.getMediaFile().getName().replaceFirst(BURST_SUFFIX_REGEX, "");
    }
    
    @Override
    public void addImage(final ImageInterface image) {
        // Next 1-based index. Example: with two images already held, the new one gets 3.
        mImages.add(new BurstImage(image, this, mImages.size() + 1));
    }

    @Override
    public ArrayList<BurstImageInterface> getImages() {
        return mImages;
    }

    @Override
    public File getMediaFile() {
        // Returns null once every image has been removed.
        return mImages.size() > 0 ? mImages.get(0).getMediaFile() : null;
    }

    @Override
    public String getPrefix() {
        return mPrefix;
    }

    @Override
    public void removeImage(final BurstImageInterface image) {
        // Renumbers the remaining images 1..n so indexes stay contiguous after a removal.
        mImages.remove(image);

        for (int i = 0; i < mImages.size(); i++) {
            mImages.get(i).setIndex(i + 1);
        }
    }

    @Override
    public BurstInterface copy() {
        BurstInterface copy = null;

        try {
            // Object.clone copies fields shallowly, so the copy shares this burst's mImages list.
            copy = (BurstInterface) this.clone();
        } catch (CloneNotSupportedException e) {
            // Do nothing, copy is initially set to null and we return null when the exception is caught
        }

        return copy;
    }

    @Override
    public boolean equals(final Object other) {
        if (other != null) {
            if (other == this) {
                return true;
            }

            if (other instanceof Burst) {
                Burst o = (Burst) other;
                // Bursts are equal when their prefixes match, and hashCode uses the same prefix.
                return o.getPrefix().equals(getPrefix());
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        return getPrefix().hashCode();
    }

    @Override
    public Intent getShareIntent() {

        // Every image URI goes into one multi-item send.
        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("image/jpeg");

        ArrayList<Uri> intentUris = new ArrayList<Uri>();
        for (ImageInterface image : mImages) {
            Uri imageUri = image.getUri();
            intentUris.add(imageUri);
        }

        shareIntent.putExtra(Intent.EXTRA_STREAM, intentUris);
        return shareIntent;
    }

    @Override
    public void delete(final StorageProvider storage) {
        // Get a new copy of the images that is separate from the current list of images in the burst.
        // We do this so we avoid ConcurrentModifcationExceptions
        ArrayList<BurstImageInterface> imagesToDelete = new ArrayList<BurstImageInterface>(getImages());
        for (BurstImageInterface burstImage : imagesToDelete) {
            burstImage.delete(storage);
        }
    }
}
