package com.amazon.camera.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.util.Log;

/**
 * A class for parsing EXIF
 */

public class Exif {
    private static final String TAG = "CameraExif";

    // 0 if we have no known orientation information
    public static int getOrientation(byte[] jpeg) {
        // Returns 0 for null input, a missing EXIF block, a missing orientation tag, and any value
        // other than ORIENTATION_NORMAL, ORIENTATION_ROTATE_180, ORIENTATION_ROTATE_90 or
        // ORIENTATION_ROTATE_270.
        int orientation = 0;
        ImageFileDirectory zeroIfd = getImageFileDirectory(jpeg, 0);
        if (zeroIfd != null) {
            Integer value = getIntValue(jpeg, zeroIfd, 0x112 /* Tag: Orientation */ );
            if (value == null) {
                Log.i(TAG, "Orientation not found");
            } else {
                switch(value) {
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        orientation = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        orientation = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        orientation = 270;
                        break;
                    case ExifInterface.ORIENTATION_NORMAL:
                        orientation = 0;
                        break;
                    default:
                        Log.i(TAG, "Unsupported orientation");
                }
            }
        }
        return orientation;
    }

    /**
     * Get the embedded thumbnail bitmap from a JPEG.
     *
     * @param imageData Jpeg image.
     * @return A thumbnail bitmap when possible, or the full image scaled down 4x, if the jpeg has no
     *         embedded thumbnail, or null if the data couldn't be parsed.
     */
    public static Bitmap getThumbnailBitmap(byte[] imageData) {
        // Without an embedded thumbnail, the whole array is decoded at inSampleSize 4. Example:
        // 4000x3000 becomes 1000x750.
        int thumbnailOffset = 0;
        int thumbnailLength = imageData.length;
        int inSampleSize = 4;
        ExifThumbnail thumbnail = getThumbnail(imageData);
        if (thumbnail != null) {
            thumbnailOffset = thumbnail.getJpegOffset();
            thumbnailLength = thumbnail.getJpegLength();
            // The embedded thumbnail is decoded at full size from its own offset and length within
            // the array.
            inSampleSize = 1;
        }
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inSampleSize = inSampleSize;
        return BitmapFactory.decodeByteArray(imageData, thumbnailOffset, thumbnailLength,
                bitmapOptions);
    }

    /**
     * Get the embedded thumbnail from a JPEG.
     *
     * @param jpeg Jpeg image.
     * @return The embedded thumbnail or null if the data couldn't be parsed.
     */
    public static ExifThumbnail getThumbnail(byte[] jpeg) {
        final int jpegLengthTagId = 0x0202;

        final int offsetTagId = 0x0201;

        int offset = 0;
        int length = 0;
        // The first two bytes of exif should be a count of how many tags.
        // Each IFD tag is then 12 bytes. So exif should be length * 12 + 2
        // bytes long.
        ImageFileDirectory oneIfd = getImageFileDirectory(jpeg, 1);
        // The thumbnail offset and length tags are read from IFD 1.
        if (oneIfd != null) {
            int currentOffset = oneIfd.offset;
            int currentLength = oneIfd.remaining;
            boolean littleEnd = oneIfd.littleEndian;
            int infoOffset = oneIfd.tiffHeaderStart;

            // Each entry after the two-byte count is 12 bytes: tag, type, count, then a 4-byte
            // value read at +8.
            int exifLength = cPack(jpeg, currentOffset, 2, littleEnd);
            currentOffset += 2;
            currentLength -= 2;
            // Stop as soon as both the offset and the length tags have been found
            while (exifLength > 0 && currentLength >= 12 && (offset == 0 || length == 0)) {
                int tagIdentifier = cPack(jpeg, currentOffset, 2, littleEnd);
                if (tagIdentifier == offsetTagId) {
                    //the cPack(jpeg, currentOffset + 4, 4, littleEnd) should be 1 (for 1 long)
                    offset = cPack(jpeg, currentOffset + 8, 4, littleEnd);
                } else if (tagIdentifier == jpegLengthTagId) {
                    //the cPack(jpeg, currentOffset + 4, 4, littleEnd) should be 1 (for 1 long)
                    length = cPack(jpeg, currentOffset + 8, 4, littleEnd);
                }
                currentOffset += 12;
                currentLength -= 12;
                --exifLength;
            }
            // Zero counts as absent, so a tag whose value is 0 is reported as missing.
            if (offset == 0 || length == 0) {
                Log.e(TAG, "Thumbnail data not present in Exif");
            } else if (offset < 0 || length < 0 || offset > jpeg.length - infoOffset
                    || length > jpeg.length - infoOffset - offset) {
                Log.e(TAG, "Thumbnail data exceeds data size");
            } else {
                // The stored offset is relative to the TIFF header. Example: header at 12 and
                // offset 200 give array offset 212.
                return new ExifThumbnail(infoOffset + offset, length);
            }
        }
        return null;
    }

    /**
     * Returns null when there is no Exif sub-IFD or no Flash tag.
     */
    public static Boolean getIsFlashImage(byte[] jpeg) {
        ImageFileDirectory exifIfd = getExifSubIFD(jpeg);
        if (exifIfd == null) {
            return null;
        }

        Integer flash = getIntValue(jpeg, exifIfd, 0x9209); /* Tag: Flash */
        if (flash == null) {
            return null;
        } else {
            // Only bit 0 is tested. Example: 0x19 gives true and 0x10 gives false.
            return (1 == (flash & 1));
        }
    }

    public static Float getExposure(byte[] jpeg) {
        Float exposure = null;
        ImageFileDirectory exifIfd = getExifSubIFD(jpeg);
        if (exifIfd != null) {
            Integer offset = getIntValue(jpeg, exifIfd, 0x829A /* Tag: Exposure Time */ );
            // The tag value is an offset to two 4-byte values; this check keeps both inside the
            // array.
            if (offset != null && offset >= 0
                    && offset <= jpeg.length - exifIfd.tiffHeaderStart - 8) {
                int tagOffset = exifIfd.tiffHeaderStart + offset;
                int numerator = cPack(jpeg, tagOffset, 4, exifIfd.littleEndian);
                int denominator = cPack(jpeg, tagOffset + 4, 4, exifIfd.littleEndian);
                // A zero denominator leaves the result null instead of producing Infinity or NaN.
                if (denominator != 0) {
                    exposure = (float)numerator / (float)denominator;
                }
            }
        }
        return exposure;
    }

    public static Integer getIso(byte[] jpeg) {
        ImageFileDirectory exifIfd = getExifSubIFD(jpeg);
        if (exifIfd == null) {
            return null;
        } else {
            return getIntValue(jpeg, exifIfd, 0x8827 /* Tag: ISO */ );
        }
    }

    /**
     * process a group of length bytes starting at offset as a number
     */
    private static int cPack(byte []bits, int offset, int length, boolean littleEndian) {
        // Reads length bytes as an unsigned number in the given byte order. Example: bytes 12 34
        // give 0x1234 big-endian and 0x3412 little-endian. A 4-byte value with the top bit set
        // comes out negative, hence the < 0 checks in callers.
        int ret = 0;
        int i;
        int value;
        int scale;

        for (i = (littleEndian ? length - 1 : 0),scale = (littleEndian ? -1 : 1);
                (littleEndian ? i >= 0 : i < length); i += scale) {
            value = bits[offset + i];
            // Masks off sign extension, so byte 0x80 adds 128 rather than -128.
            value &= 0xff;
            ret <<= 8;
            ret |= value;
        }

        return ret;
    }

    private static ImageFileDirectory getImageFileDirectory(byte[] jpeg,
            int ifdNumber) {
        if (jpeg == null) {
            return null;
        }

        int ifdOffset = 0;
        int ifdLength = 0;

        // find ifd of AP1
        int  currentLength = 0;
        int currentOffset = 0;
        // The post-increment consumes the 0xff prefix of each marker. The loop ends at the first
        // byte that is not 0xff, or when fewer than four bytes remain.
        while (currentOffset + 3 < jpeg.length
                && ((jpeg[currentOffset++] & 0x0ff) == 0xff)) {
            int marker = jpeg[currentOffset] & 0x0ff;
            // Check if the marker is ok.
            if (marker == 0xff) {
                // A repeated 0xff is not consumed here, so the next pass reads it as the prefix
                // again.
                continue;
            }
            currentOffset++;
            // These markers carry no length field and are skipped.
            if (marker == 0xd8 || marker == 0x01) {
                continue;
            }
            if (marker == 0xd9 || marker == 0xda) {
                // The search stops at these markers without finding the segment.
                break;
            }
            // The two-byte segment length counts itself, so adding it lands on the next marker.
            currentLength = cPack(jpeg, currentOffset, 2, false);
            if (currentLength >= 2 && currentOffset + currentLength <= jpeg.length) {
                // This tag is long enough
                if (marker == 0xE1 && currentLength >= 8
                        && cPack(jpeg, currentOffset + 2, 4, false) == 0x45786966 // "Exif"
                        && cPack(jpeg, currentOffset + 6, 2, false) == 0x0000) {
                    // Skips the length field, "Exif" and the two zero bytes, so ifdOffset points
                    // at the TIFF header.
                    ifdOffset = currentOffset + 8;
                    ifdLength = currentLength - 8;
                    break;
                }
                currentOffset += currentLength;
            } else {
                Log.e(TAG, "Invalid length");
                return null;
            }
        }
        // end of find ifd of AP1

        if (ifdLength <= 8) {
            // Also reached when no matching segment was found, since ifdLength then stays 0.
            Log.i(TAG, "IFD " + ifdNumber + " not found");
            return null;
        }

        // move forward past the "Exif\0\0"
        int exifOffset = ifdOffset;
        int exifLength = ifdLength;

        //start of the ifd data (two byte alignments is not counted)
        int localAlignment = cPack(jpeg, ifdOffset, 4, false);
        // The mark is read big-endian, so both byte orders compare against fixed constants.
        if (localAlignment != 0x49492A00 && localAlignment != 0x4D4D002A) {
            Log.e(TAG, "Invalid byte order");
            return null;
        }
        boolean littleEndian = (localAlignment == 0x49492A00);

        // 4 bytes of TIFF header, 4 bytes of ifd offset
        localAlignment = cPack(jpeg, ifdOffset + 4, 4, littleEndian);
        // Offsets are relative to the TIFF header; a value below 8 would point into the header
        // itself.
        if (localAlignment < 8 || localAlignment > exifLength - 2) {
            // This won't even fit in the buffer.
            Log.e(TAG, "Invalid offset");
            return null;
        }
        ifdOffset += localAlignment;
        ifdLength -= localAlignment;

        int tagCount = 0;
        for (int ii = 0; ii < ifdNumber; ++ii) {
            // Jump to the next group of tags (after a move forward by the count
            // the count was the count of the tags, + 2)
            tagCount = cPack(jpeg, ifdOffset, 2, littleEndian);
            // Example: 10 entries skip 2 + 120 = 122 bytes, landing on the 4-byte next-IFD offset.
            ifdOffset += (2 + 12 * tagCount);
            // Have we consumed all of the information? This will happen if
            // we runoff the end of our buffering.
            ifdLength -= (2 + 12 * tagCount);
            // At least four bytes must remain for the next-IFD offset read below.
            if (tagCount < 0 || ifdLength < 4) {
                Log.e(TAG, "Invalid number of entries in IFD" + ii);
                return null;
            }
            localAlignment = cPack(jpeg, ifdOffset, 4, littleEndian);
            // A zero next-IFD offset ends the chain before the requested IFD is reached.
            if (localAlignment == 0) {
                Log.e(TAG, "Consumed all IFDs before reaching IFD" + ifdNumber);
                return null;
            }
            if (localAlignment < 0 || localAlignment > exifLength - 2) {
                Log.e(TAG, "Invalid IFD offset");
                return null;
            }
            // The next offset is relative to the TIFF header start, not to the current IFD.
            currentOffset = exifOffset + localAlignment;
            currentLength = exifLength - localAlignment;
            ifdOffset = currentOffset;
            ifdLength = currentLength;
        }

        // tiffHeaderStart is kept so callers can resolve header-relative offsets.
        return new ImageFileDirectory(ifdOffset, ifdLength, exifOffset, littleEndian);

    }

    private static ImageFileDirectory getExifSubIFD(byte[] jpeg) {
        ImageFileDirectory ifd0 = getImageFileDirectory(jpeg, 0);
        if (ifd0 == null) {
            return null;
        }

        Integer iFDPointerTag = getIntValue(jpeg, ifd0, 0x8769 /* Tag: Exif IFD ptr*/ );

        ImageFileDirectory ifdExif = null;
        if (iFDPointerTag != null && iFDPointerTag > 0
                && iFDPointerTag <= jpeg.length - ifd0.tiffHeaderStart - 2) {
            int newOffset = ifd0.tiffHeaderStart + iFDPointerTag;
            // The remaining length runs to the end of the array, not to the end of the APP1
            // segment.
            int newLength = jpeg.length - newOffset;
            ifdExif = new ImageFileDirectory(newOffset, newLength, ifd0.tiffHeaderStart,
                    ifd0.littleEndian);
        }
        return ifdExif;
    }

    private static Integer getIntValue(byte[] jpeg, ImageFileDirectory ifd, int tagLookingFor) {
        int currentOffset = ifd.offset;
        int currentLength = ifd.remaining;
        boolean littleEndian = ifd.littleEndian;

        // Checks that the region fits in the array before the count is read.
        if (currentOffset < 0 || currentLength < 2 || currentOffset > jpeg.length - currentLength) {
            return null;
        }

        int tagCount = cPack(jpeg, currentOffset, 2, littleEndian);
        currentOffset += 2;
        currentLength -= 2;
        while (tagCount > 0 && currentLength >= 12) {
            int tagIdentifier = cPack(jpeg, currentOffset, 2, littleEndian);
            if (tagIdentifier == tagLookingFor) {
                int type = cPack(jpeg, currentOffset + 2, 2, littleEndian);
                // count = cPack(jpeg, currentOffset + 4, 4, littleEndian) should be one
                if (type == 3) { //short
                    // Short values sit in the first two bytes of the 4-byte value field.
                    return cPack(jpeg, currentOffset + 8, 2, littleEndian);
                } else if (type == 4) { //long
                    return cPack(jpeg, currentOffset + 8, 4, littleEndian);
                } else if (type == 5) { //rational
                    // the value is an offset to the rational
                    return cPack(jpeg, currentOffset + 8, 4, littleEndian);
                }
            }
            // A matching tag of any other type falls through here and the scan continues.
            currentOffset += 12;
            currentLength -= 12;
            --tagCount;
        }
        return null;
    }

    /**
     * A class for indicating EXIF thumbnail.
     */
    public static class ExifThumbnail {
        private final int mJpegLength;

        private final int mJpegOffset;

        public ExifThumbnail(int jpegOffset, int jpegLength) {
            mJpegLength = jpegLength;
            mJpegOffset = jpegOffset;
        }

        public int getJpegOffset() {
            return mJpegOffset;
        }

        public int getJpegLength() {
            return mJpegLength;
        }
    }

    /**
     * offset is an absolute array index; remaining is the byte count assumed available from
     * offset.
     */
    private static class ImageFileDirectory {
        public final int offset;
        public final int remaining;
        public final int tiffHeaderStart;
        public final boolean littleEndian;

        public ImageFileDirectory(int offset, int remaining, int tiffHeaderStart, boolean littleEndian) {
            this.offset = offset;
            this.remaining = remaining;
            this.tiffHeaderStart = tiffHeaderStart;
            this.littleEndian = littleEndian;
        }
    }
}
