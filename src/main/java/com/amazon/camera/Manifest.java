package com.amazon.camera;

/**
 * Wraps the camera-specific components of the Android Manifest.xml file
 */
public final class Manifest {

    /**
     * Wraps the permission element of the Android Manifest.xml file
     */
    public static final class permission {

        /**
         * Wraps the cover event permission element of the Android Manifest.xml file
         */
        public static final String PERMISSION = "com.amazon.camera.cover.event.PERMISSION";

        /**
         * Wraps the refresh thumbnail permission element of the Android Manifest.xml file
         */
        public static final String REFRESH_THUMBNAIL_PERMISSION = "com.amazon.camera.intent.REFRESH_THUMBNAIL_PERMISSION";

    }
}
