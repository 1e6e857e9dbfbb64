package com.amazon.missioncontrol.poc.domain;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.amazon.missioncontrol.poc.interfaces.ImageInterface;
import com.amazon.missioncontrol.poc.metrics.MissionControlMetrics;
import com.amazon.missioncontrol.poc.utilities.BitmapUtils;
import com.amazon.missioncontrol.poc.utilities.IntentUtils;

import java.io.File;
import java.util.Date;

/**
 * 
 * Represents common data for basic images used in various places in the UI
 *
 */
public class MissionControlImage extends MediaObject implements ImageInterface, Cloneable {

    /**
     * Constructor for loading an image with all parameters
     * 
     * @param imageFile
     *            The image file
     * @param width
     *            The width of the image
     * @param height
     *            The height of the image
     * @param dateTaken
     *            The date the image was taken
     * @param orientation
     *            The orientation the image was taken in
     * @param uri
     *            The uri of the image
     */
    public MissionControlImage(File imageFile, int width, int height, Date dateTaken, int orientation, Uri uri) {
        super(imageFile, width, height, dateTaken, orientation, uri);
    }

    /**
     * Constructor for loading an image
     * 
     * @param context
     *            Context of the application
     * @param imageFile
     *            The image file
     * @param dateTaken
     *            The date the image was taken
     * @param orientation
     *            The orientation the image was taken in
     * @param uri
     *            The uri of the image
     * @param loadImageSize
     *            Whether or not to pull the image sizes
     */
    public MissionControlImage(Context context, File imageFile, Date dateTaken, int orientation, Uri uri,
            boolean loadImageSize) {
        // When loadImageSize is false, the size is recorded as 0 by 0.
        super(imageFile, loadImageSize ? BitmapUtils.getBitmapWidth(imageFile, orientation) : 0,
                loadImageSize ? BitmapUtils.getBitmapHeight(imageFile, orientation) : 0, dateTaken, orientation, uri);
    }

    /**
     * Constructor for loading an image using another image's properties
     * 
     * @param image
     *            ImageObject to construct from
     */
    public MissionControlImage(ImageInterface image) {
        // Copies the source's fields. MediaList uses this to turn a burst image into a standalone
        // image, and the result is no longer equal to that BurstImage.
        super(image.getMediaFile(), image.getWidth(), image.getHeight(), image.getDateTaken(), image.getOrientation(),
                image.getUri());
    }

    @Override
    public ImageInterface copy() {
        ImageInterface copy = null;

        try {
            // Shallow copy. The class implements Cloneable, so Object.clone does not throw here.
            copy = (ImageInterface) this.clone();
        } catch (CloneNotSupportedException e) {
            // Do nothing, copy is initially set to null and we return null when the exception is caught
        }

        return copy;
    }

    @Override
    public Intent getShareIntent() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        Uri imageUri = getUri();

        shareIntent.setData(imageUri);
        shareIntent.setType("image/jpeg");
        // ACTION_SEND receivers read the shared content from EXTRA_STREAM.
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

        return shareIntent;
    }

    /**
     * @return The intent for loading this photo in the detailed review activity
     */
    @Override
    public Intent getFullScreenIntent(final Context context) {
        // Opens this photo in the review activity.
        return IntentUtils.getReviewImageIntent(context, this);
    }

    @Override
    public void recordOnPreviewMetric(MissionControlMetrics metrics) {
        // Counted as a photo preview; Video records a video preview instead.
        metrics.onPhotoPreview();
    }
}
