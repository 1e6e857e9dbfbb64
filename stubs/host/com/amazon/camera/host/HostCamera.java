// Host stand-in for the camera device behind android.hardware.Camera (a Robolectric shadow that
// replaces Robolectric's own ShadowCamera, which lacks the 4-argument takePicture, bursts, frame
// data and the vendor parameters). Two cameras: 0 faces back (sensor orientation 90) and 1 faces
// front (270). Each open gives the camera's default parameters, kept as the flattened key=value
// string the driver holds; setParameters checks sizes and modes against the camera's "-values"
// lists and keeps the read-only capability keys. Callbacks run on the looper of the thread that
// opened the camera (the main looper if it had none), as on a device.
//
// What the camera sees is CameraInput (system property "camera.input": a folder of JPEG files).
// Turning the device (HostMotion) turns the cameras' views over the scene around it.
// The preview shows the current input picture; each picture a shot takes moves the camera on to
// the next one. While previewing, each frame period of the preview fps range brings a frame to the
// preview texture (its frame-available listener is told) and to the preview callback (NV21 data at
// the preview size). takePicture(shutter, raw, postview, jpeg) calls the shutter, then delivers
// "num-burst-per-shutter" pictures one frame period ("capture-burst-interval" periods) apart, the
// first "num-retro-burst-per-shutter" of them taken from before the shutter; with HDR on
// ("ae-bracket-hdr" = HDR or scene mode "hdr") it delivers the plain picture and then the HDR one.
// A shot stops the preview, except a video snapshot taken while the camera is unlocked for the
// recorder. stopPreview or release ends a burst. Each JPEG is the input picture cropped and scaled to
// "picture-size" (zoom and colour effect applied) with an EXIF block; picture format "yuv422sp"
// gives YUV 4:2:2 semi-planar data instead. Tests may set detected faces (setFaces), send a
// camera error (sendError) and turn the camera to another input picture (lookAt).
package com.amazon.camera.host;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(Camera.class)
public class HostCamera {
    private static final int COUNT = 2;
    private static final String[] FOCUS_MOVING_MODES = {
            Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE,
            Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO};
    /** Keys whose value must be one of the camera's "<key>-values". */
    private static final String[] CHECKED_KEYS = {"preview-size", "picture-size", "video-size",
            "preview-format", "picture-format", "preview-frame-rate", "focus-mode", "flash-mode",
            "scene-mode", "whitebalance", "effect", "antibanding", "zsl", "denoise",
            "redeye-reduction", "auto-exposure", "actuator-ois", "ae-bracket-hdr", "video-hdr",
            "face-detection"};

    private static final Map<Integer, Camera> sOpen = new HashMap<>();
    /** Position in the input pictures that each camera is looking at. */
    private static final int[] sScene = new int[COUNT];
    private static Camera.Face[] sFaces = new Camera.Face[0];

    @RealObject
    private Camera mCamera;

    private int mId = -1;
    private Handler mHandler;
    private Map<String, String> mCapabilities;
    private Camera.Parameters mParameters;
    private boolean mReleased;
    private boolean mLocked = true;
    private boolean mPreviewing;
    private boolean mCapturing;
    private boolean mFaceDetecting;
    private Object mPreviewTarget;
    private Camera.PreviewCallback mPreviewCallback;
    private boolean mOneShot;
    private boolean mWithBuffer;
    private final ArrayDeque<byte[]> mBuffers = new ArrayDeque<>();
    private Camera.AutoFocusMoveCallback mFocusMoveCallback;
    private Camera.FaceDetectionListener mFaceListener;
    private Camera.OnZoomChangeListener mZoomListener;
    private Camera.ErrorCallback mErrorCallback;
    private Bitmap mLastFrame;
    private byte[] mLastNv21;

    private final Object mPreviewToken = new Object();
    private final Object mCaptureToken = new Object();
    private final Object mFocusToken = new Object();
    /** The lens's moves in a continuous focus mode: a cancelled auto focus does not end them. */
    private final Object mMoveToken = new Object();

    /** Back to no camera open and the first input picture (Host.install, before each run). */
    static void reset() {
        synchronized (HostCamera.class) {
            sOpen.clear();
            Arrays.fill(sScene, 0);
            sFaces = new Camera.Face[0];
        }
        CameraInput.reset();
    }

    /** The open camera with this id, or null. */
    public static synchronized Camera opened(int cameraId) {
        return sOpen.get(cameraId);
    }

    /** Whether the camera with this id is open and previewing onto a texture or surface. */
    public static boolean isPreviewing(int cameraId) {
        Camera camera = opened(cameraId);
        if (camera == null) {
            return false;
        }
        HostCamera host = Shadow.extract(camera);
        return host.mPreviewing && host.mPreviewTarget != null;
    }

    /** Turns the camera to this input picture (as the user sweeps it over a scene). */
    public static synchronized void lookAt(int cameraId, int picture) {
        sScene[cameraId] = picture;
    }

    /** Faces that the open cameras report while face detection runs (none by default). */
    public static synchronized void setFaces(Camera.Face... faces) {
        sFaces = faces.clone();
    }

    /** Reports a device error (e.g. Camera.CAMERA_ERROR_SERVER_DIED) to an open camera's callback. */
    public static void sendError(int cameraId, final int error) {
        final Camera camera;
        synchronized (HostCamera.class) {
            camera = sOpen.get(cameraId);
        }
        if (camera == null) {
            return;
        }
        final HostCamera host = Shadow.extract(camera);
        host.mHandler.post(new Runnable() {
            @Override
            public void run() {
                Camera.ErrorCallback callback = host.mErrorCallback;
                if (callback != null) {
                    callback.onError(error, camera);
                }
            }
        });
    }

    @Implementation
    protected static int getNumberOfCameras() {
        return COUNT;
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo info) {
        if (cameraId < 0 || cameraId >= COUNT) {
            throw new RuntimeException("Unknown camera ID");
        }
        info.facing = cameraId == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK
                : Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = cameraId == 0 ? 90 : 270;
        info.canDisableShutterSound = true;
    }

    @Implementation
    protected static Camera open() {
        return open(0);
    }

    @Implementation
    protected static Camera open(int cameraId) {
        if (cameraId < 0 || cameraId >= COUNT) {
            throw new RuntimeException("Unknown camera ID");
        }
        synchronized (HostCamera.class) {
            if (sOpen.containsKey(cameraId)) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            Camera camera = ReflectionHelpers.callConstructor(Camera.class);
            HostCamera host = Shadow.extract(camera);
            host.mId = cameraId;
            Looper looper = Looper.myLooper();
            host.mHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
            host.mCapabilities = capabilities(cameraId);
            host.mParameters = Camera.getEmptyParameters();
            host.mParameters.unflatten(flatten(settings(cameraId)) + flatten(host.mCapabilities));
            sOpen.put(cameraId, camera);
            return camera;
        }
    }

    private static String flatten(Map<String, String> map) {
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : map.entrySet()) {
            s.append(e.getKey()).append('=').append(e.getValue()).append(';');
        }
        return s.toString();
    }

    /** The settings a camera starts with at each open. */
    private static Map<String, String> settings(int id) {
        boolean back = id == 0;
        Map<String, String> m = new java.util.LinkedHashMap<>();
        m.put("preview-size", "640x480");
        m.put("preview-format", "yuv420sp");
        m.put("preview-frame-rate", "30");
        m.put("preview-fps-range", "7500,30000");
        m.put("picture-size", back ? "2048x1536" : "1280x960");
        m.put("picture-format", "jpeg");
        m.put("jpeg-quality", "95");
        m.put("jpeg-thumbnail-width", "512");
        m.put("jpeg-thumbnail-height", "384");
        m.put("jpeg-thumbnail-quality", "90");
        m.put("rotation", "0");
        m.put("whitebalance", "auto");
        m.put("effect", "none");
        m.put("antibanding", "auto");
        m.put("scene-mode", "auto");
        if (back) {
            m.put("flash-mode", "off");
        }
        m.put("focus-mode", back ? "auto" : "fixed");
        m.put("exposure-compensation", "0");
        m.put("auto-exposure-lock", "false");
        m.put("auto-whitebalance-lock", "false");
        m.put("zoom", "0");
        m.put("video-size", back ? "1920x1080" : "1280x720");
        m.put("recording-hint", "false");
        m.put("video-stabilization", "false");
        m.put("zsl", "off");
        m.put("camera-mode", "3");
        m.put("denoise", "denoise-off");
        m.put("redeye-reduction", "disable");
        m.put("auto-exposure", "frame-average");
        m.put("actuator-ois", "disable");
        m.put("ae-bracket-hdr", "Off");
        m.put("video-hdr", "off");
        m.put("video-hfr", "off");
        m.put("face-detection", "off");
        m.put("num-burst-per-shutter", "1");
        m.put("num-retro-burst-per-shutter", "0");
        m.put("capture-burst-retroactive", "0");
        m.put("capture-burst-interval", "1");
        m.put("capture-burst-queue-depth", "0");
        return m;
    }

    /** What a camera supports; setParameters keeps these as they are. */
    private static Map<String, String> capabilities(int id) {
        boolean back = id == 0;
        Map<String, String> m = new java.util.LinkedHashMap<>();
        String videoSizes = (back ? "1920x1080," : "") + "1280x720,720x480,640x480,352x288,"
                + "320x240,176x144";
        m.put("preview-size-values", videoSizes + ",1440x1080,1280x960,960x720,960x960,800x600,800x480");
        m.put("preview-format-values", "yuv420sp,yuv420p");
        m.put("preview-frame-rate-values", "15,24,30");
        m.put("preview-fps-range-values", "(7500,30000),(15000,15000),(24000,24000),(30000,30000)");
        m.put("picture-size-values", back ? "2048x1536,1920x1080,1600x1200,1536x1536,1280x960,1280x720,640x480"
                : "1280x960,1280x720,960x960,640x480");
        m.put("picture-format-values", "jpeg,yuv422sp");
        m.put("jpeg-thumbnail-size-values", "512x384,512x288,320x240,0x0");
        m.put("whitebalance-values", "auto,incandescent,fluorescent,daylight,cloudy-daylight");
        m.put("effect-values", "none,mono,negative,sepia");
        m.put("antibanding-values", "off,50hz,60hz,auto");
        m.put("scene-mode-values", "auto,asd,hdr,action,portrait,landscape,night,sunset,party,sports");
        if (back) {
            m.put("flash-mode-values", "off,auto,on,torch");
        }
        m.put("focus-mode-values", back ? "auto,infinity,macro,continuous-video,continuous-picture"
                : "fixed");
        m.put("focal-length", back ? "3.5" : "1.9");
        m.put("horizontal-view-angle", back ? "60.0" : "70.0");
        m.put("vertical-view-angle", back ? "46.0" : "54.0");
        m.put("max-exposure-compensation", "12");
        m.put("min-exposure-compensation", "-12");
        m.put("exposure-compensation-step", "0.166667");
        m.put("auto-exposure-lock-supported", "true");
        m.put("auto-whitebalance-lock-supported", "true");
        StringBuilder ratios = new StringBuilder("100");
        for (int i = 1; i <= 30; i++) {
            ratios.append(',').append(100 + 10 * i);
        }
        m.put("zoom-supported", "true");
        m.put("max-zoom", "30");
        m.put("zoom-ratios", ratios.toString());
        m.put("smooth-zoom-supported", "true");
        m.put("focus-distances", back ? "0.10,1.20,Infinity" : "0.50,0.50,Infinity");
        m.put("max-num-focus-areas", back ? "1" : "0");
        m.put("max-num-metering-areas", "1");
        m.put("max-num-detected-faces-hw", "5");
        m.put("max-num-detected-faces-sw", "0");
        m.put("video-size-values", videoSizes);
        m.put("preferred-preview-size-for-video", back ? "1920x1080" : "1280x720");
        m.put("video-snapshot-supported", "true");
        m.put("video-stabilization-supported", back ? "true" : "false");
        m.put("zsl-values", "off,on");
        m.put("denoise-values", "denoise-off,denoise-on");
        m.put("redeye-reduction-values", "enable,disable");
        m.put("auto-exposure-values", "frame-average,center-weighted,spot-metering");
        m.put("actuator-ois-values", "enable,disable");
        m.put("ae-bracket-hdr-values", "Off,HDR,AE-Bracket");
        m.put("video-hdr-values", "off,on");
        m.put("video-hfr-values", "off");
        m.put("face-detection-values", "off,on");
        m.put("power-mode-supported", "false");
        return m;
    }

    @Implementation
    protected String native_getParameters() {
        synchronized (this) {
            return mParameters.flatten();
        }
    }

    @Implementation
    protected void native_setParameters(String flattened) {
        Camera.Parameters p = Camera.getEmptyParameters();
        p.unflatten(flattened);
        synchronized (this) {
            checkOpen();
            for (Map.Entry<String, String> e : mCapabilities.entrySet()) {
                p.set(e.getKey(), e.getValue());
            }
            if (!valid(p)) {
                throw new RuntimeException("setParameters failed");
            }
            mParameters = p;
        }
    }

    private boolean valid(Camera.Parameters p) {
        for (String key : CHECKED_KEYS) {
            String value = p.get(key);
            String supported = p.get(key + "-values");
            if (value != null && supported != null
                    && !Arrays.asList(supported.split(",")).contains(value)) {
                return false;
            }
        }
        String thumb = p.get("jpeg-thumbnail-width") + "x" + p.get("jpeg-thumbnail-height");
        if (!Arrays.asList(p.get("jpeg-thumbnail-size-values").split(",")).contains(thumb)) {
            return false;
        }
        String range = p.get("preview-fps-range");
        if (range != null && !p.get("preview-fps-range-values").contains("(" + range + ")")) {
            return false;
        }
        int zoom = p.getZoom();
        int exposure = p.getExposureCompensation();
        int quality = p.getJpegQuality();
        return zoom >= 0 && zoom <= p.getMaxZoom()
                && exposure >= p.getMinExposureCompensation()
                && exposure <= p.getMaxExposureCompensation()
                && quality >= 1 && quality <= 100;
    }

    private void checkOpen() {
        if (mReleased || mId < 0) {
            throw new RuntimeException("Camera is being used after Camera.release() was called");
        }
    }

    @Implementation
    protected void release() {
        synchronized (this) {
            if (mReleased || mId < 0) {
                return;
            }
            mReleased = true;
            mPreviewing = false;
            mCapturing = false;
            mHandler.removeCallbacksAndMessages(null);
        }
        synchronized (HostCamera.class) {
            if (sOpen.get(mId) == mCamera) {
                sOpen.remove(mId);
            }
        }
    }

    @Implementation
    protected synchronized void unlock() {
        checkOpen();
        mLocked = false;
    }

    @Implementation
    protected synchronized void lock() {
        checkOpen();
        mLocked = true;
    }

    @Implementation
    protected synchronized void reconnect() {
        // Here this only marks the camera as held again. On a device, reconnect reconnects to the
        // camera service after another process has used the camera, and it throws an IOException
        // when it cannot.
        checkOpen();
        mLocked = true;
    }

    /** Whether the app holds the camera (false between unlock and lock, while a recorder uses it). */
    synchronized boolean isLocked() {
        return mLocked;
    }

    @Implementation
    protected synchronized void setPreviewDisplay(SurfaceHolder holder) {
        checkOpen();
        mPreviewTarget = holder;
    }

    @Implementation
    protected synchronized void setPreviewTexture(SurfaceTexture texture) {
        checkOpen();
        mPreviewTarget = texture;
    }

    @Implementation
    protected synchronized void setDisplayOrientation(int degrees) {
        checkOpen();
        // The degrees are checked but not kept, and frames here never turn with them; on a device
        // they rotate the preview display.
        if (degrees % 90 != 0 || degrees < 0 || degrees >= 360) {
            throw new RuntimeException("set display orientation failed");
        }
    }

    @Implementation
    protected boolean enableShutterSound(boolean enabled) {
        // The argument is ignored and no sound is ever played here. On a device, this turns the
        // shutter sound on or off and returns false when the device does not allow it to be
        // disabled.
        return true;
    }

    @Implementation
    protected synchronized void startPreview() {
        checkOpen();
        if (mPreviewing) {
            return;
        }
        // Frames, preview callbacks and face reports start here even when no texture or surface
        // has been set. On a device, the preview does not actually start until one is supplied
        // with setPreviewDisplay or setPreviewTexture.
        mPreviewing = true;
        mHandler.post(previewTick());
        if (mFocusMoveCallback != null) {
            notifyFocusMoving();
        }
    }

    @Implementation
    protected void stopPreview() {
        synchronized (this) {
            if (mReleased) {
                return;
            }
            mPreviewing = false;
            mCapturing = false;
            mFaceDetecting = false;
            mFocusMoveCallback = null;
            mHandler.removeCallbacksAndMessages(mPreviewToken);
            mHandler.removeCallbacksAndMessages(mCaptureToken);
            mHandler.removeCallbacksAndMessages(mFocusToken);
            mHandler.removeCallbacksAndMessages(mMoveToken);
        }
    }

    @Implementation
    protected synchronized boolean previewEnabled() {
        return mPreviewing;
    }

    @Implementation
    protected synchronized void setPreviewCallback(Camera.PreviewCallback callback) {
        mPreviewCallback = callback;
        mOneShot = false;
        mWithBuffer = false;
    }

    @Implementation
    protected synchronized void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
        mPreviewCallback = callback;
        mOneShot = true;
        mWithBuffer = false;
    }

    @Implementation
    protected synchronized void setPreviewCallbackWithBuffer(Camera.PreviewCallback callback) {
        mPreviewCallback = callback;
        mOneShot = false;
        mWithBuffer = true;
    }

    @Implementation
    protected synchronized void addCallbackBuffer(byte[] buffer) {
        if (buffer != null) {
            mBuffers.add(buffer);
        }
    }

    private int framePeriodMs() {
        int[] range = new int[2];
        mParameters.getPreviewFpsRange(range);
        return 1000 * 1000 / Math.max(1000, range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
    }

    /** What the camera shows now, framed at this size (also what a video recorder records). */
    synchronized Bitmap currentFrame(int width, int height) {
        float[] turned = HostMotion.view();
        int facing = mId == 0 ? 1 : -1;
        return CameraInput.view(sScene[mId], width, height, zoomRatio(mParameters),
                mParameters.get("effect"),
                Math.round(facing * turned[0] * width / mParameters.getHorizontalViewAngle()),
                Math.round(-turned[1] * height / mParameters.getVerticalViewAngle()));
    }

    private static int zoomRatio(Camera.Parameters p) {
        List<Integer> ratios = p.getZoomRatios();
        return ratios == null ? 100 : ratios.get(Math.min(p.getZoom(), ratios.size() - 1));
    }

    private Runnable previewTick() {
        return new Runnable() {
            @Override
            public void run() {
                Camera.PreviewCallback callback;
                byte[] data = null;
                Camera.FaceDetectionListener faceListener;
                Object target;
                synchronized (HostCamera.this) {
                    if (!mPreviewing) {
                        return;
                    }
                    target = mPreviewTarget;
                    callback = mPreviewCallback;
                    if (callback != null) {
                        Camera.Size size = mParameters.getPreviewSize();
                        Bitmap frame = currentFrame(size.width, size.height);
                        if (frame != mLastFrame) {
                            mLastFrame = frame;
                            mLastNv21 = CameraInput.nv21(frame);
                        }
                        if (!mWithBuffer) {
                            data = mLastNv21.clone();
                        } else if (!mBuffers.isEmpty()) {
                            data = mBuffers.poll();
                            if (data.length < mLastNv21.length) {
                                data = null;
                            } else {
                                System.arraycopy(mLastNv21, 0, data, 0, mLastNv21.length);
                            }
                        }
                        if (mOneShot && data != null) {
                            mPreviewCallback = null;
                        }
                    }
                    faceListener = mFaceDetecting ? mFaceListener : null;
                    mHandler.postDelayed(this, mPreviewToken, framePeriodMs());
                }
                if (target instanceof SurfaceTexture) {
                    // The frame reaches the preview texture, which tells its frame listener.
                    ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                            ClassParameter.from(WeakReference.class,
                                    new WeakReference<>((SurfaceTexture) target)));
                }
                if (callback != null && data != null) {
                    callback.onPreviewFrame(data, mCamera);
                }
                if (faceListener != null) {
                    Camera.Face[] faces;
                    synchronized (HostCamera.class) {
                        faces = sFaces.clone();
                    }
                    faceListener.onFaceDetection(faces, mCamera);
                }
            }
        };
    }

    @Implementation
    protected synchronized void autoFocus(final Camera.AutoFocusCallback callback) {
        checkOpen();
        String mode = mParameters.getFocusMode();
        boolean scans = Camera.Parameters.FOCUS_MODE_AUTO.equals(mode)
                || Camera.Parameters.FOCUS_MODE_MACRO.equals(mode);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    // The result is always a success here; on a device, onAutoFocus can report
                    // false when the focus attempt fails.
                    callback.onAutoFocus(true, mCamera);
                }
            }
        }, mFocusToken, scans ? 3L * framePeriodMs() : 0L);
    }

    @Implementation
    protected synchronized void cancelAutoFocus() {
        mHandler.removeCallbacksAndMessages(mFocusToken);
    }

    @Implementation
    protected synchronized void setAutoFocusMoveCallback(Camera.AutoFocusMoveCallback callback) {
        mFocusMoveCallback = callback;
        if (callback != null && mPreviewing) {
            notifyFocusMoving();
        }
    }

    /** In a continuous focus mode the lens moves when the preview (re)starts, then settles. */
    private void notifyFocusMoving() {
        if (!Arrays.asList(FOCUS_MOVING_MODES).contains(mParameters.getFocusMode())) {
            return;
        }
        for (final boolean start : new boolean[] {true, false}) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Camera.AutoFocusMoveCallback callback = mFocusMoveCallback;
                    if (callback != null) {
                        callback.onAutoFocusMoving(start, mCamera);
                    }
                }
            }, mMoveToken, start ? 0L : 3L * framePeriodMs());
        }
    }

    @Implementation
    protected synchronized void setFaceDetectionListener(Camera.FaceDetectionListener listener) {
        mFaceListener = listener;
    }

    @Implementation
    protected synchronized void startFaceDetection() {
        checkOpen();
        if (mFaceDetecting) {
            throw new RuntimeException("Face detection is already running");
        }
        if (mParameters.getMaxNumDetectedFaces() <= 0) {
            throw new IllegalArgumentException("invalid face detection type=0");
        }
        mFaceDetecting = true;
    }

    @Implementation
    protected synchronized void stopFaceDetection() {
        mFaceDetecting = false;
    }

    @Implementation
    protected synchronized void setZoomChangeListener(Camera.OnZoomChangeListener listener) {
        mZoomListener = listener;
    }

    @Implementation
    protected synchronized void startSmoothZoom(final int value) {
        checkOpen();
        if (value < 0 || value > mParameters.getMaxZoom()) {
            throw new IllegalArgumentException("zoom value is invalid");
        }
        // The zoom jumps to the target at once, and the listener gets a single call with stopped
        // true. On a device, a smooth zoom steps toward the target, and the listener hears each
        // step with stopped false until the last one.
        mParameters.setZoom(value);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Camera.OnZoomChangeListener listener = mZoomListener;
                if (listener != null) {
                    listener.onZoomChange(value, true, mCamera);
                }
            }
        });
    }

    @Implementation
    protected void stopSmoothZoom() {
    }

    @Implementation
    protected synchronized void setErrorCallback(Camera.ErrorCallback callback) {
        mErrorCallback = callback;
    }

    /**
     * The postview callback is never called here; on a device, it receives a scaled, fully
     * processed image where the hardware supports one.
     */
    @Implementation
    protected void takePicture(final Camera.ShutterCallback shutter,
            final Camera.PictureCallback raw, Camera.PictureCallback postview,
            final Camera.PictureCallback jpeg) {
        synchronized (this) {
            checkOpen();
            if (!mPreviewing || mCapturing) {
                throw new RuntimeException("takePicture failed");
            }
            mCapturing = true;
            if (mLocked) {
                // A video snapshot (camera unlocked for the recorder) leaves the preview running.
                mPreviewing = false;
                mFaceDetecting = false;
                mHandler.removeCallbacksAndMessages(mPreviewToken);
            }

            final Camera.Parameters p = Camera.getEmptyParameters();
            p.unflatten(mParameters.flatten());
            final boolean hdr = "HDR".equals(p.get("ae-bracket-hdr"))
                    || "hdr".equals(p.getSceneMode());
            final int count = hdr ? 2 : Math.max(1, intParameter(p, "num-burst-per-shutter", 1));
            final int retro = hdr ? 0 : Math.min(count - 1,
                    Math.max(0, intParameter(p, "num-retro-burst-per-shutter", 0)));
            final long interval = (long) framePeriodMs()
                    * Math.max(1, intParameter(p, "capture-burst-interval", 1));
            final int first = sScene[mId] - retro;

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (shutter != null) {
                        shutter.onShutter();
                    }
                    if (raw != null) {
                        raw.onPictureTaken(null, mCamera);
                    }
                }
            }, mCaptureToken, 0L);
            mHandler.postDelayed(new Runnable() {
                private int mFrame;

                @Override
                public void run() {
                    int picture = hdr ? first : first + mFrame;
                    byte[] data = picture(p, picture, hdr && mFrame == 1);
                    synchronized (HostCamera.this) {
                        if (!mCapturing) {
                            return;
                        }
                        sScene[mId] = Math.max(sScene[mId], picture + 1);
                        if (++mFrame < count) {
                            mHandler.postDelayed(this, mCaptureToken, interval);
                        } else {
                            mCapturing = false;
                        }
                    }
                    if (jpeg != null) {
                        jpeg.onPictureTaken(data, mCamera);
                    }
                }
            }, mCaptureToken, 0L);
        }
    }

    private static int intParameter(Camera.Parameters p, String key, int otherwise) {
        try {
            return Integer.parseInt(p.get(key));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** One picture as the camera delivers it, following the parameters in force at the shot. */
    private static byte[] picture(Camera.Parameters p, int index, boolean hdrMerged) {
        Camera.Size size = p.getPictureSize();
        Bitmap frame = CameraInput.frame(index, size.width, size.height, zoomRatio(p),
                p.get("effect"));
        if (hdrMerged) {
            frame = CameraInput.toneMapped(frame);
        }
        if (!"jpeg".equals(p.get("picture-format"))) {
            return CameraInput.yuv422sp(frame);
        }
        String flashMode = p.getFlashMode();
        boolean flash = Camera.Parameters.FLASH_MODE_ON.equals(flashMode)
                || Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)
                || (Camera.Parameters.FLASH_MODE_AUTO.equals(flashMode)
                        && CameraInput.meanLuma(frame) < 60);
        return CameraInput.cameraJpeg(frame, p.getJpegQuality(), intParameter(p, "rotation", 0),
                flash, p.getJpegThumbnailSize().width, p.getJpegThumbnailSize().height,
                p.getJpegThumbnailQuality());
    }
}
