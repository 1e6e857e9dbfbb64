/*
 * Edits the Exif block of an in-memory AmazonEXIF JPEG using Apache Commons Imaging. The
 * constructor copies the Exif app segment, strips the bytes before the TIFF data and parses those
 * bytes into a TiffOutputSet. The setters replace GPS, orientation and date fields in that set.
 * Commit serializes the set losslessly against the original TIFF bytes, wraps the result back into
 * a full app segment and hands it to the AmazonEXIF. Nothing reaches the AmazonEXIF until commit,
 * and unlike the Android writer these methods are not synchronized.
 */
package com.amazon.camera.exif;

import static com.amazon.camera.exif.TimeStampConstants.DATETIME_FORMAT_STR;
import static com.amazon.camera.exif.TimeStampConstants.GPS_DATE_FORMAT_STR;
import static com.amazon.camera.exif.TimeStampConstants.GPS_TIMEZONE;

import android.location.Location;

import com.amazon.image.AmazonEXIF;
import com.amazon.image.AmazonJPEG;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.imaging.ImageReadException;
import org.apache.commons.imaging.ImageWriteException;
import org.apache.commons.imaging.common.RationalNumber;
import org.apache.commons.imaging.formats.tiff.TiffImageMetadata;
import org.apache.commons.imaging.formats.tiff.TiffImageParser;
import org.apache.commons.imaging.formats.tiff.constants.GpsTagConstants;
import org.apache.commons.imaging.formats.tiff.constants.TiffTagConstants;
import org.apache.commons.imaging.formats.tiff.write.TiffImageWriterLossless;
import org.apache.commons.imaging.formats.tiff.write.TiffOutputDirectory;
import org.apache.commons.imaging.formats.tiff.write.TiffOutputSet;

/**
 * Adapter class for apache's imaging library.
 */
public class ExifWriterApacheImpl implements ExifWriter {

    /**
     * Written first by reconstructFullSegment and counted in TIFF_HEADER_OFFSET, which works out
     * to 2 + 2 + 6 = 10 bytes.
     */
    private static final byte[] APP1_MARKER = new byte[] {-1, -31};

    /**
     * "Exif" followed by two zero bytes.
     */
    private static final byte[] EXIF_HEADER = new byte[] {0x45, 0x78, 0x69, 0x66, 0x00, 0x00};

    /**
     * The number of bytes it takes to specify a skipLength in this jpg segment: A segment starts with
     * <a marker used to identify the segment>:<length of the segment including these two bytes>.
     */
    private static final int NUM_LENGTH_BYTES = 2;

    /**
     * The TIFF data of the Exif segment starts immediately after the APP1_MARKER, NUM_LENGTH_BYTES and EXIF_HEADER.
     */
    private static final int TIFF_HEADER_OFFSET = APP1_MARKER.length + NUM_LENGTH_BYTES + EXIF_HEADER.length;

    /**
     * The JPEG whose Exif segment is read in the constructor and which receives the rebuilt
     * segment in commit.
     */
    private final AmazonEXIF mExifJpeg;
    /**
     * The original TIFF bytes, kept so that commit's lossless writer can lay the new data out
     * against them.
     */
    private final byte[] mExifBytes;
    /**
     * Holds the staged edits; every setter mutates this set in place.
     */
    private final TiffOutputSet mOutputSet;
    private final DateFormat mDateTimestampFormat;
    private final DateFormat mGpsDateFormat;

    /**
     * Wraps any read, parse or write failure raised by the public constructor.
     */
    public static class InitException extends ExifException {
        public InitException(final Exception e) {
            super(e);
        }
    }

    /**
     * setUpExifBytes must run first because getOutputSet parses mExifBytes; all three checked
     * exceptions become InitException.
     */
    public ExifWriterApacheImpl(AmazonEXIF exifJpeg) throws ExifWriterApacheImpl.InitException {
        mExifJpeg = exifJpeg;
        try {
            mExifBytes = setUpExifBytes();
            mOutputSet = getOutputSet();
        } catch (ImageWriteException e) {
            throw new InitException(e);
        } catch (ImageReadException e) {
            throw new InitException(e);
        } catch (IOException e) {
            throw new InitException(e);
        }

        mDateTimestampFormat = new SimpleDateFormat(DATETIME_FORMAT_STR, Locale.US);
        mGpsDateFormat =  new SimpleDateFormat(GPS_DATE_FORMAT_STR, Locale.US);
        mGpsDateFormat.setTimeZone(TimeZone.getTimeZone(GPS_TIMEZONE));
    }

    /**
     * Serializes the Exif app segment and drops its first TIFF_HEADER_OFFSET bytes, so a 1000-byte
     * segment yields 990 bytes starting at the TIFF header.
     */
    private byte[] setUpExifBytes() throws IOException {
        final AmazonJPEG.AmazonJPEGAppSegment exifSegment = mExifJpeg.getExifAppSegment();
        final ByteArrayOutputStream bos = new ByteArrayOutputStream(exifSegment.getByteLength());
        exifSegment.writeToStream(bos);
        final byte[] app1SegmentBytes = bos.toByteArray();
        final byte[] exifBytes = Arrays.copyOfRange(app1SegmentBytes, TIFF_HEADER_OFFSET, app1SegmentBytes.length);
        return exifBytes;
    }

    /**
     * No parser parameters are passed, and the result is cast to TiffImageMetadata to reach its
     * output set.
     */
    private TiffOutputSet getOutputSet() throws ImageWriteException, ImageReadException, IOException {
        TiffImageParser parser = new TiffImageParser();
        TiffImageMetadata metadata = (TiffImageMetadata) parser.getMetadata(mExifBytes, null);
        return metadata.getOutputSet();
    }

    /**
     * Package-private entry that takes already prepared bytes and an output set, skipping segment
     * extraction and parsing.
     */
    ExifWriterApacheImpl(final AmazonEXIF exifJpeg,
                         final byte[] exifBytes,
                         final TiffOutputSet outputSet) {
        mExifJpeg = exifJpeg;
        mExifBytes = exifBytes;
        mOutputSet = outputSet;
        mDateTimestampFormat = new SimpleDateFormat(DATETIME_FORMAT_STR, Locale.US);
        mGpsDateFormat =  new SimpleDateFormat(GPS_DATE_FORMAT_STR, Locale.US);
        mGpsDateFormat.setTimeZone(TimeZone.getTimeZone(GPS_TIMEZONE));
    }

    @Override
    public void setGpsData(Location location) throws ExifEditException {
        // A null location is skipped without error.
        if (location != null)
        {
            try {
                // This call takes longitude before latitude.
                mOutputSet.setGPSInDegrees(location.getLongitude(), location.getLatitude());

                final TiffOutputDirectory gpsDirectory = mOutputSet.getGPSDirectory();

                // Added to overwrite if field exists.
                gpsDirectory.removeField(GpsTagConstants.GPS_TAG_GPS_TIME_STAMP);
                gpsDirectory.add(
                        GpsTagConstants.GPS_TAG_GPS_TIME_STAMP,
                        timeAsRationalArray(location.getTime()));

                // The date stamp is formatted in UTC like the time stamp, so both describe the
                // same instant.
                gpsDirectory.removeField(GpsTagConstants.GPS_TAG_GPS_DATE_STAMP);
                gpsDirectory.add(
                        GpsTagConstants.GPS_TAG_GPS_DATE_STAMP,
                        mGpsDateFormat.format(location.getTime()));
            } catch (ImageWriteException e) {
                throw new ExifEditException(e);
            }
        }

    }

    /**
     * Converts epoch milliseconds to the UTC hour, minute and second, each over 1, and drops the
     * milliseconds. For 3,723,000 ms the result is {1/1, 2/1, 3/1}.
     */
    static RationalNumber[] timeAsRationalArray(final long time) {
        final Date date = new Date(time);

        final Calendar cal = Calendar.getInstance(); // creates calendar
        cal.setTimeZone(TimeZone.getTimeZone(GPS_TIMEZONE));
        cal.setTime(date);

        final RationalNumber hours = new RationalNumber(cal.get(Calendar.HOUR_OF_DAY), 1);
        final RationalNumber minutes = new RationalNumber(cal.get(Calendar.MINUTE), 1);
        final RationalNumber seconds = new RationalNumber(cal.get(Calendar.SECOND), 1);

        final RationalNumber[] dateRationals = new RationalNumber[] {hours, minutes, seconds};

        return dateRationals;
    }

    /**
     * Replaces the orientation in the root directory, creating that directory if it is absent. An
     * unsupported rotation throws IllegalArgumentException, not ExifEditException.
     */
    @Override
    public void setOrientation(int orientation) throws ExifEditException {
        try {
            TiffOutputDirectory outputDirectory = mOutputSet.getOrCreateRootDirectory();
            outputDirectory.removeField(TiffTagConstants.TIFF_TAG_ORIENTATION);
            final short convertedOrientation = safeIntToShort(getExifOrientation(orientation));
            outputDirectory.add(TiffTagConstants.TIFF_TAG_ORIENTATION, convertedOrientation);
        } catch (ImageWriteException e) {
            throw new ExifEditException(e);
        }
    }

    /**
     * Maps a rotation in degrees to the Exif orientation value.
     */
    private int getExifOrientation(final int orientation) {
        // 0°→ORIENTATION_VALUE_HORIZONTAL_NORMAL, 90°→ORIENTATION_VALUE_ROTATE_90_CW,
        // 180°→ORIENTATION_VALUE_ROTATE_180, 270°→ORIENTATION_VALUE_ROTATE_270_CW. Any other
        // rotation throws IllegalArgumentException.
        final int exifOrientation;
        switch (orientation) {
            case 0:
                exifOrientation = TiffTagConstants.ORIENTATION_VALUE_HORIZONTAL_NORMAL;
                break;
            case 90:
                exifOrientation = TiffTagConstants.ORIENTATION_VALUE_ROTATE_90_CW;
                break;
            case 180:
                exifOrientation = TiffTagConstants.ORIENTATION_VALUE_ROTATE_180;
                break;
            case 270:
                exifOrientation = TiffTagConstants.ORIENTATION_VALUE_ROTATE_270_CW;
                break;
            default:
                throw new IllegalArgumentException(String.format("invalid: %s", orientation));

        }
        return exifOrientation;
    }

    /**
     * Rejects values outside -32768 to 32767, such as 40000, rather than letting the cast wrap
     * them.
     */
    private short safeIntToShort(final int toConvert) {
        if (toConvert > Short.MAX_VALUE || toConvert < Short.MIN_VALUE)
        {
            throw new IllegalArgumentException(String.format("%d cannot be cast to a short without changing its value ",
                    toConvert));
        } else {
            return (short) toConvert;
        }
    }

    /**
     * Writes TIFF_TAG_DATE_TIME in the default time zone, since mDateTimestampFormat is given
     * none, replacing any existing value.
     */
    @Override
    public void setTimeTaken(final long timeTaken) throws ExifEditException {
        try {
            final TiffOutputDirectory outputDirectory = mOutputSet.getOrCreateRootDirectory();
            outputDirectory.removeField(TiffTagConstants.TIFF_TAG_DATE_TIME);
            outputDirectory.add(TiffTagConstants.TIFF_TAG_DATE_TIME, mDateTimestampFormat.format(timeTaken));
        } catch (ImageWriteException e) {
            throw new ExifEditException(e);
        }
    }

    /**
     * Each call serializes the current output set, so the result reflects every setter call made
     * so far; both checked failures become ExifCommitException.
     */
    @Override
    public void commit() throws ExifCommitException {
        try {
            // The byte order is taken from the parsed set, so the rewritten TIFF keeps the
            // original endianness.
            final TiffImageWriterLossless imageWriter = new TiffImageWriterLossless(mOutputSet.byteOrder, mExifBytes);
            final ByteArrayOutputStream bos = new ByteArrayOutputStream();
            imageWriter.write(bos, mOutputSet);
            final byte[] tiffSegmentBytes = bos.toByteArray();
            final AmazonJPEG.AmazonJPEGAppSegment exifSegment = new AmazonJPEG.AmazonJPEGAppSegment(
                    reconstructFullSegment(tiffSegmentBytes));
            mExifJpeg.addAppSegment(exifSegment);
        } catch (ImageWriteException e) {
            throw new ExifCommitException(e);
        } catch (IOException e) {
            throw new ExifCommitException(e);
        }
    }

    /**
     * Places the marker at 0, the length at 2, the Exif header at 4 and the TIFF data at 10. For
     * 990 TIFF bytes the array is 1000 long and the length field is 990 + 6 + 2 = 998, which
     * excludes the marker.
     */
    private byte[] reconstructFullSegment(final byte[] tiffSegment) {
        final byte[] fullAppSegment = new byte[tiffSegment.length + TIFF_HEADER_OFFSET];

        System.arraycopy(APP1_MARKER, 0, fullAppSegment, 0, APP1_MARKER.length);

        // segment length covers the Exif header, the TIFF data and the two length bytes themselves
        final int length = tiffSegment.length + EXIF_HEADER.length + 2;
        System.arraycopy(lengthToByte(length), 0, fullAppSegment, APP1_MARKER.length, 2);

        System.arraycopy(EXIF_HEADER, 0, fullAppSegment, APP1_MARKER.length + 2, EXIF_HEADER.length);
        System.arraycopy(tiffSegment, 0, fullAppSegment, TIFF_HEADER_OFFSET, tiffSegment.length);

        return fullAppSegment;
    }

    /**
     * Encodes big-endian, ByteBuffer's default, so 998 gives 0x03 0xE6. Values above 0x7FFF, such
     * as 40000, become a negative short but keep their bits, giving 0x9C 0x40.
     */
    private byte[] lengthToByte(final int length) {
        if (length > 0xFFFF || length < 0) {
            throw new IllegalArgumentException(String.format("%d does not fit in an unsigned 16-bit length", length));
        }
        return ByteBuffer.allocate(2).putShort((short) length).array();
    }
}
