/*
 * Writes GPS position, orientation and capture time into a JPEG file's Exif block through
 * Android's ExifInterface, which the constructor opens on the file path. Each setter only stages
 * an attribute on that ExifInterface, and nothing reaches the file until commit calls
 * saveAttributes, so callers set fields first and commit last. Every public method is
 * synchronized, so the shared ExifInterface and the three SimpleDateFormat instances are used by
 * one thread at a time.
 */
package com.amazon.camera.exif;

import static com.amazon.camera.exif.TimeStampConstants.DATETIME_FORMAT_STR;
import static com.amazon.camera.exif.TimeStampConstants.GPS_DATE_FORMAT_STR;
import static com.amazon.camera.exif.TimeStampConstants.GPS_TIMEZONE;

import android.location.Location;
import android.media.ExifInterface;
import android.util.Log;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class ExifWriterAndroidImpl implements ExifWriter {

    private static final String TAG = ExifWriterAndroidImpl.class.getSimpleName();
    private final ExifInterface mExifInterface;
    private final DateFormat mGpsTimeFormat;
    private final DateFormat mGpsDateFormat;
    /**
     * Formats TAG_DATETIME; unlike the two GPS formats it is given no time zone, so it uses the
     * device's default zone.
     */
    private final DateFormat mDateTimestampFormat;
    private static final String GPS_TIME_FORMAT_STR = "HH:mm:ss";
    private static final String EXIF_GPS_FORMAT = "%d/1,%d/1,%d/%d";

    /**
     * An IOException from opening the ExifInterface on jpegPath propagates to the caller.
     */
    public ExifWriterAndroidImpl(String jpegPath) throws IOException {
        mExifInterface = new ExifInterface(jpegPath);
        mGpsTimeFormat = new SimpleDateFormat(GPS_TIME_FORMAT_STR, Locale.US);
        mGpsTimeFormat.setTimeZone(TimeZone.getTimeZone(GPS_TIMEZONE));
        mGpsDateFormat = new SimpleDateFormat(GPS_DATE_FORMAT_STR, Locale.US);
        mGpsDateFormat.setTimeZone(TimeZone.getTimeZone(GPS_TIMEZONE));
        mDateTimestampFormat = new SimpleDateFormat(DATETIME_FORMAT_STR, Locale.US);

    }

    @Override
    public synchronized void setGpsData(Location location) {
        // A null location leaves every GPS tag untouched and throws nothing.
        if (location == null) {
            Log.i(TAG, "location is null. Not writing to Exif");
            return;
        }
        // Magnitudes are written as degrees, minutes and seconds, and the sign moves into the
        // reference tag, so a latitude of -33.5 becomes "33/1,30/1,0/1000" with ref S.
        mExifInterface.setAttribute(
                ExifInterface.TAG_GPS_LATITUDE,
                decimalDegreesToDMS(Math.abs(location.getLatitude())));
        mExifInterface.setAttribute(
                ExifInterface.TAG_GPS_LATITUDE_REF,
                (location.getLatitude() < 0) ? "S" : "N");

        mExifInterface.setAttribute(
                ExifInterface.TAG_GPS_LONGITUDE,
                decimalDegreesToDMS(Math.abs(location.getLongitude())));
        mExifInterface.setAttribute(
                ExifInterface.TAG_GPS_LONGITUDE_REF,
                (location.getLongitude() < 0) ? "W" : "E");

        // Both GPS stamps come from the fix time of the location, formatted in UTC, not from the
        // capture time.
        mExifInterface.setAttribute(
                ExifInterface.TAG_GPS_TIMESTAMP,
                mGpsTimeFormat.format(location.getTime()));

        mExifInterface.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, mGpsDateFormat.format(location.getTime()));
    }

    /**
     * Splits a non-negative decimal degree value into whole degrees, whole minutes and seconds
     * scaled by 1000, truncating rather than rounding at each step. For 10.515625, degs is 10;
     * 0.515625×60 = 30.9375 gives mins 30; 0.9375×60 = 56.25 gives secs 56250, so the output is
     * "10/1,30/1,56250/1000".
     */
    private String decimalDegreesToDMS(double coord) {
        double mod = coord % 1;
        int degs = (int)coord;

        coord = mod * 60;
        mod = coord % 1;
        int mins = (int)coord;

        coord = mod * 60;
        int secs = (int)(coord * 1000);

        String output = String.format(Locale.US, EXIF_GPS_FORMAT, degs, mins, secs, 1000);
        return output;
    }

    @Override
    public synchronized void setOrientation(int orientation) {
        mExifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, getExifOrientation(orientation));
    }

    /**
     * Accepts only 0, 90, 180 and 270 degrees; any other value, including a negative value or 360,
     * throws IllegalArgumentException before any attribute is set.
     */
    private String getExifOrientation(int orientation) {
        String exifOrientation;
        switch (orientation) {
        case 0:
            exifOrientation =  String.valueOf(ExifInterface.ORIENTATION_NORMAL);
            break;
        case 90:
            exifOrientation =  String.valueOf(ExifInterface.ORIENTATION_ROTATE_90);
            break;
        case 180:
            exifOrientation =  String.valueOf(ExifInterface.ORIENTATION_ROTATE_180);
            break;
        case 270:
            exifOrientation =  String.valueOf(ExifInterface.ORIENTATION_ROTATE_270);
            break;
        default:
            throw new IllegalArgumentException(String.format("invalid: %s", orientation));

        }
        return exifOrientation;
    }

    @Override
    public synchronized void setTimeTaken(long timeTaken) {
        mExifInterface.setAttribute(
                ExifInterface.TAG_DATETIME,
                mDateTimestampFormat.format(timeTaken));
    }

    /**
     * Rewrites the file with all staged attributes; an IOException is wrapped in
     * ExifCommitException.
     */
    @Override
    public synchronized void commit() throws ExifCommitException {
        try {
            mExifInterface.saveAttributes();
        } catch (IOException e) {
            throw new ExifCommitException(e);
        }
    }


}
