package com.amazon.missioncontrol.poc.adapters;

import android.content.Context;
import android.net.Uri;

import com.amazon.missioncontrol.poc.domain.MissionControlImage;
import com.amazon.missioncontrol.poc.interfaces.BurstImageInterface;
import com.amazon.missioncontrol.poc.interfaces.BurstInterface;
import com.amazon.missioncontrol.poc.interfaces.ImageInterface;
import com.amazon.missioncontrol.poc.interfaces.MediaObjectInterface;
import com.amazon.missioncontrol.poc.utilities.GalleryUtilsProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Holds one page of media objects (newest to oldest) loaded from the gallery,
 * with support for expanding and contracting bursts in place.
 */

public class MediaList {
    
    /**
     * Page size, and also the cap that addMediaObject enforces. All images of one expanded burst
     * count as a single item toward it.
     */
    public static final int MAX_IMAGES_PER_PAGE = 36;
    
    /**
     * Created lazily by getInstance. Both overloads synchronize on the class, so only one instance
     * is ever built.
     */
    private static MediaList sInstance = null;

    private final ArrayList<MediaObjectInterface> mMedia;
    private GalleryUtilsProvider mGalleryUtilsProvider;
    /**
     * Bursts the user has expanded, kept so they can be expanded again after a refresh. Membership
     * uses Burst.equals, which compares file prefixes.
     */
    private final Collection<BurstInterface> mExpandedBursts;
    private boolean mShowExpandedBurstsOnRefresh;

    /**
     * When true, attemptToFillListFromGallery does not query the gallery.
     */
    private boolean mIsSecureSession;
    /**
     * Constructor that takes in the context of an activity
     * @param context The context of the activity
     */
    private MediaList(Context context, boolean onSecureLockscreen) {
        mMedia = new ArrayList<MediaObjectInterface>();
        mExpandedBursts = new HashSet<BurstInterface>();
        mShowExpandedBurstsOnRefresh = false;
        mIsSecureSession = false;
        mGalleryUtilsProvider = new GalleryUtilsProvider.DefaultGalleryUtilsProvider();
        refreshFromGallery(context, onSecureLockscreen);
    }

    /**
     * Takes the provider directly and loads nothing, so the list starts empty.
     */
    MediaList(GalleryUtilsProvider galleryUtilsProvider) {
        mMedia = new ArrayList<MediaObjectInterface>();
        mExpandedBursts = new HashSet<BurstInterface>();
        mShowExpandedBurstsOnRefresh = false;
        mIsSecureSession = false;
        mGalleryUtilsProvider = galleryUtilsProvider;
    }
    
    /**
     * The first call builds and loads the list. Later calls reload the same instance with the
     * given lockscreen flag.
     */
    public static synchronized MediaList getInstance(final Context context, boolean onSecureLockscreen) {
        if (sInstance == null) {
            sInstance = new MediaList(context, onSecureLockscreen);
        } else {
            sInstance.refreshFromGallery(context, onSecureLockscreen);
        }

        return sInstance;
    }
    
    /**
     * Unlike the two-argument overload, an existing instance is returned without reloading.
     */
    public static synchronized MediaList getInstance(final Context context) {        
        if (sInstance == null) {
            sInstance = new MediaList(context, false);
        }

        return sInstance;
    }

    /**
     * One-shot flag, cleared by the next refreshFromGallery on a non-secure session.
     */
    public synchronized void expandBurstsOnRefresh() {
        mShowExpandedBurstsOnRefresh = true;
    }
    /**
     * The list is emptied before the lockscreen check, so on a secure lockscreen it stays empty.
     */
    public synchronized void refreshFromGallery(final Context context, boolean onSecureLockscreen) {
        mMedia.clear();
        mIsSecureSession = onSecureLockscreen;

        if(!onSecureLockscreen) {
            List<MediaObjectInterface> media = mGalleryUtilsProvider.getNSortedMediaBefore(context, MAX_IMAGES_PER_PAGE, null);

            if(media != null) {
                for (MediaObjectInterface mediaObject : media) {
                    mMedia.add(mediaObject);
                    // Keeps the page at MAX_IMAGES_PER_PAGE even if the provider returns more.
                    if (mMedia.size() >= MAX_IMAGES_PER_PAGE) {
                        break;
                    }
                }
            }

            // Remembered bursts are expanded again only when expandBurstsOnRefresh was called;
            // otherwise they are forgotten.
            if(mShowExpandedBurstsOnRefresh) {
                for(BurstInterface burst : mExpandedBursts) {
                    expandBurst(burst);
                }
                mShowExpandedBurstsOnRefresh = false;
            } else {
                mExpandedBursts.clear();
            }
        }
    }
    /**
     * New items go to the front, keeping newest first. If the count then exceeds the limit, the
     * oldest plain item or the whole trailing expanded burst is dropped.
     */
    public synchronized void addMediaObject(MediaObjectInterface media) {
        if(media != null) {
            mMedia.add(0, media);
            if(getMediaCountTowardsLimit() > MAX_IMAGES_PER_PAGE) {
                removeLastMediaItemOrExpandedBurst();
            }
        }
    }

    /**
     * When contracting a burst, we need to remove all of the inflated burst images from the media list and reinsert the
     * burst itself. If a burst only has a single image within it, we want to reinsert that image and not the burst
     * itself.
     * @param burst
     */
    public synchronized void contractBurst(BurstInterface burst) {

        // Forgotten first, so a later refresh does not expand this burst again.
        mExpandedBursts.remove(burst);

        int index = 0;
        int burstImageCount = 0;
        for (int i = 0; i < mMedia.size(); i++) {
            MediaObjectInterface object = mMedia.get(i);
            if (object instanceof BurstImageInterface) {
                BurstImageInterface burstImage = (BurstImageInterface) object;

                if (burstImage.getParent().equals(burst)) {
                    // Keep track of the position where we find a burst image
                    // so we can add where it was originally.
                    index = i;

                    // Remove the media item and decrement the index
                    // so that we don't skip the next item.
                    removeMediaObject(burstImage);
                    // The removal shifted later items left, so the same index is checked again.
                    i--;
                    burstImageCount++;
                }
            }
        }

        // For a run of consecutive images, index ends where the first image stood, because each
        // one is removed at that same position.
        if (burstImageCount > 1) {
            insertMediaObject(index, burst);
        } else if (burstImageCount == 1) {
            insertMediaObject(index, new MissionControlImage(burst.getImages().get(0)));
        }
    }

    /**
     * When expanding a burst, we need to replace the burst item with all of the inflated burst images. They should
     * appear as consecutive items next to each other with the same ordering as the
     * {@link BurstInterface#getImages()} @param burst
     */
    public synchronized void expandBurst(BurstInterface burst) {
        for (int i = 0; i < mMedia.size(); i++) {
            MediaObjectInterface object = mMedia.get(i);
            // Burst.equals matches by prefix, so the instance actually in the list is the one
            // expanded and remembered.
            if (!object.equals(burst)) {
                continue;
            }
            BurstInterface burstFromList = (BurstInterface) object;

            // Hang on to the burst we find so it can be expanded again on refresh
            mExpandedBursts.add(burstFromList);

            // Now, remove the burst from the list and put its items in its place
            removeMediaObject(burstFromList);

            for (BurstImageInterface image : burstFromList.getImages()) {
                // Post-increment places the images in getImages order, starting at the burst's old
                // position.
                insertMediaObject(i++, image);
            }
            // Found our man, no need to continue
            break;
        }
    }

    /**
     * Gets the media object at the specified index
     *
     * @param index
     *            The index of the object to get
     * @return The image object at the specified index
     */
    public synchronized MediaObjectInterface get(final int index) {
        return mMedia.get(index);
    }
    
    /**
     * @param uri
     * @return The media item that matches the provided URI
     */
    public synchronized MediaObjectInterface getMediaObjectByUri(final Uri uri) {
        for (MediaObjectInterface mediaObject : mMedia) {
            // Returns the first match, or null when no item has this URI.
            if (mediaObject.getUri().equals(uri)) {
                return mediaObject;
            }
        }

        return null;
    }

    /**
     * Inserts media object to given position.
     * @param index
     * @param media
     */
    private synchronized void insertMediaObject(int index, MediaObjectInterface media) {
        // Null media is ignored.
        if(media != null) {
            mMedia.add(index, media);
        }
    }

    /**
     * @param context
     *            The application context
     * @param media
     *            media object to be removed from the list
     */
    public synchronized void removeMediaObject(final Context context, final MediaObjectInterface media) {      
        // Only the in-memory list changes; storage is not touched. The gap is then refilled from
        // the gallery.
        removeMediaObject(media);
        attemptToFillListFromGallery(context);
    }

    /**
     * Remove all medias from the data set
     * 
     * @param context
     *            The application context
     * @param mediaObjects
     *            medias to be removed from the list
     */
    public synchronized void removeMediaObjects(Context context, Collection<MediaObjectInterface> mediaObjects) {
        // removeAll uses equals, so every list item equal to one passed in is removed.
        mMedia.removeAll(mediaObjects);
        cleanupSingletonBursts();
        attemptToFillListFromGallery(context);
    }

    /**
     * Removes from our internal mMedia data set, however does not delete anything from storage
     * @param media
     */
    private synchronized void removeMediaObject(final MediaObjectInterface media) {
        if(null != media) {
            mMedia.remove(media);
            cleanupSingletonBursts();
        }
    }

    public synchronized void clear() {
        mMedia.clear();
    }

    public synchronized int size() {
        return mMedia.size();
    }

    public synchronized int indexOf(Object object) {
        return mMedia.indexOf(object);
    }

    /**
     * Plain items count once each, and all images sharing one parent count once together. Example:
     * 2 plain items plus 3 images of one burst gives 3.
     */
    private int getMediaCountTowardsLimit() {
        int totalCountTowardsLimit = 0;
        // Keep track of bursts already seen, so each expanded burst counts only once.
        HashSet<BurstInterface> foundOpenedBursts = new HashSet<BurstInterface>();
        for (MediaObjectInterface currentMedia: mMedia) {
            if (!(currentMedia instanceof BurstImageInterface)) {
                totalCountTowardsLimit++;
            } else if (!foundOpenedBursts.contains(((BurstImageInterface)currentMedia).getParent())) {
                totalCountTowardsLimit++;
                foundOpenedBursts.add(((BurstImageInterface)currentMedia).getParent());
            }
        }
        return totalCountTowardsLimit;
    }
    /**
     * Works from the tail. It removes either the last plain item alone, or the consecutive run of
     * images whose parent is the same object as the last one's.
     */
    private void removeLastMediaItemOrExpandedBurst() {
        BurstInterface lastBurst = null;
        for (int i = mMedia.size() - 1; i >= 0; i--) {
            if(mMedia.get(i) instanceof BurstImageInterface) {
                if(lastBurst == null) {
                    lastBurst = ((BurstImageInterface) mMedia.get(i)).getParent();
                } else if(lastBurst != ((BurstImageInterface) mMedia.get(i)).getParent()) {
                    break;
                }
                mMedia.remove(i);
            } else {
                if(lastBurst == null) {
                    mMedia.remove(i);
                }
                break;
            }
        }
    }

    /**
     * Tops up the page after removals. Skipped on secure sessions.
     */
    private void attemptToFillListFromGallery(final Context context) {
        if(!mIsSecureSession) {
            List<MediaObjectInterface> newMediaObjects;

            if(mMedia.size() > 0) {
                //If there are items in the current page, we want to simply query for the next page to fill in
                MediaObjectInterface lastItemInList = mMedia.get(mMedia.size() - 1);
                Date newBeforeDate;
                // A burst image uses its parent's date, so the query starts before the whole
                // burst.
                if (lastItemInList instanceof BurstImageInterface) {
                    BurstImageInterface burstImageInterface = (BurstImageInterface) lastItemInList;
                    newBeforeDate = burstImageInterface.getParent().getDateTaken();
                } else {
                    newBeforeDate = lastItemInList.getDateTaken();
                }
                // Asks only for the free slots. Example: 30 counted items gives a request for 6.
                // The results are appended at the end.
                newMediaObjects = mGalleryUtilsProvider.getNSortedMediaBefore(context,
                        MAX_IMAGES_PER_PAGE - getMediaCountTowardsLimit(),
                        newBeforeDate);
            } else {
                //If there are no items in our current page, it is acceptable to simply query for most recent
                newMediaObjects = mGalleryUtilsProvider.getNSortedMediaBefore(context, MAX_IMAGES_PER_PAGE, null);
            }

            if(newMediaObjects != null) {
                for (MediaObjectInterface mediaObject : newMediaObjects) {
                    mMedia.add(mediaObject);
                }
            }
        }
    }

    /**
     * Any burst, or burst image, whose burst holds exactly one image is replaced in place by a
     * plain MissionControlImage. This way a one-image burst is never shown as a burst.
     */
    private void cleanupSingletonBursts() {
        // Loop through each remaining media item and handle singleton burst case
        // If a single image burst we need to make sure the burst gets killed
        for (int i = 0; i < mMedia.size(); i++) {
            MediaObjectInterface object = mMedia.get(i);
            if (object instanceof BurstInterface) {
                if(((BurstInterface)object).getImages().size() == 1) {
                    mMedia.remove(object);
                    mMedia.add(i, new MissionControlImage(((BurstInterface)object).getImages().get(0)));
                }
            } else if (object instanceof BurstImageInterface) {
                BurstInterface burst = ((BurstImageInterface)object).getParent();
                if(burst.getImages().size() == 1) {
                    mMedia.remove(object);
                    mMedia.add(i, new MissionControlImage((BurstImageInterface)object));
                }
            }
        }
    }

}
