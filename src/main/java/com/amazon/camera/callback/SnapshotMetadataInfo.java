/*
 * Snapshot metadata handed to the picture callbacks. It adds JPEG orientation, face detection and
 * focus type to the location, size and timestamp of an ImageDescriptor. The callbacks use these
 * values for metrics and to orient the saved image's descriptor.
 */
package com.amazon.camera.callback;

import android.location.Location;

import com.amazon.camera.capture.ImageDescriptor;
import com.amazon.camera.metrics.Metrics;

public class SnapshotMetadataInfo extends ImageDescriptor
{
	private final int mJpegOrientation;
	private final boolean mFaceDetectedInImage;
	private final Metrics.FocusType mFocusType;

	public SnapshotMetadataInfo(final Location loc, final int aWidth,
			final int aHeight, final long aTimestamp,
			final int aJpegOrientation, final boolean aFaceDetectedInImage,
			final Metrics.FocusType aFocusType)
    {
		// The base orientation is fixed at 0; the rotation is kept in mJpegOrientation instead.
		super(loc, aWidth, aHeight, 0, aTimestamp);

		this.mJpegOrientation = aJpegOrientation;
        this.mFaceDetectedInImage = aFaceDetectedInImage; // Is there any face in the image.
        this.mFocusType = aFocusType; // Focus type used
    }

    public int getJpegOrientation()
	{
        return this.mJpegOrientation;
	}

    public boolean isFaceDetectedInImage()
	{
        return this.mFaceDetectedInImage;
	}

    public Metrics.FocusType getFocusType()
	{
        return this.mFocusType;
	}
}
