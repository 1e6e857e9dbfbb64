/*
 * Supplies the horizontal carousel rows for the shared MediaList, choosing a layout per media kind
 * and orientation, filling it through a ViewHolder kept as the view's tag, and wiring clicks back
 * to the CarouselInterface. Thumbnails come from an LruCache keyed by absolute file path. On a
 * miss, getView shows a spinner and starts a BitmapWorkerTask, which decodes off the UI thread,
 * stores the bitmap in the same cache and then updates the holder. The carousel's select state
 * decides dimming, checkbox visibility and the burst contract button, so a state change only shows
 * once rows are rebound, for example through notifyDataSetChanged.
 */
package com.amazon.missioncontrol.poc.adapters;

import amazon.os.Build;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amazon.camera.R;
import com.amazon.camera.nitro.TabletSipFlowManager;
import com.amazon.camera.nitro.TabletSipFlowManagerImpl;
import com.amazon.camera.ui.ClipboardImageView;
import com.amazon.fireos.capability.Capability;
import com.amazon.missioncontrol.poc.fragments.CarouselHorizListFragment;
import com.amazon.missioncontrol.poc.interfaces.BurstImageInterface;
import com.amazon.missioncontrol.poc.interfaces.BurstInterface;
import com.amazon.missioncontrol.poc.interfaces.CarouselInterface;
import com.amazon.missioncontrol.poc.interfaces.ImageInterface;
import com.amazon.missioncontrol.poc.interfaces.LenticularImageInterface;
import com.amazon.missioncontrol.poc.interfaces.MediaObjectInterface;
import com.amazon.missioncontrol.poc.interfaces.VideoInterface;
import com.amazon.missioncontrol.poc.metrics.MissionControlMetrics;
import com.amazon.missioncontrol.poc.utilities.BitmapUtils;
import com.amazon.missioncontrol.poc.utilities.Logger;
import com.amazon.missioncontrol.poc.utilities.StringUtils;
import com.amazon.missioncontrol.poc.utilities.VideoUtils;

import java.io.File;
import java.io.IOException;

public class CarouselHorizListAdapter extends BaseAdapter {

    /**
     * Alpha applied to video and lenticular rows while the carousel is in the share state,
     * alongside disabling their image view.
     */
    private static final float DIMMED_VIDEOS_ALPHA = .30f; // 0 (transparent) to
    // 1 (opaque)
    private static final double CACHE_MEMORY_FACTOR = .125;
    /**
     * Fraction of the carousel frame height used as the target height when a full image has to be
     * decoded from disk instead of an EXIF thumbnail.
     */
    private static final double DOWNSCALE_FACTOR = 0.5;
    private static final int BYTES_PER_KILOBYTE = 1024;

    /**
     * Thumbnail cache keyed by absolute media file path and bounded in kilobytes. It is read by
     * getView on the UI thread and written by BitmapWorkerTask on pool threads, which LruCache
     * allows because its get and put are synchronized.
     */
    private final LruCache<String, Bitmap> mMemoryCache;

    private final MediaList mMediaList;
    private final Context mContext;
    private final CarouselInterface mCarousel;
    private MissionControlMetrics mMetrics;
    private boolean mDisableAccessibilityOnScrolledViews = false;
    /**
     * Set only by the constructor and null unless both the feature check and the build type match;
     * getView skips SIP attachment when it is null.
     */
    TabletSipFlowManager mSipFlowManagerInterface;

    /**
     * Takes the singleton MediaList for the given context, so count and items follow whatever that
     * shared list holds at call time.
     */
    public CarouselHorizListAdapter(Context context, CarouselInterface carousel, MissionControlMetrics metrics) {
        mContext = context;
        mCarousel = carousel;
        mMetrics = metrics;
        mMediaList = MediaList.getInstance(context);

        // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception. Stored in kilobytes as LruCache takes an
        // int in its constructor.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / BYTES_PER_KILOBYTE);

        // Use a portion of the available memory for this memory cache.
        final int cacheSize = (int) (maxMemory * CACHE_MEMORY_FACTOR);

        // Example: a 256 MB heap gives maxMemory 262144 KB and a cache of 32768 KB, so about 32 MB
        // of bitmaps are kept before least recently used entries are evicted.
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            // Each entry is charged its byte count in whole kilobytes. A 266x200 bitmap at 4 bytes
            // per pixel is 212800 bytes and counts as 207, and a bitmap under 1 KB counts as 0.
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / BYTES_PER_KILOBYTE;
            }
        };

        // The SIP flow manager is created only when the capability check passes and the build type
        // string is exactly eng; in every other case it stays null.
        if (Capability.isFeatureAvailable("NITRO")
                && Build.TYPE.equals("eng")) {
            mSipFlowManagerInterface = new TabletSipFlowManagerImpl(mContext);
        } else {
            mSipFlowManagerInterface = null;
        }
    }

    private Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    /**
     * Returns the live cache, not a copy, so entries a caller evicts are missed by the next
     * getView and loaded again.
     */
    public LruCache<String, Bitmap> getCache() {
        return mMemoryCache;
    }

    @Override
    public int getCount() {
        return mMediaList.size();
    }

    @Override
    public Object getItem(int position) {
        return mMediaList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Forces every visible row back through getView, so its layout, padding and state-driven
     * appearance are chosen again.
     */
    public void onReorient() {
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // Must match the five codes 0 to 4 that getItemViewType returns.
        return 5;
    }

    public void setDisableAccessibilityOnScrolledViews(boolean disable) {
        this.mDisableAccessibilityOnScrolledViews = disable;
    }

    @Override
    public int getItemViewType(int position) {
        MediaObjectInterface mediaObject = mMediaList.get(position);

        // The chain stops at the first match: burst image 0, lenticular 1, image 2, burst 3, video
        // 4, anything else -1. BurstImageInterface and LenticularImageInterface are tested before
        // ImageInterface, so an object implementing either along with ImageInterface gets code 0
        // or 1, not 2.
        return (mediaObject instanceof BurstImageInterface ? 0
                : (mediaObject instanceof LenticularImageInterface ? 1
                        : (mediaObject instanceof ImageInterface ? 2
                                : (mediaObject instanceof BurstInterface ? 3
                                        : (mediaObject instanceof VideoInterface ? 4
                                                : -1)))));
    }

    @Override
    public boolean isEnabled(int position) {
        // While the flag is set, every row reports disabled whatever the base adapter would
        // answer.
        return mDisableAccessibilityOnScrolledViews ? false : super.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Builds or reuses a row, then rebinds everything that depends on the item or on the
        // carousel state, because a recycled view keeps the values from its last bind.
        final MediaObjectInterface mediaObject = mMediaList.get(position);
        ViewHolder holder;
        String finalContentDescription = null;

        mMetrics.onCarouselItemGetViewStart(mediaObject);

        // A recycled view is reused only when its holder already belongs to this exact media
        // object; otherwise a fresh layout is inflated, so the holder's fields always fit the
        // layout. The tag cast relies on every view from this adapter carrying the ViewHolder set
        // below.
        if (convertView == null || !((ViewHolder) convertView.getTag()).media.equals(mediaObject)) {
            mMetrics.onCarouselItemInflateStart(mediaObject);
            holder = new ViewHolder();
            // Each media kind inflates its own layout, with the portrait or wide variant picked
            // from the object, and caches only the child views that kind uses; the other holder
            // fields stay null.
            if (mediaObject instanceof BurstInterface) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        (((BurstInterface) mediaObject).isPortrait() ? R.layout.carousel_horiz_list_item_burst_portrait
                                : R.layout.carousel_horiz_list_item_burst), null);
                holder.count = (TextView) convertView.findViewById(R.id.carousel_count);
            }
            else if (mediaObject instanceof BurstImageInterface) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        (((BurstImageInterface) mediaObject).isPortrait() ? R.layout.carousel_horiz_list_item_burst_photo_portrait
                                : R.layout.carousel_horiz_list_item_burst_photo), null);
                // The image at index 0 shows its left border, and the image whose index equals the
                // burst size shows its right border.
                if (((BurstImageInterface) mediaObject).getIndex() == 0) {
                    View borderView = convertView.findViewById(R.id.left_border);
                    borderView.setVisibility(View.VISIBLE);
                }
                else if (((BurstImageInterface) mediaObject).getIndex() == ((BurstImageInterface) mediaObject).getParent()
                        .getImages()
                        .size()) {
                    View borderView = convertView.findViewById(R.id.right_border);
                    borderView.setVisibility(View.VISIBLE);
                    // Right padding equal to the divider width leaves a gap after the last image
                    // of an expanded burst.
                    convertView.setPadding(convertView.getPaddingLeft(),
                            convertView.getPaddingTop(),
                            mContext.getResources()
                                    .getDimensionPixelOffset(R.dimen.carousel_divider_width),
                            convertView.getPaddingBottom());
                }
                holder.index = (TextView) convertView.findViewById(R.id.carousel_index);
                holder.count = (TextView) convertView.findViewById(R.id.carousel_count);
                holder.contract = (ImageView) convertView.findViewById(R.id.contract);
            }
            else if (mediaObject instanceof LenticularImageInterface) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        (((LenticularImageInterface) mediaObject).isExtraWideImage() ? R.layout.carousel_horiz_list_item_lenticular_extra_wide
                                : R.layout.carousel_horiz_list_item_lenticular), null);
            }
            else if (mediaObject instanceof VideoInterface) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        ((VideoInterface) mediaObject).isPortrait() ? R.layout.carousel_horiz_list_item_video_portrait
                                : R.layout.carousel_horiz_list_item_video, null);

                holder.duration = (TextView) convertView.findViewById(R.id.duration_overlay);
                holder.errorView = (ImageView) convertView.findViewById(R.id.error);
                holder.gradient = convertView.findViewById(R.id.gradient);
            }
            else if (mediaObject instanceof ImageInterface) {
                final ImageInterface image = (ImageInterface) mediaObject;
                if (image.isLandscapePanorama()) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.carousel_horiz_list_item_panorama, null);
                }
                else if (image.isExtraWideImage()) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.carousel_horiz_list_item_extra_wide, null);
                }
                else {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(
                            image.isPortrait() ? R.layout.carousel_horiz_list_item_portrait
                                    : R.layout.carousel_horiz_list_item_photo, null);
                }
            }
            // Every layout inflated above must provide these ids, since imageView, check and
            // loading are used later without null checks.
            holder.imageView = (ClipboardImageView) convertView.findViewById(R.id.image);
            holder.check = (CheckBox) convertView.findViewById(R.id.checkbox);
            holder.loading = (ProgressBar) convertView.findViewById(R.id.loading);
            holder.media = mediaObject;
            // Storing the holder as the tag is what the reuse test above reads on later calls.
            convertView.setTag(holder);
            mMetrics.onCarouselItemInflateStop(mediaObject);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The absolute path serves both as the source of the clipboard image URIs and as the cache
        // key, matching the key BitmapWorkerTask stores under for images and videos.
        final String key = mediaObject.getMediaFile().getAbsolutePath();
        holder.imageView.addImageInfo(
                Uri.fromFile(new File(key)),
                Uri.fromFile(new File(key)),
                mediaObject.getMediaFile().getName());

        // A cache hit binds synchronously and starts no worker. A miss shows the spinner and
        // decodes on the shared thread pool, so several rows can load in parallel.
        Bitmap bitmap = getBitmapFromMemCache(key);
        if (bitmap != null) {
            holder.imageView.setImageBitmap(bitmap);
            if (holder.gradient != null) {
                holder.gradient.setVisibility(View.VISIBLE);
            }
        }
        else {
            holder.loading.setVisibility(View.VISIBLE);
            // The task keeps this holder and writes its result there when it finishes.
            BitmapWorkerTask task = new BitmapWorkerTask(holder);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mediaObject);
        }

        // Listeners are replaced on every bind, so a recycled view reports the object it now
        // shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCarousel.onMediaObjectClicked(mediaObject);
            }
        });

        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mCarousel.onMediaObjectLongClicked(mediaObject);
                return true;
            }
        });

        // Text and the accessibility description are built per kind. Burst rows show their image
        // count, and burst images show the index followed by a slash next to the burst size, for
        // example "3/" and "5".
        if (mediaObject instanceof BurstInterface) {
            holder.count.setText(String.valueOf(((BurstInterface) mediaObject).getImages()
                    .size()));
            finalContentDescription = StringUtils
                    .formatBurstPhrase(mContext, (BurstInterface) mediaObject);
        }
        else if (mediaObject instanceof BurstImageInterface) {
            final BurstImageInterface bi = (BurstImageInterface) mediaObject;
            holder.index.setText(String.valueOf(bi.getIndex()).concat("/"));
            holder.count.setText((String.valueOf(bi.getParent().getImages().size())));
            finalContentDescription = StringUtils.formatBurstImagePhrase(mContext,
                    (BurstImageInterface) mediaObject);
            // Index 1 shows the left border and an index equal to the burst size shows the right
            // one; in a burst of 5, image 5 gets the right border.
            if (bi.getIndex() == 1) {
                View borderView = convertView.findViewById(R.id.left_border);
                borderView.setVisibility(View.VISIBLE);
            }
            if (bi.getIndex() == bi.getParent().getImages().size()) {
                View borderView = convertView.findViewById(R.id.right_border);
                borderView.setVisibility(View.VISIBLE);
            }
        }
        else if (mediaObject instanceof LenticularImageInterface) {
            finalContentDescription = StringUtils.formatLenticularPhrase(mContext,
                    (LenticularImageInterface) mediaObject);
        }
        else if (mediaObject instanceof ImageInterface) {
            finalContentDescription = StringUtils
                    .formatPhotoPhrase(mContext, (ImageInterface) mediaObject);
        }

        // Videos are handled after the other kinds and set their own description. A duration of 0
        // seconds is treated as an unreadable file: the corrupt-file string is announced and no
        // duration text is set.
        if (mediaObject instanceof VideoInterface) {
            final VideoInterface video = (VideoInterface) mediaObject;
            double seconds = VideoUtils.getDuration(video);
            if (seconds != 0) {
                holder.duration.setText(StringUtils.getFormattedDuration(seconds));
                finalContentDescription = StringUtils.formatVideoPhrase(mContext,
                        (VideoInterface) mediaObject,
                        seconds);
            }
            else {
                finalContentDescription = mContext.getResources().getString(
                        R.string.accessibility_corrupt_file);
            }
        }
        if (finalContentDescription != null) {
            convertView.setContentDescription(finalContentDescription);
        }

        // In the share state, video and lenticular rows are faded and their image disabled. In any
        // other state they are restored, which a recycled view needs after the carousel leaves
        // that state.
        if (mediaObject instanceof VideoInterface
                || mediaObject instanceof LenticularImageInterface) {
            if (mCarousel.getState() == CarouselHorizListFragment.SelectState.SHARE_ITEMS) {
                convertView.setAlpha(DIMMED_VIDEOS_ALPHA);
                holder.imageView.setEnabled(false);
                convertView.setAlpha(DIMMED_VIDEOS_ALPHA);
            }
            else {
                holder.imageView.setEnabled(true);
                convertView.setAlpha(1);
            }
        }

        // The contract button is hidden by default and shown only on the last image of an expanded
        // burst while the state is NORMAL or PICK_ACTION. Tapping it asks the carousel to collapse
        // that image's parent burst.
        if (mediaObject instanceof BurstImageInterface) {
            holder.contract.setVisibility(View.GONE);
            if (mCarousel.getState() == CarouselHorizListFragment.SelectState.NORMAL
                    || mCarousel.getState() == CarouselHorizListFragment.SelectState.PICK_ACTION) {
                final BurstImageInterface image = (BurstImageInterface) mediaObject;
                if (image.getIndex() == image.getParent().getImages().size()) {
                    holder.contract.setVisibility(View.VISIBLE);
                    holder.contract.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mCarousel.onBurstContracted(image.getParent());
                        }
                    });
                }
            }
        }

        // The first row's left padding is twice the divider width, later rows get one divider
        // width, and burst images get none so that images of one burst sit flush. With a 4 px
        // divider that gives 8, 4 and 0 px.
        if (position == 0) {
            convertView.setPadding(mContext.getResources()
                    .getDimensionPixelOffset(R.dimen.carousel_divider_width) * 2, convertView
                    .getPaddingTop(), convertView
                    .getPaddingRight(), convertView
                    .getPaddingBottom());
        }
        else {
            if (!(mediaObject instanceof BurstImageInterface)) {
                convertView
                        .setPadding(mContext.getResources().getDimensionPixelOffset(
                                R.dimen.carousel_divider_width), convertView
                                .getPaddingTop(), convertView
                                .getPaddingRight(), convertView
                                .getPaddingBottom());
            }
            else {
                convertView
                        .setPadding(0, convertView
                                .getPaddingTop(), convertView
                                .getPaddingRight(), convertView
                                .getPaddingBottom());
            }
        }

        // Checkboxes show only in the delete and share states, and INVISIBLE rather than GONE
        // keeps the row the same size. The checked flag is reapplied from the object on every
        // bind.
        if (mCarousel.getState() == CarouselHorizListFragment.SelectState.DELETE_ITEMS
                || mCarousel.getState() == CarouselHorizListFragment.SelectState.SHARE_ITEMS) {
            holder.check.setVisibility(View.VISIBLE);
        }
        else {
            holder.check.setVisibility(View.INVISIBLE);
        }
        holder.check.setChecked(mediaObject.isChecked());

        mMetrics.onCarouselItemGetViewStop(mediaObject);
        // The image view is attached to the SIP flow only when the manager was created in the
        // constructor.
        if (mSipFlowManagerInterface != null) {
            mSipFlowManagerInterface.attachSipView(convertView.findViewById(R.id.image));
        }
        return convertView;
    }

    /**
     * One holder exists per inflated row, stored as the view's tag. Fields its layout does not use
     * stay null, which is why gradient and errorView are null-checked before use.
     */
    private static class ViewHolder {
        ClipboardImageView imageView;
        TextView count;
        ImageView contract;
        TextView index;
        CheckBox check;
        ProgressBar loading;
        ImageView errorView;
        TextView duration;
        MediaObjectInterface media;
        View gradient;
    }

    /**
     * Decodes one thumbnail on a pool thread, caches it under a file path, then updates the
     * captured holder on the UI thread.
     */
    private class BitmapWorkerTask extends AsyncTask<MediaObjectInterface, Void, Bitmap> {
        /**
         * Always true, so the EXIF thumbnail is always tried first.
         */
        private static final boolean LOAD_EXIF_THUMBNAILS = true;
        private final ViewHolder mHolder;

        private BitmapWorkerTask(ViewHolder holder) {
            mHolder = holder;
        }

        @Override
        protected Bitmap doInBackground(MediaObjectInterface... params) {
            // Only the first argument is read; getView passes exactly one object.
            final MediaObjectInterface mediaObject = params[0];
            Bitmap result = null;
            if (mediaObject instanceof ImageInterface) {
                final ImageInterface image = (ImageInterface) mediaObject;
                ExifInterface exif;
                try {
                    exif = new ExifInterface(image.getMediaFile().getAbsolutePath());
                    // An embedded EXIF thumbnail is decoded and returned at once. If it is
                    // missing, fails to decode, or reading the EXIF throws, control falls through
                    // to decoding the full image at the reduced size.
                    if (LOAD_EXIF_THUMBNAILS && exif.hasThumbnail()) {
                        byte[] data = exif.getThumbnail();
                        result = BitmapFactory.decodeByteArray(data, 0, data.length);
                        if (result != null) {
                            mMemoryCache.put(image.getMediaFile().getAbsolutePath(), result);

                            return result;
                        }
                    }
                } catch (IOException e) {
                    Logger.Logd(e.toString());
                }

                // Read whole image from disk
                int height = (int) (mContext.getResources()
                        .getDimensionPixelSize(R.dimen.carousel_frame_height) * DOWNSCALE_FACTOR);
                // Example: a 400 px frame gives a height of 200. A 4000x3000 image then gives
                // 4000*200/3000 = 266 by integer division.
                int width = image.getWidth() * height / image.getHeight();
                // The bitmap is cached only when non-null, so a failed load is tried again on the
                // next bind that misses the cache.
                result = BitmapUtils.loadOrientedBitmapFromDisk(mContext, image, width, height);
                if (result != null) {
                    mMemoryCache.put(mediaObject.getMediaFile().getAbsolutePath(), result);
                }
            }
            else if (mediaObject instanceof BurstInterface) {
                // Only the first image of the burst is loaded.
                final BurstInterface burst = (BurstInterface) mediaObject;
                // Only the first image of the burst is decoded. Its EXIF thumbnail is cached under
                // that image's path, while a full-size load is cached under the burst's own media
                // file path.
                final ImageInterface image = burst.getImages().get(0);

                ExifInterface exif;
                try {
                    exif = new ExifInterface(image.getMediaFile().getAbsolutePath());
                    if (LOAD_EXIF_THUMBNAILS && exif.hasThumbnail()) {
                        byte[] data = exif.getThumbnail();
                        result = BitmapFactory.decodeByteArray(data, 0, data.length);
                        if (result != null) {
                            mMemoryCache.put(image.getMediaFile().getAbsolutePath(), result);
                            return result;
                        }
                    }
                } catch (IOException e) {
                    Logger.Logd(e.toString());
                }

                // Read whole image from disk
                int height = (int) (mContext.getResources()
                        .getDimensionPixelSize(R.dimen.carousel_frame_height) * DOWNSCALE_FACTOR);
                int width = image.getWidth() * height / image.getHeight();
                result = BitmapUtils.loadOrientedBitmapFromDisk(mContext, image, width, height);
                if (result != null) {
                    mMemoryCache.put(mediaObject.getMediaFile().getAbsolutePath(), result);
                }
            }
            else if (mediaObject instanceof VideoInterface) {
                // Videos skip EXIF and take their frame from VideoUtils; a null result is not
                // cached.
                result = VideoUtils.getVideoThumbnail(mContext, (VideoInterface) mediaObject);
                if (result != null) {
                    mMemoryCache.put(mediaObject.getMediaFile().getAbsolutePath(), result);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the UI thread and always hides the spinner. On success it shows the bitmap
            // and the gradient. On failure, only layouts with an error view, which here are the
            // video rows, hide the image and show the error view; other rows keep what they showed
            // before.
            super.onPostExecute(result);
            mHolder.loading.setVisibility(View.INVISIBLE);
            if (result != null) {
                if (mHolder.errorView != null) {
                    mHolder.errorView.setVisibility(View.GONE);
                }
                if (mHolder.gradient != null) {
                    mHolder.gradient.setVisibility(View.VISIBLE);
                }
                mHolder.imageView.setImageBitmap(result);
            }
            else if (mHolder.errorView != null) {
                mHolder.imageView.setVisibility(View.GONE);
                mHolder.errorView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Helper function to deselect all items in the carousel.
     */
    public void unselectAll() {
        // Clears the checked flag on every item in the shared list, then rebinds so the visible
        // checkboxes pick it up through setChecked in getView.
        for (int i = 0; i < mMediaList.size(); i++) {
            final MediaObjectInterface mediaObject = mMediaList.get(i);
            mediaObject.setChecked(false);
        }
        notifyDataSetChanged();
    }

}
