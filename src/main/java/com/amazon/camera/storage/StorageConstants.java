package com.amazon.camera.storage;

public class StorageConstants {
    /**
     * Throws so the class cannot be instantiated even reflectively. It only holds constants.
     */
    private StorageConstants() {
        throw new AssertionError();
    }

    /**
     * Extensions include the leading dot, as the fileType argument of generateVideoFilePath
     * expects.
     */
    public static final String JPEG_EXTENSION = ".jpg";
    public static final String THREEGPP_EXTENSION = ".3gp";
    public static final String MP4_EXTENSION = ".mp4";
    public static final String TMP_EXTENSION = ".tmp";

    public static final String JPEG_MIME_TYPE = "image/jpeg";
    public static final String THREEGPP_MIME_TYPE = "video/3gpp";
    public static final String MP4_MIME_TYPE = "video/mp4";
    public static final String IMAGE_MIME_TYPE = "image/*";

    // Storage constants
    public static final long UNKNOWN_SIZE = -3;
    /**
     * These negative sentinels share the long type with byte counts. Check for them before
     * comparing space against the byte thresholds below.
     */
    public static final long PREPARING = -2;
    public static final long UNAVAILABLE = -1;

    // The storage sizes are in bytes.
    // Assume a picture takes at least 1.5megs.
    public static final long PICTURE_SIZE = 1572864;
    // Burst photos require more space than normal photos. Assume it takes at
    // least 3 megs per picture.
    public static final long BURST_CAPTURE_PICTURE_SIZE = 3145728;
    // Threshold indicating whether we have enough storage in external (or
    // internal) SD card for burst capture.
    public static final long BURST_CAPTURE_LOW_STORAGE_THRESHOLD = 300 * 1024 * 1024;
    // Post-capture low-space warning.
    public static final long LOW_STORAGE_WARNING = 50 * 1024 * 1024;
    // Pre-capture low-space threshold.
    public static final long LOW_STORAGE_THRESHOLD = 20 * 1024 * 1024;
    // Threshold indicating whether we have enough storage in external (or
    // internal) SD card for peek & rewind.
    public static final long MIN_SPACE_REQUIRED_FOR_PEEK_REWIND = LOW_STORAGE_THRESHOLD;
}
