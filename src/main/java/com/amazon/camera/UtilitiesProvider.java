package com.amazon.camera;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.view.View;

import com.amazon.camera.capture.ImageType;
import com.amazon.camera.metrics.ITraceLogger;
import com.amazon.camera.securesession.SecureSession;

/**
 * Injectable wrapper around the static Util helpers.
 */
public interface UtilitiesProvider {

    /**
     * determines if this current device is of the Tablet variety
     *
     * @return boolean if the device this app is running on is a tablet.
     */
    public boolean isTabletUI();

    /**
     * Returns the camera facing requested through the intent extras
     *
     * @param currentActivity
     *            the activity whose intent is examined
     * @return the requested camera facing
     */
    public int getCameraFacingIntentExtras(final Activity currentActivity);

    /**
     * Broadcasts a new picture has been taken.
     *
     * @param context
     *            Context to broadcast from
     * @param uri
     *            the newly created picture's URI
     */
    public void broadcastNewPicture(final Context context, final Uri uri);

    /**
     * Compute the orientation of the display for the given camera
     *
     * @param degrees
     *            the current display rotation in degrees
     * @param cameraId
     *            the camera to compute the orientation for
     * @return the orientation of the display
     */
    public int getDisplayOrientation(final int degrees, final int cameraId);

    /**
     * determines which Orientation we are rounding to
     *
     * @param orientation
     *            is the new orientation
     * @param orientationHistory
     *            the old previous orientation
     * @return the new or old orientation
     */
    public int roundOrientation(final int orientation, final int orientationHistory);

    /**
     * Determines if the supplied coordinate is contained by the view
     *
     * @param x
     *            is the x coordinate of concern
     * @param y
     *            the y coordinate of concern
     * @param view
     *            the view to examine
     * @return true if the coordinate (x,y) lies inside the view
     */
    public boolean pointInView(final float x, final float y, final View view);

    /**
     * Checks if a Uri points to a valid picture
     *
     * @param uri
     *            the uri to check for validity
     * @return true if the uri exists
     */
    public boolean isUriValid(final Uri uri, final ContentResolver resolver);

    /**
     * Takes a Uri and SecureSession and opens the Uri for viewing
     *
     * @param uri
     *            the uri to view
     * @param context
     *            to start the activity
     * @param secureSession
     *            the secure session that was passed in
     */
    public void viewUri(final Uri uri, final Context context, final SecureSession secureSession);

    /**
     * Takes a Uri and SecureSession and opens the Uri for viewing,
     * optionally in a new task.
     *
     * @param uri
     *            the uri to view
     * @param context
     *            to start the activity
     * @param secureSession
     *            the secure session that was passed in
     * @param isActivityNewTask
     *            true if the viewing activity should be started as a new task
     */
    public void viewUri(final Uri uri, final Context context, final SecureSession secureSession, boolean isActivityNewTask);

    /**
     * Launch the default gallery
     *
     * @param context
     *            of the activity to start the gallery with
     */
    public void launchGallery(final Context context);

    /**
     * This method will make a bitmap based on the passed in JPEG byte array
     *
     * @param jpegData
     *            the JPEG data in byte form
     * @param maxNumOfPixels
     *            a hint on how to scale the image
     * @return a bitmap
     */
    public Bitmap makeBitmap(final byte[] jpegData, final int maxNumOfPixels);

    /**
     * Make an filename and return it
     *
     * @param dateTaken
     *            the time in millis the image was taken
     * @param imageType
     *            the type of the image
     * @return returns a filename
     */
    public String createJpegName(final long dateTaken, final ImageType imageType);

    /**
     * Make an filename and return it
     *
     * @param dateTaken
     *            the time in millis the image was taken
     * @param imageType
     *            the type of the image
     * @param suffix
     *            suffix added to the filename
     * @return returns a filename
     */
    public String createJpegName(final long dateTaken, final ImageType imageType, final String suffix);

    /**
     * Returns the trace logger for the system
     *
     * @return ITraceLogger for the calling Activity
     */
    public ITraceLogger getTraceLogger();

    /**
     * Determine if a given device has no rear facing camera
     *
     * @return boolean if device has no rear camera
     */
    public boolean isFfcOnlyDevice();

    /**
     * Returns true if headphones (more generically the audio jack) is plugged
     * in.
     *
     * @param context
     *            is used to gain access to the Audio service
     * @return true if an audio jack is plugged in
     */
    public boolean isHeadsetConnected(final Context context);

    /**
     * Broadcasts a new rewinded picture has been taken.
     *
     * @param context
     *            Context to broadcast from
     * @param uri
     *            the newly created picture's URI
     */
    public void broadcastNewRewindPicture(final Context context, final Uri uri);


    /**
     * Get the size of the display within the activity.
     *
     * @param activity that is currently in focus
     * @return the size of the display without any system decorations
     */
    public Point getActivityDisplaySize(final Activity activity);


    /**
     * Fixes background tile repeat for the given views.
     *
     * @param activity which contains the view
     * @param ids the ids for the views that need to be fixed
     */
    void fixBackgroundTileRepeat(Activity activity, int... ids);


    /**
     * Forwards each call unchanged to the matching static Util method and returns its result, with
     * no checks or caching of its own.
     */
    public static class DefaultUtilitiesProvider implements UtilitiesProvider {
        @Override
        public boolean isTabletUI() {
            return Util.isTabletUI();
        }

        @Override
        public int getCameraFacingIntentExtras(Activity currentActivity) {
            return Util.getCameraFacingIntentExtras(currentActivity);
        }

        @Override
        public void broadcastNewPicture(Context context, Uri uri) {
            Util.broadcastNewPicture(context, uri);
        }

        @Override
        public int getDisplayOrientation(int degrees, int cameraId) {
            return Util.getDisplayOrientation(degrees, cameraId);
        }

        @Override
        public int roundOrientation(int orientation, int orientationHistory) {
            return Util.roundOrientation(orientation, orientationHistory);
        }

        @Override
        public boolean pointInView(float x, float y, View v) {
            return Util.pointInView(x, y, v);
        }

        @Override
        public boolean isUriValid(Uri uri, ContentResolver resolver) {
            return Util.isUriValid(uri, resolver);
        }

        @Override
        public void viewUri(Uri uri, Context context, SecureSession secureSession) {
            // Uses Util's three-argument overload, so the new-task behaviour is whatever that
            // overload applies, not a value chosen here.
            Util.viewUri(uri, context, secureSession);
        }

        @Override
        public void viewUri(Uri uri, Context context, SecureSession secureSession, boolean isActivityNewTask) {
            Util.viewUri(uri, context, secureSession, isActivityNewTask);
        }

        @Override
        public void launchGallery(Context context) {
            Util.launchGallery(context);
        }

        @Override
        public Bitmap makeBitmap(byte[] jpegData, int maxNumOfPixels) {
            return Util.makeBitmap(jpegData, maxNumOfPixels);
        }

        @Override
        public String createJpegName(long dateTaken, ImageType imageType) {
            return Util.createJpegName(dateTaken, imageType);

        }

        @Override
        public String createJpegName(long dateTaken, ImageType imageType, String suffix) {
            return Util.createJpegName(dateTaken, imageType, suffix);
        }

        @Override
        public ITraceLogger getTraceLogger() {
            return Util.getTraceLogger();
        }

        @Override
        public boolean isFfcOnlyDevice() {
            return Util.isFfcOnlyDevice();
        }

        @Override
        public boolean isHeadsetConnected(Context context) {
            return Util.isHeadsetConnected(context);
        }

        /**
         * Broadcasts a new rewinded picture has been taken.
         *
         * @param context
         *            Context to broadcast from
         * @param uri
         *            the newly created picture's URI
         */
        @Override
        public void broadcastNewRewindPicture(final Context context, final Uri uri) {
            // Rewind pictures go through the same Util broadcast as normal pictures, with the
            // extra flag set to true.
            Util.broadcastNewPicture(context, uri, true);
        }

        @Override
        public Point getActivityDisplaySize(Activity activity) {
            return Util.getActivityDisplaySize(activity);
        }

        @Override
        public void fixBackgroundTileRepeat(Activity activity, int... ids) {
            // The varargs arrive as an array. A call with no ids passes an empty array, not null.
            Util.fixBackgroundTileRepeat(activity, ids);
        }
    }
}
