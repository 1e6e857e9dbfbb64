package com.amazon.camera;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.location.Location;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.amazon.camera.capture.ImageType;
import com.amazon.camera.config.CameraServiceRegistryKeys;
import com.amazon.camera.metrics.ITraceLogger;
import com.amazon.camera.securesession.SecureSession;
import com.amazon.camera.storage.ImageFileNamer;
import com.ixtator.identifies.ServiceRegistry;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Collection of static helpers shared by the camera fragments and models: orientation and
 * rotation, bitmaps, sizes, focus area transforms, media URIs and intents, views.
 */
public class Util {
    private static final String TAG = "Util";

    /** Degrees past the 45 degree boundary an orientation must move before it is rounded anew. */
    private static final int ORIENTATION_HYSTERESIS = 5;

    /** Two sizes whose aspect ratios differ by at most this much count as the same ratio. */
    private static final double ASPECT_TOLERANCE = 0.05;

    /** Duration of the view fade in and fade out animations. */
    private static final int FADE_DURATION_MS = 400;

    /** The intent extra a caller uses to ask for a camera facing. */
    private static final String EXTRAS_CAMERA_FACING = "android.intent.extras.CAMERA_FACING";

    /** Mime type of the pictures the camera writes. */
    private static final String JPEG_MIME_TYPE = "image/jpeg";

    /** Set by {@link #initialize(Context)}; the application context the helpers read resources from. */
    private static Context sContext;

    /** Names the JPEG files, with the date format of R.string.image_file_name_format. */
    private static ImageFileNamer sImageFileNamer;

    /**
     * Suffix kinds for generated image names.
     */
    public enum ImageNameSuffix {
        NONE,
        PANORAMA
    }

    private Util() {
    }

    /**
     * Called once by the application before any other helper that needs resources.
     */
    public static synchronized void initialize(Context context) {
        sContext = context.getApplicationContext();
        sImageFileNamer = new ImageFileNamer(sContext.getString(R.string.image_file_name_format));
    }

    /**
     * Drops what {@link #initialize(Context)} set up.
     */
    public static synchronized void shutdown(Context context) {
        sImageFileNamer = null;
        sContext = null;
    }

    public static void Assert(boolean cond) {
        if (!cond) {
            throw new AssertionError();
        }
    }

    /**
     * @return the trace logger the service registry holds, or a logger that does nothing while
     *         the registry has none
     */
    public static ITraceLogger getTraceLogger() {
        if (ServiceRegistry.hasService(CameraServiceRegistryKeys.TRACE_LOGGER)) {
            return ServiceRegistry.getService(CameraServiceRegistryKeys.TRACE_LOGGER);
        }
        return new ITraceLogger.NoOpLogger();
    }

    /**
     * Opens the camera through the {@link CameraHolder}.
     *
     * @throws CameraDisabledException if a device policy disables the camera
     * @throws CameraHardwareException if the camera could not be opened
     */
    public static ICameraProxy openCamera(Activity activity, int cameraId)
            throws CameraHardwareException, CameraDisabledException {
        DevicePolicyManager dpm =
                (DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (dpm != null && dpm.getCameraDisabled(null)) {
            throw new CameraDisabledException();
        }
        return CameraHolder.instance().open(cameraId);
    }

    public static int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

    public static void closeSilently(AutoCloseable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Throwable t) {
            Log.w(TAG, "close failed", t);
        }
    }

    public static boolean isObjectInList(Object value, List<?> list) {
        return list != null && list.contains(value);
    }

    /**
     * @return the zoom ratio (100 is 1x) as text, e.g. "1.5x"
     */
    public static String getZoomStr(int zoomRatio) {
        return String.format("%.1fx", zoomRatio / 100f);
    }

    // ---- orientation ----

    /**
     * Rounds a device orientation in degrees to 0, 90, 180 or 270. The previous rounded value is
     * kept until the orientation has moved clearly past the boundary between the two.
     */
    public static int roundOrientation(int orientation, int orientationHistory) {
        boolean changeOrientation;
        if (orientationHistory == OrientationEventListener.ORIENTATION_UNKNOWN) {
            changeOrientation = true;
        } else {
            int dist = Math.abs(orientation - orientationHistory);
            dist = Math.min(dist, 360 - dist);
            changeOrientation = dist >= 45 + ORIENTATION_HYSTERESIS;
        }
        if (changeOrientation) {
            return ((orientation + 45) / 90 * 90) % 360;
        }
        return orientationHistory;
    }

    /**
     * @param degrees the display rotation in degrees
     * @return the clockwise rotation to give the camera preview so it shows upright
     */
    public static int getDisplayOrientation(int degrees, int cameraId) {
        CameraInfo info = CameraHolder.instance().getCameraInfo()[cameraId];
        if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
            // The front preview is mirrored, so the mirror is undone after the rotation.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    public static boolean isFfcOnlyDevice() {
        CameraHolder holder = CameraHolder.instance();
        return holder.getBackCameraId() == -1 && holder.getFrontCameraId() != -1;
    }

    /**
     * @return the camera facing asked for through the intent's camera facing extra, or -1
     */
    public static int getCameraFacingIntentExtras(Activity currentActivity) {
        return currentActivity.getIntent().getIntExtra(EXTRAS_CAMERA_FACING, -1);
    }

    public static boolean isTabletUI() {
        return sContext.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isHeadsetConnected(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        for (AudioDeviceInfo device : am.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            int type = device.getType();
            if (type == AudioDeviceInfo.TYPE_WIRED_HEADSET
                    || type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES) {
                return true;
            }
        }
        return false;
    }

    // ---- bitmaps ----

    /**
     * Rotates the bitmap by the given degrees. A new bitmap replaces (and recycles) the given one.
     */
    public static Bitmap rotate(Bitmap b, int degrees) {
        return rotateAndMirror(b, degrees, false);
    }

    /**
     * Rotates the bitmap and mirrors it horizontally. A new bitmap replaces (and recycles) the
     * given one.
     */
    public static Bitmap rotateAndMirror(Bitmap b, int degrees, boolean mirror) {
        return rotateAndMirror(b, degrees, mirror, false);
    }

    /**
     * Rotates the bitmap and mirrors it horizontally.
     *
     * @param retainOriginal true to leave the given bitmap alone, false to recycle it once a new
     *            one has been made
     */
    public static Bitmap rotateAndMirror(Bitmap b, int degrees, boolean mirror,
            boolean retainOriginal) {
        if (b == null || ((degrees % 360) == 0 && !mirror)) {
            return b;
        }
        // createBitmap places the transformed bitmap at the origin, so no translation is needed.
        Matrix m = new Matrix();
        m.setRotate(degrees);
        if (mirror) {
            m.postScale(-1, 1);
        }
        try {
            Bitmap b2 = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
            if (b != b2 && !retainOriginal) {
                b.recycle();
            }
            return b2;
        } catch (OutOfMemoryError e) {
            // The original is returned unrotated rather than failing the caller.
            Log.w(TAG, "Out of memory while rotating a bitmap", e);
            return b;
        }
    }

    /**
     * Picks the power of two (or, past 8, the multiple of 8) by which to subsample an image of the
     * given bounds.
     *
     * @param minSideLength the shorter side should stay at least this long, or -1
     * @param maxNumOfPixels the decoded image should have at most this many pixels, or -1
     */
    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength,
            int maxNumOfPixels) {
        final double w = options.outWidth;
        final double h = options.outHeight;
        // The smallest sample that fits the pixel budget.
        int fitPixels = (maxNumOfPixels < 0) ? 1
                : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        // The largest sample that keeps the shorter side long enough.
        int keepSide = (minSideLength < 0) ? fitPixels
                : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
        // The pixel budget wins when the two disagree.
        int initialSize = Math.max(1, Math.max(fitPixels, keepSide));
        if (initialSize <= 8) {
            int roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
            return roundedSize;
        }
        return (initialSize + 7) / 8 * 8;
    }

    /**
     * Decodes JPEG data, subsampled to at most maxNumOfPixels pixels.
     *
     * @return the bitmap, or null if the data can't be decoded
     */
    public static Bitmap makeBitmap(byte[] jpegData, int maxNumOfPixels) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);
            if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
                return null;
            }
            options.inSampleSize = computeSampleSize(options, -1, maxNumOfPixels);
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            return BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);
        } catch (OutOfMemoryError ex) {
            Log.e(TAG, "Got oom exception ", ex);
            return null;
        }
    }

    // ---- sizes ----

    /**
     * @return the size whose aspect ratio matches targetRatio and whose shorter side is nearest
     *         the display's shorter side; if no size has that ratio, the nearest in height of all
     */
    public static Size getOptimalPreviewSize(Point displaySize, List<Size> sizes, double targetRatio) {
        if (sizes == null) {
            return null;
        }
        int targetHeight = Math.min(displaySize.x, displaySize.y);
        Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        for (Size size : sizes) {
            if (isRatio(size, targetRatio) && Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }
        if (optimalSize == null) {
            Log.w(TAG, "No preview size match the aspect ratio");
            for (Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    /**
     * @return the largest picture size with the video's aspect ratio, or the largest of all if
     *         none has it
     */
    public static Size getOptimalVideoSnapshotPictureSize(List<Size> sizes, double targetRatio) {
        if (sizes == null) {
            return null;
        }
        Size optimalSize = null;
        for (Size size : sizes) {
            if (isRatio(size, targetRatio)
                    && (optimalSize == null || size.width > optimalSize.width)) {
                optimalSize = size;
            }
        }
        if (optimalSize == null) {
            Log.w(TAG, "No picture size match the aspect ratio");
            for (Size size : sizes) {
                if (optimalSize == null || size.width > optimalSize.width) {
                    optimalSize = size;
                }
            }
        }
        return optimalSize;
    }

    /**
     * @param resolutionLimit the largest shorter side (video resolution, as in 720 for 1280x720)
     * @return the largest size with the target aspect ratio within the limit, or null if none
     */
    public static Size getMaximumPreviewSize(List<Size> sizes, double targetRatio, int resolutionLimit) {
        if (sizes == null) {
            return null;
        }
        Size maxSize = null;
        for (Size size : sizes) {
            if (isRatio(size, targetRatio) && Math.min(size.width, size.height) <= resolutionLimit
                    && (maxSize == null || size.width * size.height > maxSize.width * maxSize.height)) {
                maxSize = size;
            }
        }
        return maxSize;
    }

    private static boolean isRatio(Size size, double targetRatio) {
        return Math.abs((double) size.width / size.height - targetRatio) <= ASPECT_TOLERANCE;
    }

    // ---- focus areas ----

    /**
     * @return the matrix from driver coordinates (-1000..1000 on both axes) to the coordinates of
     *         a view of the given size showing the preview
     */
    public static Matrix getDriverToScreenTransformMatrix(boolean mirror, int displayOrientation,
            int viewWidth, int viewHeight) {
        Matrix matrix = new Matrix();
        // The front camera preview is mirrored.
        matrix.setScale(mirror ? -1 : 1, 1);
        matrix.postRotate(displayOrientation);
        // Driver coordinates span 2000 units; the view spans its size, with 0 at the centre.
        matrix.postScale(viewWidth / 2000f, viewHeight / 2000f);
        matrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
        return matrix;
    }

    /**
     * @return the inverse of {@link #getDriverToScreenTransformMatrix}: from view coordinates to
     *         driver coordinates (-1000..1000), as focus and metering areas need
     */
    public static Matrix getScreenToDriverTransformMatrix(boolean mirror, int displayOrientation,
            int viewWidth, int viewHeight) {
        Matrix inverse = new Matrix();
        getDriverToScreenTransformMatrix(mirror, displayOrientation, viewWidth, viewHeight)
                .invert(inverse);
        return inverse;
    }

    public static void rectFToRect(RectF rectF, Rect rect) {
        rect.left = Math.round(rectF.left);
        rect.top = Math.round(rectF.top);
        rect.right = Math.round(rectF.right);
        rect.bottom = Math.round(rectF.bottom);
    }

    /**
     * Puts the location (or its absence) into the camera parameters, for the EXIF of the picture.
     */
    public static void setGpsParameters(Parameters parameters, Location loc) {
        // Clear previous GPS location from the parameters.
        parameters.removeGpsData();
        // We always encode GpsTimeStamp
        parameters.setGpsTimestamp(System.currentTimeMillis() / 1000);
        if (loc == null) {
            return;
        }
        double lat = loc.getLatitude();
        double lon = loc.getLongitude();
        // 0,0 is what an unset location reads as.
        if (lat == 0d && lon == 0d) {
            return;
        }
        parameters.setGpsLatitude(lat);
        parameters.setGpsLongitude(lon);
        parameters.setGpsProcessingMethod(loc.getProvider().toUpperCase());
        parameters.setGpsAltitude(loc.hasAltitude() ? loc.getAltitude() : 0);
        if (loc.getTime() != 0) {
            // The location's own fix time replaces the current time.
            parameters.setGpsTimestamp(loc.getTime() / 1000);
        }
    }

    // ---- names, media and intents ----

    public static String createJpegName(long dateTaken) {
        return createJpegName(dateTaken, ImageType.SIMPLE);
    }

    /**
     * @return the title (file name without extension) of a picture taken at dateTaken
     */
    public static synchronized String createJpegName(long dateTaken, ImageType imageType) {
        return sImageFileNamer.generateName(dateTaken, imageType);
    }

    /**
     * @param suffix the suffix to name the picture with in place of the type's own
     */
    public static synchronized String createJpegName(long dateTaken, ImageType imageType, String suffix) {
        return sImageFileNamer.generateName(dateTaken, imageType, suffix);
    }

    public static void broadcastNewPicture(Context context, Uri uri) {
        broadcastNewPicture(context, uri, false);
    }

    /**
     * Tells other apps (and the camera's own thumbnail) that a new picture is stored at uri.
     *
     * @param rewind true for a picture picked from a rewind capture
     */
    public static void broadcastNewPicture(Context context, Uri uri, boolean rewind) {
        Intent intent = new Intent("android.hardware.action.NEW_PICTURE", uri);
        if (rewind) {
            intent.putExtra(PictureAvailableBroadcaster.EXTRAS_CAMERA_REWIND, true);
        }
        context.sendBroadcast(intent);
        // Receivers of the older action hear of it too.
        context.sendBroadcast(new Intent("com.android.camera.NEW_PICTURE", uri));
    }

    /**
     * @return true if uri names a row that the resolver holds
     */
    public static boolean isUriValid(Uri uri, ContentResolver resolver) {
        if (uri == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, null, null, null, null);
            return cursor != null && cursor.moveToFirst();
        } catch (RuntimeException e) {
            Log.e(TAG, "Can't query " + uri, e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * @return true if uri names a file in this app's own data folder, which only the camera may
     * write, so a caller's EXTRA_OUTPUT may not point there
     */
    public static boolean isAppPrivateUri(Context context, Uri uri) {
        if (!ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getPath() == null) {
            return false;
        }
        try {
            String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
            return new File(uri.getPath()).getCanonicalPath().startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * @return true if the gallery handed back a URI of a picture that exists
     */
    public static boolean isEditedImageUriValid(Uri uri, ContentResolver resolver) {
        return isUriValid(uri, resolver);
    }

    /**
     * @return the intent that asks an editor to edit the picture at uri and hand the result back
     */
    public static Intent getIntentToEditPhoto(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setDataAndType(uri, JPEG_MIME_TYPE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    /**
     * Opens the picture at uri in a viewer, in a new task when context is not an activity.
     */
    public static void viewUri(Uri uri, Context context, SecureSession secureSession) {
        viewUri(uri, context, secureSession, !(context instanceof Activity));
    }

    /**
     * Opens the picture at uri in a viewer. In secure mode the viewer is handed the session's
     * pictures.
     */
    public static void viewUri(Uri uri, Context context, SecureSession secureSession,
            boolean isActivityNewTask) {
        if (!isUriValid(uri, context.getContentResolver())) {
            Log.e(TAG, "Uri invalid. uri=" + uri);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (secureSession != null) {
            secureSession.onCreateIntentForView(intent);
        }
        if (isActivityNewTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Log.e(TAG, "No activity views " + uri, ex);
        }
    }

    /**
     * Opens the gallery on the pictures the camera took.
     */
    public static void launchGallery(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Log.e(TAG, "No gallery activity", ex);
        }
    }

    // ---- views and windows ----

    /**
     * @return the size of the display the activity's window can use, without system decorations
     */
    public static Point getActivityDisplaySize(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * Dims the system bars while the camera is shown.
     */
    public static void enterLightsOutMode(Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    /**
     * Sets the repeat mode again on the tiled bitmap backgrounds of the given views; a bitmap
     * background that is reused may otherwise lose it.
     */
    public static void fixBackgroundTileRepeat(Activity activity, int... ids) {
        for (int id : ids) {
            View view = activity.findViewById(id);
            if (view == null) {
                continue;
            }
            Drawable background = view.getBackground();
            if (background instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) background.mutate();
                bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                view.setBackground(bitmapDrawable);
            }
        }
    }

    /**
     * @param x the x coordinate, in the view's window
     * @param y the y coordinate, in the view's window
     * @return true if the point lies inside the view
     */
    public static boolean pointInView(float x, float y, View v) {
        if (v == null) {
            return false;
        }
        int[] location = new int[2];
        v.getLocationInWindow(location);
        return x >= location[0] && x < (location[0] + v.getWidth())
                && y >= location[1] && y < (location[1] + v.getHeight());
    }

    public static void setViewsVisible(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    public static void setViewsGone(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the view with a fade in, unless it is already shown.
     */
    public static void fadeIn(View view) {
        if (view == null || view.getVisibility() == View.VISIBLE) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        Animation animation = new AlphaAnimation(0F, 1F);
        animation.setDuration(FADE_DURATION_MS);
        view.startAnimation(animation);
    }

    /**
     * Hides the view (GONE) with a fade out, unless it is already hidden.
     */
    public static void fadeOut(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        Animation animation = new AlphaAnimation(1F, 0F);
        animation.setDuration(FADE_DURATION_MS);
        view.startAnimation(animation);
        view.setVisibility(View.GONE);
    }
}
