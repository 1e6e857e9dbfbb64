package com.amazon.camera.exif;

/**
 * Stateless class which contains (timestamp) format string constants.
 */
public class TimeStampConstants {

    /**
     * Exif DateTime layout, with colons in the date part as well as the time.
     */
    public static final String DATETIME_FORMAT_STR = "yyyy:MM:dd HH:mm:ss";
    public static final String GPS_DATE_FORMAT_STR = "yyyy:MM:dd";
    /**
     * Zone for GPS time and date stamps.
     */
    public static final String GPS_TIMEZONE = "UTC";

    /**
     * Not instantiable.
     */
    private TimeStampConstants() {}
}
