/*
 * Builds display and spoken-feedback text for media thumbnails. It formats a duration as minutes
 * and seconds, tests strings for blank content, and fills localized format strings from resources
 * with a media item's orientation and capture date. Each phrase method picks a template and then
 * passes its arguments in a fixed order, with the orientation and date coming from the two private
 * helpers at the end.
 */
package com.amazon.missioncontrol.poc.utilities;

import android.content.Context;

import com.amazon.camera.R;
import com.amazon.missioncontrol.poc.interfaces.BurstImageInterface;
import com.amazon.missioncontrol.poc.interfaces.BurstInterface;
import com.amazon.missioncontrol.poc.interfaces.ImageInterface;
import com.amazon.missioncontrol.poc.interfaces.LenticularImageInterface;
import com.amazon.missioncontrol.poc.interfaces.VideoInterface;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtils {

    private static final String DURATION_FORMAT = "%02d:%02d";

    /**
     * Rounds to the nearest whole second before splitting, for example 125.6 becomes 126, which
     * gives 2 minutes and 6 seconds and prints "02:06". 59.5 rounds to 60 and prints "01:00".
     * Minutes are not capped, so 6000 seconds prints "100:00".
     */
    public static String getFormattedDuration(double seconds) {
        long roundedSeconds = Math.round(seconds);
        long minutes = roundedSeconds / 60;
        roundedSeconds -= minutes * 60;
        return String.format(DURATION_FORMAT, minutes, roundedSeconds);
    }

    /**
     * Null is tested first, so isWhitespace is never handed null. The result is true for null, for
     * "" and for text such as " \t\n" whose every character Character.isWhitespace accepts.
     */
    public static boolean isNullEmptyOrWhitespace(String input){
        return null == input || input.length() == 0 || isWhitespace(input);
    }

    /**
     * Returns false for an empty string, so a caller has to treat the empty case itself, as
     * isNullEmptyOrWhitespace does.
     */
    private static boolean isWhitespace(String input) {
        int length;
        if ((length = input.length()) > 0) {
            for (int i = 0; i < length; i++) {
                if (!Character.isWhitespace(input.charAt(i))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * The duration is split exactly as in getFormattedDuration. The singular or plural template is
     * then chosen from the seconds part and the minutes part. For example, 61 s gives 1 min 1 s
     * and the single-minute single-second text, 1 s gives 0 min and the single-second text, and 60
     * s gives the single-minute text.
     */
    public static String formatVideoPhrase(Context context, VideoInterface video, double duration) {
        long roundedSeconds = Math.round(duration);
        long minutes = roundedSeconds / 60;
        roundedSeconds -= minutes * 60;
        int durationStringID;
        if (roundedSeconds == 1) {
            if (minutes == 1) {
                durationStringID = R.string.accessibility_video_thumbnail_single_minutes_single_seconds;
            } else {
                durationStringID = R.string.accessibility_video_thumbnail_single_seconds;
            }
        } else {
            if (minutes == 1) {
                durationStringID = R.string.accessibility_video_thumbnail_single_minutes;
            } else {
                durationStringID = R.string.accessibility_video_thumbnail;
            }
        }
        String formatString = context.getResources().getString(durationStringID);

        boolean isPortrait = video.isPortrait();
        Date dateTaken = video.getDateTaken();

        // Every template receives minutes, seconds, orientation and date in this order, so its
        // placeholders have to refer to them by these positions.
        return String.format(formatString,
                minutes, roundedSeconds,
                getOrientationString(context, isPortrait),
                getAccessibilityDateString(context, dateTaken));    }


    public static String formatPhotoPhrase(Context context, ImageInterface image) {
        String formatString;
        // Panoramic images get their own template. Both templates are given the orientation first
        // and then the date.
        if (image.isPanoramic()) {
            formatString = context.getResources().getString(R.string.accessibility_panorama_thumbnail);
        } else {
            formatString = context.getResources().getString(R.string.accessibility_photo_thumbnail);
        }
        boolean isPortrait = image.isPortrait();
        Date dateTaken = image.getDateTaken();
        return String.format(formatString,
                getOrientationString(context, isPortrait),
                getAccessibilityDateString(context, dateTaken));
    }

    public static String formatLenticularPhrase(Context context, LenticularImageInterface lenticular) {
        String formatString = context.getResources().getString(R.string.accessibility_mc_lenticular_thumbnail);
        Date dateTaken = lenticular.getDateTaken();
        return String.format(formatString, getAccessibilityDateString(context, dateTaken));
    }

    public static String formatBurstPhrase(Context context, BurstInterface burst) {
        String formatString = context.getResources().getString(R.string.accessibility_burst_stack_thumbnail);
        // The count is the size of the burst's image list at the moment of the call.
        int numberOfImages = burst.getImages().size();
        boolean isPortrait = burst.isPortrait();
        Date dateTaken = burst.getDateTaken();

        return String.format(formatString,
                numberOfImages,
                getOrientationString(context, isPortrait),
                getAccessibilityDateString(context, dateTaken));

    }

    public static String formatBurstImagePhrase(Context context, BurstImageInterface burstImage) {
        String formatString = context.getResources().getString(R.string.accessibility_burst_image_thumbnail);
        // The index is passed on as getIndex returns it, and the total is taken from the parent
        // burst's image list, so the phrase reads as the index out of the total.
        int imageIndex = burstImage.getIndex();
        int numberOfImages = burstImage.getParent().getImages().size();
        boolean isPortrait = burstImage.isPortrait();
        Date dateTaken = burstImage.getDateTaken();

        return String.format(formatString,
                imageIndex,
                numberOfImages,
                getOrientationString(context, isPortrait),
                getAccessibilityDateString(context, dateTaken));

    }

    private static String getOrientationString(Context context, boolean isPortrait) {
        if (isPortrait) {
            return context.getResources().getString(R.string.accessibility_portrait_orientation);
        } else {
            return context.getResources().getString(R.string.accessibility_landscape_orientation);
        }
    }

    private static String getAccessibilityDateString(Context context, Date dateTaken) {
        // A new formatter is built on every call from a pattern held in resources, so the date
        // layout follows the localized string and no formatter is shared between threads.
        SimpleDateFormat sdf = new SimpleDateFormat(context.getResources().getString(R.string.accessibility_date_taken_format));
        return sdf.format(dateTaken);
    }
}
