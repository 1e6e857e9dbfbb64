/*
 * Reads and updates the Android MediaStore records for the camera folder that FileUtils resolves.
 * The query methods find image, burst and video rows by path pattern and an optional cutoff date.
 * They keep only rows whose file exists with positive width and height, and turn those rows into
 * domain objects. getNSortedMediaBefore merges the three kinds into one newest-first list. The
 * rename methods keep rows in step with disk: the old row is read by path, the file is renamed,
 * the old row is deleted and a new row is inserted.
 */
package com.amazon.missioncontrol.poc.utilities;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.amazon.missioncontrol.poc.domain.Burst;
import com.amazon.missioncontrol.poc.domain.LenticularImage;
import com.amazon.missioncontrol.poc.domain.MissionControlImage;
import com.amazon.missioncontrol.poc.domain.Video;
import com.amazon.missioncontrol.poc.interfaces.BurstImageInterface;
import com.amazon.missioncontrol.poc.interfaces.BurstInterface;
import com.amazon.missioncontrol.poc.interfaces.ImageInterface;
import com.amazon.missioncontrol.poc.interfaces.MediaObjectInterface;
import com.amazon.missioncontrol.poc.interfaces.VideoInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

@SuppressWarnings({"CanBeFinal", "WeakerAccess", "unused"})
public class GalleryUtils {

    // SQL LIKE pattern in which % matches any run of characters. In LIKE, '_' also matches any
    // single character, so this pattern is looser than BURST_SUFFIX_REGEX.
    private static final String BURST_SUFFIX_LIKE = "%_burst_%.jpg";
    // Stripped with replaceFirst to get a burst's shared prefix; for example "shot_burst_12.jpg"
    // becomes "shot".
    private static final String BURST_SUFFIX_REGEX = "_burst_[0-9]+\\.jpg";
    private static final String JPEG_SUFFIX_LIKE = "%.jpg";
    // Matched against the whole file name; a name such as "pic_len.jpg" marks a lenticular image.
    private static final String LENTICULAR_SUFFIX_REGEX = "^.*len.jpg$";
    private static final String MP4_SUFFIX_LIKE = "%.mp4";

	// Looks up the image row whose DATA column equals the file's absolute path and builds a
	// MissionControlImage from its id, date taken and orientation. Returns null if the query gives
	// no cursor or no row. Unlike the list queries, width and height are not read here.
	private static MissionControlImage getImageFromFile(Context context, File f) {
		MissionControlImage image = null;
		String[] projection = new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_TAKEN ,
				MediaStore.Images.Media.ORIENTATION};
		ContentResolver cr = context.getContentResolver();
		Cursor c = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
				MediaStore.Images.Media.DATA + " = ?", new String[]{ f.getAbsolutePath()}, null);
		if (c != null) {
            try {
                if (c.moveToFirst()) {
                    // found picture
                    int id = c.getInt(
                            c.getColumnIndex(MediaStore.Images.Media._ID));
                    // A row's content Uri is the collection Uri with the numeric _ID appended; id
                    // 42 gives a Uri ending in /42.
                    Uri uri  = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build();
                    long dateTaken = c.getLong(
                            c.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
                    int orientation = c.getInt(
                            c.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
                    image = new MissionControlImage(context, f, new Date(dateTaken), orientation, uri, true);
                }
            }
            finally {
                c.close();
            }
		}
		return image;
	}
	
	// Same path lookup as getImageFromFile, but returns only the row's Uri, or null when no row
	// matches.
	public static Uri getImageUriFromFilename(Context context, File f) {
        Uri image = null;
		String[] projection = new String[] { MediaStore.Images.Media._ID };
		String filePath = f.getAbsolutePath();
		ContentResolver cr = context.getContentResolver();
		Cursor c = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
				MediaStore.Images.Media.DATA + " = ?", new String[]{ filePath}, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    // found photo, could be more than one but this URI should be good enough
                    int id = c.getInt(
                            c.getColumnIndex(MediaStore.Images.Media._ID));
                    image = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build();
                }
            }
            finally {
                c.close();
            }
        }
		return image;
	}

	// Video counterpart of getImageUriFromFilename, searching the video collection instead.
	public static Uri getVideoUriFromFilename(Context context, File f) {
        Uri video = null;
		String[] projection = new String[] { MediaStore.Video.Media._ID };
		String filePath = f.getAbsolutePath();
		ContentResolver cr = context.getContentResolver();
		Cursor c = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
				MediaStore.Video.Media.DATA + " = ?", new String[]{ filePath}, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    // found video, could be more than one but this URI should be good enough
                    int id = c.getInt(
                            c.getColumnIndex(MediaStore.Video.Media._ID));
                    video = MediaStore.Video.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build();
                }
            }
            finally {
                c.close();
            }
        }
		return video;
	}

	// Path lookup for a single video row. Orientation is set to 0 because the projection does not
	// read it.
	public static Video getVideoFromFile(Context context, File f) {
		Video video = null;
		String[] projection = new String[] { MediaStore.Video.Media._ID , MediaStore.Video.Media.DURATION, MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT, MediaStore.Video.Media.DATE_TAKEN };
		ContentResolver cr = context.getContentResolver();
		Cursor c = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Video.Media.DATA + " = ?", new String[] { f.getAbsolutePath() }, null);
        if (c != null ) {
            try {
                if (c.moveToFirst()) {
                    // found video
                    int id = c.getInt(c.getColumnIndex(MediaStore.Video.Media._ID));
                    Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build();
                    double duration = c.getLong(c.getColumnIndex(MediaStore.Video.Media.DURATION));
                    int width = c.getInt(c.getColumnIndex(MediaStore.Video.Media.WIDTH));
                    int height = c.getInt(c.getColumnIndex(MediaStore.Video.Media.HEIGHT));
                    long dateTaken = c.getLong(c.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN));
                    // DURATION is stored in milliseconds, so 5400 becomes 5.4 seconds.
                    video = new Video(f, duration / 1000.0, width, height, new Date(dateTaken), 0, uri);
                }
            }
            finally {
                c.close();
            }
        }
		return video;
	}
	
    // No count limit and no cutoff date, so every matching image, video and burst is returned,
    // newest first.
    public static List<MediaObjectInterface> getSortedMedia(Context context) {
        return getNSortedMediaBefore(context, null, null);
    }

    // Each of the three queries is capped separately at maxResults, so up to three times that many
    // items are gathered before the final trim. A timestamp keeps only items taken strictly before
    // it. The call also changes storage: a burst found with exactly one image has that file
    // renamed on disk and its MediaStore row replaced. The resulting plain image then takes the
    // burst's place in the list.
    public static List<MediaObjectInterface> getNSortedMediaBefore(Context context, Integer maxResults, Date timestamp) {
        // Copying into a new ArrayList lets the video and burst results be appended and entries be
        // removed later.
        List<MediaObjectInterface> mediaList = new ArrayList<>(getNSortedImagesBefore(context, maxResults, timestamp));
        mediaList.addAll(getNSortedVideosBefore(context, maxResults, timestamp));
        mediaList.addAll(getNSortedBurstsBefore(context, maxResults, timestamp));

        // check for individual pictures from bursts which only contain one image. They should be turned into regular pictures
        // removing their burst-ness.
        ArrayList<MediaObjectInterface> burstsContainingASingleImage = new ArrayList<>();
        ArrayList<MediaObjectInterface> newImagesFromSingleBurstImages = new ArrayList<>();
        for( MediaObjectInterface item : mediaList ) {
            if ( item instanceof BurstInterface ) {
                BurstInterface burstItem = (BurstInterface)item;
                if ( burstItem.getImages().size() == 1) {
                    ImageInterface burstImage = burstItem.getImages().get(0);
                    File oldFile = burstImage.getMediaFile();
                    // The new file sits in the same folder and is named by the burst's getPrefix()
                    // value.
                    File newFile = new File(oldFile.getParentFile(), burstItem.getPrefix());
                    // rename the burstImage and add it as a replacement for the Burst
                    ImageInterface newImage = renameImageInGallery(context, oldFile, newFile);
                    if (newImage != null) {
                        burstsContainingASingleImage.add(burstItem);
                        newImagesFromSingleBurstImages.add(newImage);
                    }
                }
            }
        }

        // remove the set of Bursts found that only contain 1 image
        mediaList.removeAll(burstsContainingASingleImage);

        // add the non-burst versions of the newImages we saved from Bursts that contained a single image
        mediaList.addAll(newImagesFromSingleBurstImages);

        // sort and return results
        Collections.sort(mediaList, new Comparator<MediaObjectInterface>() {
            @Override
            public int compare(MediaObjectInterface lhs, MediaObjectInterface rhs) {
                // The arguments are reversed so newer dates sort first. Items with equal dates
                // keep their relative order, because Collections.sort is stable.
                return rhs.getDateTaken().compareTo(lhs.getDateTaken());
            }
        });
        // Example: maxResults 10 with 27 gathered items keeps the 10 newest. subList returns a
        // view backed by the sorted list, not a copy.
        if ( (maxResults != null) && (mediaList.size() >= maxResults) ) {
            mediaList = mediaList.subList(0, maxResults);
        }
        return mediaList;
    }

    // Groups burst image rows into Burst objects, keyed by the file name with the burst suffix
    // removed. Rows arrive newest first, so the bursts kept are those whose newest image is
    // newest. Each Burst is created from its first (newest) row, and later rows with the same
    // prefix are added to it.
    public static List<BurstInterface> getNSortedBurstsBefore(Context context, Integer maxResults, Date timestamp) {
        // Keyed by burst prefix. HashMap iteration order is not defined, so the returned list is
        // not ordered by date across bursts.
        HashMap<String, BurstInterface> burstSets = new HashMap<>();
        String[] projection = new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.ORIENTATION };
        // The trailing separator makes the pattern the folder path followed by a file-name
        // pattern. The same string is the parent of the File built from each row.
        String directoryPath = FileUtils.getPicturesDirPath(context) + File.separator;

        // build the query for the locations
        String selectionQuery = MediaStore.Images.Media.DATA + " LIKE ?";
        ArrayList<String> selectionArgsList = new ArrayList<>();
        // The one required argument: folder path plus the burst pattern.
        selectionArgsList.add(directoryPath + BURST_SUFFIX_LIKE);
        // DATE_TAKEN is compared in milliseconds, matching Date.getTime(). The comparison is
        // strict, so an item taken exactly at the timestamp is excluded.
        if (timestamp != null) {
            selectionQuery += " AND " + MediaStore.Images.Media.DATE_TAKEN + " < ?";
            selectionArgsList.add(Long.toString(timestamp.getTime()));
        }

        // query the content provider for these images, newest first by date taken
        ContentResolver cr = context.getContentResolver();
        // Sorting newest first by DATE_TAKEN makes the first row seen for each prefix that burst's
        // newest image.
        Cursor c = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                selectionQuery, selectionArgsList.toArray(new String[] {}), MediaStore.Images.Media.DATE_TAKEN + " DESC");
        if ( c != null ) {
            try {
                while (c.moveToNext()) {
                    int id = c.getInt(c.getColumnIndex(MediaStore.Images.Media._ID));
                    Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build();
                    String filename = c.getString(c.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                    int width = c.getInt(c.getColumnIndex(MediaStore.Images.Media.WIDTH));
                    int height = c.getInt(c.getColumnIndex(MediaStore.Images.Media.HEIGHT));
                    long dateTaken = c.getLong(c.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
                    int orientation = c.getInt(c.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
                    // DISPLAY_NAME is the bare file name; a row without one cannot be mapped to a
                    // file.
                    if (StringUtils.isNullEmptyOrWhitespace(filename)) {
                        // filename is null or empty
                        continue;
                    }
                    File f = new File(directoryPath, filename);
                    // Rows whose file is gone from disk, or whose width or height is 0 or
                    // negative, are skipped.
                    if (!f.exists() || width <= 0 || height <= 0) {
                        // file doesn't exist - don't add to our return array
                        continue;
                    } else {
                        // remove the burst suffix from the filename so we get the common prefix of the burst
                        String burstPrefix = filename.replaceFirst(BURST_SUFFIX_REGEX, "");
                        if (burstSets.containsKey(burstPrefix)) {
                            // this image belongs to an existing Burst
                            BurstInterface burst = burstSets.get(burstPrefix);
                            MissionControlImage mci = new MissionControlImage(f, width, height, new Date(dateTaken), orientation, uri);
                            // Skips an image that the burst's list already contains (by equals),
                            // so duplicate rows are not repeated.
                            if ( !burst.getImages().contains(mci) ) {
                                burst.addImage(mci);
                            }
                        } else {
                            // The limit is checked only when a new prefix appears, so it caps the
                            // number of bursts, not images. Once the loop breaks, no further rows
                            // are read, including later images of bursts already kept.
                            if ( (maxResults != null) && (burstSets.size() >= maxResults) ) {
                                break;
                            }
                            // this is a new set that should create a new Burst and be added to our array
                            MissionControlImage mci = new MissionControlImage(f, width, height, new Date(dateTaken), orientation, uri);
                            // The burst takes its size, date, orientation and Uri from this first,
                            // newest image.
                            BurstInterface burst = new Burst(mci, width, height, new Date(dateTaken), orientation, uri);
                            burstSets.put(burstPrefix, burst);
                        }
                    }
                }
                ArrayList<BurstInterface> burstArrayList = new ArrayList(burstSets.values());
                for( BurstInterface burst : burstArrayList ) {
                    // sort the images of each burst from newest to oldest
                    Collections.sort(burst.getImages(), new Comparator<BurstImageInterface>() {
                        @Override
                        public int compare(BurstImageInterface lhs, BurstImageInterface rhs) {
                            // Newest first within each burst; this sorts the list that getImages()
                            // returns, in place.
                            return rhs.getDateTaken().compareTo(lhs.getDateTaken());
                        }
                    });
                }
                if ( (maxResults != null) && (burstArrayList.size() > maxResults) ) {
                    burstArrayList = new ArrayList(burstArrayList.subList(0, maxResults));
                }
                // The cursor is still closed by the finally block after this return.
                return burstArrayList;
            } finally {
                c.close();
            }
        }
        // Reached only when the query returns no cursor.
        return new ArrayList<>();
    }

    // Returns plain and lenticular images from the camera folder, excluding burst files, newest
    // first. Stops once maxResults distinct images have been collected.
    public static ArrayList<ImageInterface> getNSortedImagesBefore(Context context, Integer maxResults, Date timestamp) {
        String[] projection = new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.ORIENTATION };
        String directoryPath = FileUtils.getPicturesDirPath(context) + File.separator;
        // build the query for the locations
        String selectionQuery = MediaStore.Images.Media.DATA + " LIKE ? AND " + MediaStore.Images.Media.DATA + " NOT LIKE ?";
        ArrayList<String> selectionArgsList = new ArrayList<>();
        // Any JPEG name whose full path begins with the camera folder path.
        selectionArgsList.add(directoryPath + JPEG_SUFFIX_LIKE);
        // Used without the folder path; because it begins with %, it matches a burst name anywhere
        // in the path.
        selectionArgsList.add(BURST_SUFFIX_LIKE);
        if (timestamp != null) {
            selectionQuery += " AND " + MediaStore.Images.Media.DATE_TAKEN + " < ?";
            selectionArgsList.add(Long.toString(timestamp.getTime()));
        }

        // query the content provider for these images
        ContentResolver cr = context.getContentResolver();
        // DATE_MODIFIED breaks ties between images that share the same DATE_TAKEN.
        Cursor c = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                selectionQuery, selectionArgsList.toArray(new String[] {}),
                // sort by date taken, then by date modified
                MediaStore.Images.Media.DATE_TAKEN + " DESC, " + MediaStore.Images.Media.DATE_MODIFIED + " DESC");

        ArrayList<ImageInterface> returnedArrayList = new ArrayList<>();
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    int id = c.getInt(c.getColumnIndex(MediaStore.Images.Media._ID));
                    Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build();
                    String filename = c.getString(c.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                    int width = c.getInt(c.getColumnIndex(MediaStore.Images.Media.WIDTH));
                    int height = c.getInt(c.getColumnIndex(MediaStore.Images.Media.HEIGHT));
                    long dateTaken = c.getLong(c.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
                    int orientation = c.getInt(c.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
                    if (StringUtils.isNullEmptyOrWhitespace(filename)) {
                        // filename is null or empty
                        continue;
                    }
                    File f = new File(directoryPath, filename);
                    // Only files that still exist and have a known size are returned; other rows
                    // are skipped but still read.
                    if (f.exists() && width > 0 && height > 0) {
                        // file exists, add it to our return array
                        MissionControlImage item;
                        // Names matching LENTICULAR_SUFFIX_REGEX become a LenticularImage; every
                        // other JPEG becomes a MissionControlImage.
                        if (f.getName().matches(LENTICULAR_SUFFIX_REGEX)) {
                            item = new LenticularImage(f, width, height, new Date(dateTaken), orientation, uri);
                        } else {
                            item = new MissionControlImage(f, width, height, new Date(dateTaken), orientation, uri);
                        }
                        // Duplicate rows are dropped by equals, so the limit counts distinct
                        // images.
                        if ( !returnedArrayList.contains(item) ) {
                            returnedArrayList.add(item);
                        }
                    }
                    // Counts only images actually added, so skipped rows do not use up the limit.
                    if ( (maxResults != null) && (returnedArrayList.size() >= maxResults) ) {
                        break;
                    }
                }
            }
            finally {
                c.close();
            }
        }
        return returnedArrayList;
    }

	// Video counterpart of getNSortedImagesBefore: MP4 rows in the movies folder, newest first, up
	// to maxResults distinct videos.
	public static ArrayList<VideoInterface> getNSortedVideosBefore(Context context, Integer maxResults, Date timestamp) {
		String[] projection = new String[] { MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT, MediaStore.Video.Media.DATE_TAKEN };
        // getMoviesDirPath resolves to the same folder as getPicturesDirPath, either the default
        // camera folder or the override.
        String directoryPath = FileUtils.getMoviesDirPath(context) + File.separator;
        // build the query for the locations
        String selectionQuery = MediaStore.Video.Media.DATA + " LIKE ?";
        ArrayList<String> selectionArgsList = new ArrayList<>();
        // The folder path plus any name ending in .mp4.
        selectionArgsList.add(directoryPath + MP4_SUFFIX_LIKE);
        if (timestamp != null) {
            selectionQuery += " AND " + MediaStore.Video.Media.DATE_TAKEN + " < ?";
            selectionArgsList.add(Long.toString(timestamp.getTime()));
        }
        // query the content provider for these videos, newest first by date taken
		ContentResolver cr = context.getContentResolver();
		Cursor c = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
				selectionQuery, selectionArgsList.toArray(new String[] {}), MediaStore.Video.Media.DATE_TAKEN + " DESC");
        ArrayList<VideoInterface> returnedArrayList = new ArrayList<>();
		if (c != null) {
            try {
                while (c.moveToNext()) {
                    int id = c.getInt(c.getColumnIndex(MediaStore.Video.Media._ID));
                    Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build();
                    String filename = c.getString(c.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                    long duration = c.getLong(c.getColumnIndex(MediaStore.Video.Media.DURATION));
                    int width = c.getInt(c.getColumnIndex(MediaStore.Video.Media.WIDTH));
                    int height = c.getInt(c.getColumnIndex(MediaStore.Video.Media.HEIGHT));
                    long dateTaken = c.getLong(c.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN));
                    if (StringUtils.isNullEmptyOrWhitespace(filename)) {
                        // filename is null or empty
                        continue;
                    }
                    File f = new File(directoryPath, filename);
                    if (f.exists() && width > 0 && height > 0) {
                        // file does exist - add it to our return array
                        Video item = new Video(f, duration / 1000.0, width, height, new Date(dateTaken), 0, uri);
                        // Same duplicate and limit handling as the image query. Orientation is
                        // fixed at 0 and duration is converted from milliseconds to seconds.
                        if ( !returnedArrayList.contains(item) ) {
                            returnedArrayList.add(item);
                        }
                    }
                    if ( (maxResults != null) && (returnedArrayList.size() >= maxResults) ) {
                        break;
                    }
                }
            }
            finally {
                c.close();
            }
		}
        return returnedArrayList;
	}

    // The old MediaStore row must be read before renaming, because the lookup is by the old path.
    // Returns null if the old file is missing, has no MediaStore row, or cannot be renamed.
    public static ImageInterface renameImageInGallery(Context context, File oldImageFile, File newImageFile) {
        // A missing old file returns null and changes nothing.
        if ( oldImageFile.exists() ) {
            MissionControlImage image = getImageFromFile(context, oldImageFile);
            if (image != null) {
                // If File.renameTo fails, the MediaStore is left untouched and the old row still
                // names the old file.
                if (!oldImageFile.renameTo(newImageFile)) {
                    return null;
                }
                // Removed by the old path, which no longer exists on disk but still identifies the
                // row.
                removeImageFromGallery(context, oldImageFile);
                // The new object for the new file keeps the old date taken and orientation. Its
                // Uri is null here, and the Uri returned by saveImageToGallery is not kept.
                image = new MissionControlImage(context, newImageFile, image.getDateTaken(), image.getOrientation(), null, true);
                saveImageToGallery(context, image);
                return image;
            }
        }
        return null;
    }

    // Same steps as renameImageInGallery, but for videos and with no result, so callers cannot
    // tell whether anything was renamed.
    public static void renameVideoInGallery(Context context, File oldVideoFile, File newVideoFile) {
        if ( oldVideoFile.exists() ) {
            Video video = getVideoFromFile(context, oldVideoFile);
            if (video != null) {
                if (!oldVideoFile.renameTo(newVideoFile)) {
                    return;
                }
                removeVideoFromGallery(context, oldVideoFile);
                // When the stored width is 0, the new row gets 1920 by 1080; otherwise the stored
                // width and height are copied.
                video = new Video(newVideoFile, video.getDuration(), video.getWidth() != 0 ? video.getWidth() : 1920, video.getWidth() != 0 ? video.getHeight() : 1080, video.getDateTaken(), video.getOrientation(), null);
                saveVideoToGallery(context, video);
            }
        }
	}

	// Deletes the row found by the file's path. Call it only while that row exists, because the
	// looked-up Uri is passed to delete as is.
	public static void removeImageFromGallery(Context context, File f) {
		Uri url = getImageUriFromFilename(context, f);
		ContentResolver cr = context.getContentResolver();
		cr.delete(url, null, null);
	}

	// Video counterpart of removeImageFromGallery, with the same requirement that the row exists.
	public static void removeVideoFromGallery(Context context, File f) {
		Uri url = getVideoUriFromFilename(context, f);
		ContentResolver cr = context.getContentResolver();
		cr.delete(url, null, null);
	}

    // Inserts a new image row describing the file and returns the new row's Uri from
    // ContentResolver.insert.
    public static Uri saveImageToGallery(Context context, ImageInterface image) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.TITLE, image.getMediaFile().getName());
        v.put(MediaStore.Images.Media.DISPLAY_NAME, image.getMediaFile().getName());
        v.put(MediaStore.Images.Media.DESCRIPTION, image.getCaption());
        // DATE_ADDED and DATE_MODIFIED are in seconds, while DATE_TAKEN is in milliseconds. A date
        // of 1234567 ms stores 1234 for the first two and 1234567 for DATE_TAKEN.
        v.put(MediaStore.Images.Media.DATE_ADDED, image.getDateTaken().getTime() / 1000);
        v.put(MediaStore.Images.Media.DATE_TAKEN, image.getDateTaken().getTime());
        v.put(MediaStore.Images.Media.DATE_MODIFIED, image.getDateTaken().getTime() / 1000);
        v.put(MediaStore.Images.Media.MIME_TYPE, FileUtils.JPG_MIME_TYPE);
        v.put(MediaStore.Images.Media.ORIENTATION, image.getOrientation());
        v.put(MediaStore.Images.Media.WIDTH, image.getWidth());
        v.put(MediaStore.Images.Media.HEIGHT, image.getHeight());
        // bucket id and bucket name are calculated from the parent directory
        File parent = image.getMediaFile().getParentFile();
        String parentString = parent.toString().toLowerCase(Locale.getDefault());
        String name = parent.getName().toLowerCase(Locale.getDefault());
        // BUCKET_ID is the String.hashCode of the lowercased parent path, so files in the same
        // folder share a bucket. BUCKET_DISPLAY_NAME is the lowercased folder name, so Camera
        // becomes camera.
        v.put(MediaStore.Images.Media.BUCKET_ID, parentString.hashCode());
        v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, name);
        // SIZE is the file length in bytes at the time of the call, or 0 if the file is missing.
        v.put(MediaStore.MediaColumns.SIZE, image.getMediaFile().length());
        v.put(MediaStore.MediaColumns.DATA, image.getMediaFile().getAbsolutePath());
        ContentResolver cr = context.getContentResolver();
        return cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
    }

	// Same row layout as saveImageToGallery, written to the video collection and without an
	// orientation column.
	public static Uri saveVideoToGallery(Context context, VideoInterface video) {
		ContentValues v = new ContentValues();
		v.put(MediaStore.Video.Media.TITLE, video.getMediaFile().getName());
		v.put(MediaStore.Video.Media.DISPLAY_NAME, video.getMediaFile().getName());
		v.put(MediaStore.Video.Media.DESCRIPTION, video.getCaption());
		v.put(MediaStore.Video.Media.DATE_ADDED, video.getDateTaken().getTime() / 1000);
		v.put(MediaStore.Video.Media.DATE_TAKEN, video.getDateTaken().getTime());
        v.put(MediaStore.Video.Media.DATE_MODIFIED, video.getDateTaken().getTime() / 1000);
		v.put(MediaStore.Video.Media.MIME_TYPE, FileUtils.MP4_MIME_TYPE);
        v.put(MediaStore.Video.Media.WIDTH, video.getWidth());
        v.put(MediaStore.Video.Media.HEIGHT, video.getHeight());
        // bucket id and bucket name are calculated from the parent directory
        File parent = video.getMediaFile().getParentFile();
        String parentString = parent.toString().toLowerCase(Locale.getDefault());
        String name = parent.getName().toLowerCase(Locale.getDefault());
        v.put(MediaStore.Video.Media.BUCKET_ID, parentString.hashCode());
        v.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, name);
        v.put(MediaStore.MediaColumns.SIZE, video.getMediaFile().length());
        v.put(MediaStore.MediaColumns.DATA, video.getMediaFile().getAbsolutePath());

        ContentResolver cr = context.getContentResolver();
		// Returns the new row's Uri from ContentResolver.insert.
		return cr.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
	}

    // Returns true only when the Uri resolves to a row and the file named by its DATA column
    // exists on disk. Returns false when the query gives no cursor or no row.
    public static boolean isURIValid(Uri uri, Context context) {
        ContentResolver cr = context.getContentResolver();
        String[] projection = new String[] { MediaStore.MediaColumns.DATA };
        Cursor c = cr.query(uri, projection, null, null, null);
        boolean returnValue = false;
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    String filePath = c.getString(c.getColumnIndex(MediaStore.MediaColumns.DATA));
                    File file = new File(filePath);
                    returnValue = file.exists();
                }
            } finally {
                c.close();
            }
        }
        return returnValue;
    }

}
