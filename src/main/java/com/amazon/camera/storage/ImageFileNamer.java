package com.amazon.camera.storage;

import com.amazon.camera.capture.ImageType;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Generates image file names from the capture date. The first image in a
 * second gets no count; later images taken in the same second get _N.
 */
public class ImageFileNamer {
    /**
     * Starts at 0, so on the first call a dateTaken within the epoch's first second counts as the
     * same second.
     */
    private long mLastDate;
    private int mSameSecondCount = 0;
    /**
     * SimpleDateFormat keeps mutable state; it is reached only through the synchronized
     * generateName methods.
     */
    private SimpleDateFormat mFormat;

    public ImageFileNamer(String format) {
        mFormat = new SimpleDateFormat(format);
    }

    /**
     * Generate an image name with the default suffix for that {@link ImageType}
     *
     * @param dateTaken The time the image was taken, in milliseconds
     * @param imageType The {@link ImageType} of the image
     * @return The name of the image
     */
    public synchronized String generateName(long dateTaken, ImageType imageType) {
        return generateName(dateTaken, imageType, imageType.getFilenameSuffix());
    }

    /**
     * Generate an image name with a specified suffix
     *
     * @param dateTaken The time the image was taken, in milliseconds
     * @param imageType The {@link ImageType} of the image
     * @param suffixValue The file suffix to use
     * @return The name of the image
     */
    public synchronized String generateName(long dateTaken, ImageType imageType, String suffixValue) {
        StringBuilder result = getBaseNameBuilder(dateTaken, imageType);
        // Compares whole seconds: 12000 and 12999 match, 12999 and 13000 do not.
        boolean sameSecond = (dateTaken / 1000 == mLastDate / 1000);
        if (sameSecond) {
            // Only simple and burst images advance the count
            if (ImageType.SIMPLE == imageType || ImageType.BURST == imageType) {
                // Other types reuse the current count. They get no count while it is 0, and
                // otherwise repeat the last number issued.
                mSameSecondCount++;
            }

            if (0 == mSameSecondCount) {
                // don't add the suffix _000 to the first image
            } else if (ImageType.BURST == imageType) {
                // The suffix precedes a two-digit count: count 3 gives the suffix followed by
                // "_03".
                result.append(String.format("%s_%02d", suffixValue, mSameSecondCount));
            } else {
                result.append("_");
                result.append(mSameSecondCount);
            }
        } else {
            // If we're an HDR image, don't set the last date
            if (imageType != ImageType.HDR) {
                // HDR keeps the previous second, so the next image is compared against the last
                // non-HDR capture; the count still resets.
                mLastDate = dateTaken;
            }

            // When a new second starts, reset the count to 0
            mSameSecondCount = 0;

            // A burst image that starts a new second is numbered _01, not left bare.
            if (imageType == ImageType.BURST) {
                mSameSecondCount++;
                result.append(String.format("%s_%02d", suffixValue, mSameSecondCount));
            }

            if (ImageType.PANORAMA == imageType) {
                result.append(suffixValue);
            }
        }
        // These types get the suffix in either branch, after any count. PANORAMA gets it only when
        // starting a new second.
        if (ImageType.HDR == imageType || ImageType.LENTICULAR == imageType ||
            ImageType.REWIND == imageType || ImageType.REWIND_EXTRA == imageType || 
            ImageType.HDR_REWIND == imageType) {
            // only add the suffix if not null
            if (null != suffixValue) {
                result.append(suffixValue);
            }
        }
        return result.toString();
    }

    private StringBuilder getBaseNameBuilder(long dateTaken, ImageType imageType) {
        // the base name is the formatted date
        Date date = new Date(dateTaken);
        StringBuilder result = new StringBuilder(mFormat.format(date));
        // for rewind images, append a tenth second of the file name
        if (imageType == ImageType.REWIND || imageType == ImageType.REWIND_EXTRA || 
            imageType == ImageType.HDR_REWIND) {
            // Tenths digit of the time: 12345 ms gives 123 % 10 = 3.
            int tenthSecond = (int)((dateTaken / 100) % 10);
            result.append(tenthSecond);
        }
        return result;
    }

}
