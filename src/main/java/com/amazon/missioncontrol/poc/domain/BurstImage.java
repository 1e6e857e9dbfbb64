/*
 * Wraps an image as one member of a burst, keeping its parent burst and its 1-based position
 * there, with width and height copied from the parent rather than the source image. Deleting it
 * removes the stored media first and then drops it from the parent, which renumbers the images
 * that remain.
 */
package com.amazon.missioncontrol.poc.domain;

import com.amazon.camera.storage.StorageProvider;
import com.amazon.missioncontrol.poc.interfaces.BurstImageInterface;
import com.amazon.missioncontrol.poc.interfaces.BurstInterface;
import com.amazon.missioncontrol.poc.interfaces.ImageInterface;

public class BurstImage extends MissionControlImage implements BurstImageInterface, Cloneable {
    
    private final BurstInterface mParent;
    private int mIndex;

    /**
     * Constructor
     * 
     * @param image
     * @param parent
     * @param index
     */
    public BurstImage(final ImageInterface image, final Burst parent, final int index) {
        super(image);

        // Set the width and height based on parent
        mWidth = parent.getWidth();
        mHeight = parent.getHeight();

        mParent = parent;
        mIndex = index;
    }

    @Override
    public int getIndex() {
        return mIndex;
    }

    @Override
    public BurstInterface getParent() {
        return mParent;
    }

    @Override
    public void setIndex(final int index) {
        mIndex = index;
    }

    @Override
    public void delete(final StorageProvider storage) {
        super.delete(storage);
        // Reached only after the storage delete returns, so a failed delete leaves the image in
        // its parent.
        getParent().removeImage(this);
    }
}
