package com.amazon.missioncontrol.poc.utilities;

import android.content.Context;
import android.net.Uri;

import com.amazon.missioncontrol.poc.domain.Video;
import com.amazon.missioncontrol.poc.interfaces.ImageInterface;
import com.amazon.missioncontrol.poc.interfaces.MediaObjectInterface;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * Interface to wrap the GalleryUtils provider functionality
 */
public interface GalleryUtilsProvider
{

    /**
     * Default encapsulation for the gallery utils
     */
    class DefaultGalleryUtilsProvider implements GalleryUtilsProvider
    {
        /**
         * Every method here forwards unchanged to the GalleryUtils static method of the same name.
         * Null results and missing files are handled, or not, by GalleryUtils. Because this is an
         * instance behind the interface, callers can be given another implementation.
         */
        @Override
        public Uri getImageUriFromFilename(final Context context, final File imageFile)
        {
            return GalleryUtils.getImageUriFromFilename(context, imageFile);
        }

        @Override
        public Uri getVideoUriFromFilename(final Context context, final File videoFile)
        {
            return GalleryUtils.getVideoUriFromFilename(context, videoFile);
        }

        @Override
        public Video getVideoFromFile(final Context context, final File mediaFile)
        {
            return GalleryUtils.getVideoFromFile(context, mediaFile);
        }

        @Override
        public List<MediaObjectInterface> getNSortedMediaBefore(final Context context,
                                                                final Integer resultLimit,
                                                                final Date beforeDate)
        {
            // resultLimit is a boxed Integer forwarded as it is, so how a null limit is treated is
            // decided by GalleryUtils.
            return GalleryUtils.getNSortedMediaBefore(context, resultLimit, beforeDate);
        }

        /**
         * src and dst match oldFile and newFile in the interface, in that order.
         */
        @Override
        public ImageInterface renameImageInGallery(final Context context, final File src, final File dst)
        {
            return GalleryUtils.renameImageInGallery(context, src, dst);
        }

        /**
         * Nothing is returned, so the caller cannot tell whether an entry was actually removed.
         */
        @Override
        public void removeImageFromGallery(final Context context, final File file)
        {
            GalleryUtils.removeImageFromGallery(context, file);
        }

        @Override
        public void removeVideoFromGallery(final Context context, final File file)
        {
            GalleryUtils.removeVideoFromGallery(context, file);
        }

        /**
         * The Uri comes before the Context here, unlike every other method in this interface.
         */
        @Override
        public boolean isURIValid(final Uri uri, final Context context)
        {
            return GalleryUtils.isURIValid(uri, context);
        }
    }

    /**
     * Get the image in the media store by file name.
     */
    Uri getImageUriFromFilename(Context context, File imageFile);

    /**
     * Get the video in the media store by file name.
     */
    Uri getVideoUriFromFilename(Context context, File videoFile);

    /**
     * Get the specified video as a video object.
     */
    Video getVideoFromFile(Context context, File mediaFile);

    /**
     * Retrieve sorted media items stored in the provider before the given date.
     *
     * @param context   - The context this request originates from
     * @param limit     - limits the size of the returned list
     * @param beforeDate - The date in time to query media before.
     * @return A list of media objects before the given date
     */
    List<MediaObjectInterface> getNSortedMediaBefore(Context context, Integer limit, Date beforeDate);

    /**
     * Rename an existing image in the Gallery
     *
     * @param context - the context the application originates from
     * @param oldFile - the old file
     * @param newFile - the new file
     * @return Image - the updated Image.
     */
    ImageInterface renameImageInGallery(Context context, File oldFile, File newFile);

    /**
     * Remove an image from the Gallery
     *
     * @param context - the context the application originates from
     * @param imgFile - the image file
     */
    void removeImageFromGallery(Context context, File imgFile);

    /**
     * Remove a video from the Gallery
     *
     * @param context - the context the application originates from
     * @param imgFile - the video file
     */
    void removeVideoFromGallery(Context context, File imgFile);

    /**
     * Check validity of the URI
     *
     * @param context the context the application originates from
     * @param uri     url of the photo to be checked
     */
    boolean isURIValid(Uri uri, Context context);
}
