/*
 * Funnels calls on an android.hardware.Camera through one background HandlerThread, so hardware
 * calls run one at a time in the order they were queued. A process-wide singleton opens the camera
 * through a service-registry opener and hands out a CameraProxy whose methods post work to
 * CameraHandler. Synchronous methods close a shared condition variable, post, and block until the
 * handler opens it or rethrows an error; asynchronous ones return right after posting. A second
 * thread arms a 3500 ms watchdog around each handled message, and each hardware call is bracketed
 * by begin and end trace events. When a synchronous message throws, the handler releases the
 * camera and nulls it, so each later handleMessage call returns at once until cameraOpen runs
 * again.
 */
package com.amazon.camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;

import com.amazon.camera.config.CameraServiceRegistryKeys;
import com.amazon.camera.metrics.ITraceLogger;
import com.amazon.camera.utils.RethrowingConditionVariable;
import com.ixtator.identifies.ServiceRegistry;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * This class implement an interface to a runtime-configurable camera.
 * Inasmuch as possible, it implements the camera api you'd expect from
 * android.hardware.camera.  It handles the case where an underlying
 * implementation does not: for instance, setPreviewTextureAsync().
 * All function calls are serialized
 */
public class CameraManager {
    /*
     * Underlying Camera state
     */

    private static final String TAG = "CameraManager";

    /**
     * Written by cameraOpen on the caller's thread and set to null on the handler thread when the
     * camera is released or a synchronous message fails; handleMessage treats null as nothing to
     * do.
     */
    private android.hardware.Camera mCamera;

    /**
     * The proxy last returned by cameraOpen; cleared together with mCamera on release or failure.
     */
    private CameraProxy mCameraProxy;

    /**
     * Replaced on each getParameters call and counted down by the GET_PARAMETERS case; it is a
     * single shared field, which is why getParameters is synchronized.
     */
    private CountDownLatch mGetParametersCountDownLatch;

    /**
     * Signals the completion of a synchronous call on the camera thread.
     * Errors raised there are rethrown to the blocked caller.
     */
    private RethrowingConditionVariable mSig =
        new RethrowingConditionVariable();
    /**
     * Used only by the SET_CAMERA_METADATA_CALLBACK case, which passes it the callback together
     * with the current camera on the handler thread.
     */
    private final EnhancedCamera mEnhancedCamera = new EnhancedCamera();

    /**
     * Each method becomes one message or runnable on mCameraHandler. The synchronous ones follow
     * the same three steps: close mSig, post, then block. Closing after posting could let the
     * handler open mSig before it is closed, and the caller would then wait for a signal that has
     * already been sent.
     */
    public class CameraProxy implements ICameraProxy {

        private CameraProxy() {
            // Only cameraOpen constructs a proxy, and it does so only after the opener returned a
            // non-null camera.
            Util.Assert(mCamera != null);
        }

        @Override
        public android.hardware.Camera getCamera() {
            // Returns the raw camera without going through the handler, so calls made on it are
            // not ordered with the queued ones.
            return mCamera;
        }

        @Override
        public void release() {
            mSig.close();
            // After RELEASE is handled, mCamera is null, so every later proxy call reaches the
            // early return in handleMessage.
            mCameraHandler.sendEmptyMessage(RELEASE);
            mSig.block();
        }

        @Override
        public void reconnect() throws IOException {
            mSig.close();
            // An IOException from reconnect is wrapped in a plain RuntimeException on the handler
            // thread, so it takes the release-and-rethrow path and the camera is released.
            mCameraHandler.sendEmptyMessage(RECONNECT);
            mSig.block();
        }

        // Does not deadlock, only if called from outside of
        // camera system.
        @Override
        public void unlock() {
            mSig.close();
            mCameraHandler.sendEmptyMessage(UNLOCK);
            mSig.block();
        }

        // Does not deadlock, only if called from outside of
        // camera system.
        @Override
        public void lock() {
            mSig.close();
            mCameraHandler.sendEmptyMessage(LOCK);
            mSig.block();
        }

        @Override
        public void setPreviewTextureAsync(final SurfaceTexture st) {
            // Does not block: the handler returns without opening mSig for this message, and an
            // IOException is raised on the handler thread instead of reaching the caller.
            mCameraHandler.obtainMessage(SET_PREVIEW_TEXTURE_ASYNC, st)
                          .sendToTarget();
        }
        @Override
        public void setPreviewDisplay(SurfaceHolder sh) {
            // Same asynchronous pattern as setPreviewTextureAsync, carrying a SurfaceHolder in
            // msg.obj.
            mCameraHandler.obtainMessage(SET_PREVIEW_DISPLAY_ASYNC, sh)
                          .sendToTarget();
        }
        @Override
        public void startPreview() {
            mSig.close();
            mCameraHandler.sendEmptyMessage(START_PREVIEW);
            mSig.block();
        }
        @Override
        public void startPreviewAsync() {
            // Handled by a separate case that returns before mSig.open(), unlike START_PREVIEW.
            mCameraHandler.sendEmptyMessage(START_PREVIEW_ASYNC);
        }
        @Override
        public void stopPreviewAsync() {
            // Uses its own message so the handler does not open mSig for it.
            mCameraHandler.sendEmptyMessage(STOP_PREVIEW_ASYNC);
        }
        @Override
        public void stopPreview() {
            mSig.close();
            mCameraHandler.sendEmptyMessage(STOP_PREVIEW);
            mSig.block();
        }
        @Override
        public void setPreviewCallback(Camera.PreviewCallback cb) {
            mSig.close();
            // The callback travels in msg.obj and is cast back to Camera.PreviewCallback by the
            // handler.
            mCameraHandler.obtainMessage(SET_CAMERA_PREVIEW_CALLBACK, cb)
                          .sendToTarget();
            mSig.block();
        }
        @Override
        public void setPreviewCallbackWithBuffer(Camera.PreviewCallback cb) {
            mSig.close();
            mCameraHandler.obtainMessage(SET_PREVIEW_CALLBACK_WITH_BUFFER, cb)
                          .sendToTarget();
            mSig.block();
        }

        @Override
        public void addCallbackBuffer(byte[] callbackBuffer) {
            mSig.close();
            // msg.obj holds a reference, so the camera receives the same array object the caller
            // supplied.
            mCameraHandler.obtainMessage(ADD_CALLBACK_BUFFER, callbackBuffer)
                          .sendToTarget();
            mSig.block();
        }
        @Override
        public void autoFocus(final Camera.AutoFocusCallback cb) {
            mSig.close();
            // Blocks only until autoFocus has been issued on the handler thread; the focus result
            // arrives later through the callback.
            mCameraHandler.obtainMessage(AUTO_FOCUS, cb)
                          .sendToTarget();
            mSig.block();
        }
        @Override
        public void cancelAutoFocus() {
            mSig.close();
            mCameraHandler.sendEmptyMessage(CANCEL_AUTO_FOCUS);
            mSig.block();
        }
        @Override
        public void setAutoFocusMoveCallback(Camera.AutoFocusMoveCallback cb) {
            mSig.close();
            mCameraHandler.obtainMessage(
                    SET_AUTO_FOCUS_MOVE_CALLBACK,
                    cb
            ).sendToTarget();
            mSig.block();
        }

        @Override
        public void setMetaDataCallback(EnhancedCamera.MetadataCallback cb) {
            mSig.close();
            mCameraHandler.obtainMessage(
                    SET_CAMERA_METADATA_CALLBACK,
                    cb
            ).sendToTarget();
            mSig.block();
        }
        @Override
        public void takePicture(
                final Camera.ShutterCallback shutter,
                final Camera.PictureCallback raw,
                final Camera.PictureCallback postview,
                final Camera.PictureCallback jpeg) {
            mSig.close();
            // TODO: This is a little bit awkward.
            // TODO: This is a bottleneck.  We should probably fire
            // this case off in a separate thread.
            mCameraHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        hwlog.begin("HwTakePicture");
                        Log.i(TAG, "Executing android.hardware.Camera.takePicture");
                        mCamera.takePicture(shutter, raw, postview, jpeg);
                        } catch (RuntimeException e) {
                            mSig.rethrow(e);
                            return;
                        } finally {
                           hwlog.end("HwTakePicture");
                        }
                    // Reached only when takePicture returned normally.
                    mSig.open();
                }
            });
            mSig.block();
        }
        @Override
        public void setDisplayOrientation(int degrees) {
            mSig.close();
            // Degrees travel in arg1, so no boxing is needed; arg2 is not read.
            mCameraHandler.obtainMessage(SET_DISPLAY_ORIENTATION, degrees, 0)
                          .sendToTarget();
            mSig.block();
        }
        @Override
        public void setZoomChangeListener(
                Camera.OnZoomChangeListener listener) {
            mSig.close();
            mCameraHandler.obtainMessage(SET_ZOOM_CHANGE_LISTENER, listener)
                          .sendToTarget();
            mSig.block();
        }
        @Override
        public void setFaceDetectionListener(
                Camera.FaceDetectionListener listener) {
            mSig.close();
            mCameraHandler.obtainMessage(SET_FACE_DETECTION_LISTENER, listener)
                          .sendToTarget();
            mSig.block();
        }
        @Override
        public void startFaceDetection() {
            mSig.close();
            mCameraHandler.sendEmptyMessage(START_FACE_DETECTION);
            mSig.block();
        }
        @Override
        public void stopFaceDetection() {
            mSig.close();
            mCameraHandler.sendEmptyMessage(STOP_FACE_DETECTION);
            mSig.block();
        }
        @Override
        public void setErrorCallback(Camera.ErrorCallback cb) {
            mSig.close();
            mCameraHandler.obtainMessage(SET_ERROR_CALLBACK, cb)
                          .sendToTarget();
            mSig.block();
        }
        @Override
        public void setParameters(Camera.Parameters params) {
            mSig.close();
            // The synchronous case goes through the generic catch, so parameters the camera
            // rejects release it before the error reaches the caller.
            mCameraHandler.obtainMessage(SET_PARAMETERS, params)
                          .sendToTarget();
            mSig.block();
        }
        @Override
        public void setParametersAsync(Camera.Parameters params) {
            // Drops any SET_PARAMETERS_ASYNC still waiting in the queue so only the newest
            // Parameters are applied: three quick calls before the handler catches up end in one
            // setParameters with the third object.
            mCameraHandler.removeMessages(SET_PARAMETERS_ASYNC);
            mCameraHandler.obtainMessage(SET_PARAMETERS_ASYNC, params)
                          .sendToTarget();
        }

        /**
         * This will block until the Parameters are returned by the camera
         * thread or the hardware timeout elapses.
         */
        @Override
        public synchronized Camera.Parameters getParameters() {
            // Set before the message is sent so the handler's countDown always reaches this call's
            // latch.
            mGetParametersCountDownLatch = new CountDownLatch(1);
            ParameterHolder holder = new ParameterHolder();
            mCameraHandler.obtainMessage(GET_PARAMETERS, holder).sendToTarget();
            try {
               // Waits at most HARDWARE_TIMEOUT, 3500 ms. When the camera is null, handleMessage
               // returns before the switch and never counts down, so the caller waits the full
               // timeout and gets null.
               mGetParametersCountDownLatch.await(HARDWARE_TIMEOUT,
                                     TimeUnit.MILLISECONDS);
            } catch(InterruptedException e) {
               // Restores the interrupt flag; the method still returns whatever the holder has,
               // possibly null.
               Thread.currentThread().interrupt();
            }
            // Null if the handler has not filled the holder by the time the wait ends.
            return holder.getParameters();
        }

        @Override
        public void waitForIdle() {
            mSig.close();
            // WAIT_FOR_IDLE does no hardware work; since the queue is first-in first-out, mSig
            // opens only once every earlier message has been handled.
            mCameraHandler.sendEmptyMessage(WAIT_FOR_IDLE);
            mSig.block();
        }
        @Override
        public void waitForLatchAsync(CountDownLatch latch) {
            // The handler thread blocks on latch.await() with no time limit, so every message
            // posted after this one waits until the latch reaches zero.
            mCameraHandler.obtainMessage(WAIT_FOR_LATCH_ASYNC, latch)
                          .sendToTarget();
        }
    }

    /**
     * Carries the Parameters from the handler thread back to getParameters; after a successful
     * await, the countDown that follows setParameters makes the write visible to the caller.
     */
    private static class ParameterHolder {
        private android.hardware.Camera.Parameters mParameters;
        public void setParameters(android.hardware.Camera.Parameters p) {
            mParameters = p;
        }
        public android.hardware.Camera.Parameters getParameters() {
            return mParameters;
        }
    }

    /**
     * Below are the message types used by CameraHandler.
     */
    private static final int RELEASE = 1;
    /**
     * Message codes for CameraHandler; each value must stay distinct, and each is also a key of
     * HWCALL_MAP.
     */
    private static final int RECONNECT = 2;
    private static final int UNLOCK = 3;
    private static final int LOCK = 4;
    private static final int SET_PREVIEW_TEXTURE_ASYNC = 5;
    private static final int START_PREVIEW_ASYNC = 6;
    private static final int STOP_PREVIEW = 7;
    private static final int SET_PREVIEW_CALLBACK_WITH_BUFFER = 8;
    private static final int ADD_CALLBACK_BUFFER = 9;
    private static final int AUTO_FOCUS = 10;
    private static final int CANCEL_AUTO_FOCUS = 11;
    private static final int SET_AUTO_FOCUS_MOVE_CALLBACK = 12;
    private static final int SET_DISPLAY_ORIENTATION = 13;
    private static final int SET_ZOOM_CHANGE_LISTENER = 14;
    private static final int SET_FACE_DETECTION_LISTENER = 15;
    private static final int START_FACE_DETECTION = 16;
    private static final int STOP_FACE_DETECTION = 17;
    private static final int SET_ERROR_CALLBACK = 18;
    private static final int SET_PARAMETERS = 19;
    private static final int GET_PARAMETERS = 20;
    private static final int SET_PARAMETERS_ASYNC = 21;
    private static final int WAIT_FOR_IDLE = 22;
    private static final int START_PREVIEW = 23;
    private static final int STOP_PREVIEW_ASYNC = 24;
    private static final int SET_PREVIEW_DISPLAY_ASYNC = 25;
    private static final int SET_CAMERA_METADATA_CALLBACK = 26;
    private static final int SET_CAMERA_PREVIEW_CALLBACK = 27;
    private static final int WAIT_FOR_LATCH_ASYNC = 28;

    /**
     * Maps each message code to a name used in the handleMessage log line and in the watchdog
     * error, e.g. AUTO_FOCUS (10) gives "Hardware call timed out: AUTO_FOCUS".
     */
    private static final SparseArray<String> HWCALL_MAP = buildHwCallMap();

    private static SparseArray<String> buildHwCallMap() {
        // Keys are appended in ascending order, 1 to 28, so SparseArray.append adds each at the
        // end without a search; 26 is only the initial capacity and the array grows to hold all 28
        // entries.
        SparseArray<String> out= new SparseArray<String>(26);

        out.append(RELEASE, "RELEASE");
        out.append(RECONNECT, "RECONNECT");
        out.append(UNLOCK, "UNLOCK");
        out.append(LOCK, "LOCK");
        out.append(SET_PREVIEW_TEXTURE_ASYNC, "SET_PREVIEW_TEXTURE_ASYNC");
        out.append(START_PREVIEW_ASYNC, "START_PREVIEW_ASYNC");
        out.append(STOP_PREVIEW, "STOP_PREVIEW");
        out.append(SET_PREVIEW_CALLBACK_WITH_BUFFER,
                   "SET_PREVIEW_CALLBACK_WITH_BUFFER");
        out.append(ADD_CALLBACK_BUFFER, "ADD_CALLBACK_BUFFER");
        out.append(AUTO_FOCUS, "AUTO_FOCUS");
        out.append(CANCEL_AUTO_FOCUS, "CANCEL_AUTO_FOCUS");
        out.append(SET_AUTO_FOCUS_MOVE_CALLBACK,
                "SET_AUTO_FOCUS_MOVE_CALLBACK");
        out.append(SET_DISPLAY_ORIENTATION, "SET_DISPLAY_ORIENTATION");
        out.append(SET_ZOOM_CHANGE_LISTENER, "SET_ZOOM_CHANGE_LISTENER");
        out.append(
                SET_FACE_DETECTION_LISTENER,
                "SET_FACE_DETECTION_LISTENER"
        );
        out.append(START_FACE_DETECTION, "START_FACE_DETECTION");
        out.append(STOP_FACE_DETECTION, "STOP_FACE_DETECTION");
        out.append(SET_ERROR_CALLBACK, "SET_ERROR_CALLBACK");
        out.append(SET_PARAMETERS, "SET_PARAMETERS");
        out.append(GET_PARAMETERS, "GET_PARAMETERS");
        out.append(SET_PARAMETERS_ASYNC, "SET_PARAMETERS_ASYNC");
        out.append(WAIT_FOR_IDLE, "WAIT_FOR_IDLE");
        out.append(START_PREVIEW, "START_PREVIEW");
        out.append(STOP_PREVIEW_ASYNC, "STOP_PREVIEW_ASYNC");
        out.append(SET_PREVIEW_DISPLAY_ASYNC, "SET_PREVIEW_DISPLAY");

        out.append(SET_CAMERA_METADATA_CALLBACK,
                "SET_CAMERA_METADATA_CALLBACK");
        out.append(
                SET_CAMERA_PREVIEW_CALLBACK,
                "SET_CAMERA_PREVIEW_CALLBACK"
        );
        out.append(WAIT_FOR_LATCH_ASYNC, "WAIT_FOR_LATCH_ASYNC");

        return out;
    }

    // Enforces strict ordering on tasks to camera.  Synchronous functions
    // block until the handler signals completion; asynchronous functions
    // return control back to client after queuing a request.
    private Handler mCameraHandler;
    /**
     * Bound to its own thread so a timeout can fire while the camera thread is stuck inside a
     * hardware call.
     */
    private Handler mTimeoutHandler;

    /**
     * Adds no behavior; it only binds a Handler to the timeout thread's looper.
     */
    private static class TimeoutHandler extends Handler {
        TimeoutHandler(Looper looper) {
            super(looper);
        }
    }

    /**
     * Marks failures of asynchronous calls: handleMessage lets it leave without releasing the
     * camera or touching mSig, since no caller is blocked waiting on that message.
     */
    private static class ImmediateRuntimeException extends RuntimeException {
        private static final long serialVersionUID = 1832575335201227963L;

        public ImmediateRuntimeException(Throwable throwable) {
            super(throwable);
        }

        public ImmediateRuntimeException(String string, Throwable throwable) {
            super(string, throwable);
        }
    }

    /**
     * Runs on the camera thread and handles one message at a time, so each hardware call ends
     * before the next one starts.
     */
    private class CameraHandler extends Handler {
        CameraHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Before cameraOpen or after a release there is no camera; opening mSig keeps a
            // synchronous caller from blocking forever, and the call does nothing.
            if (mCamera == null) {
                mSig.open();
                return;
            }

            String call;
            final int ncall = msg.what;
            // Codes missing from the map are logged as "not found".
            call = HWCALL_MAP.get(ncall, "not found");

            Log.i(TAG, String.format("handleMessage = %d, call = %s", ncall, call));
            // Arms a watchdog on the timeout thread: unless cleared within 3500 ms, it hands the
            // waiting caller a RuntimeException such as "Hardware call timed out: LOCK" through
            // mSig. The finally below cancels it once the switch finishes.
            mTimeoutHandler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        mSig.rethrow(
                            new RuntimeException(
                                String.format(
                                    TIMEOUT_ERROR_MSG, 
                                    call
                                )
                            )
                        );
                    }
                }, 
                HARDWARE_TIMEOUT
            );

            try {
                switch (msg.what) {
                    case RELEASE:
                        hwlog.begin("HwRelease");
                        mCamera.release();
                        hwlog.end("HwRelease");
                        // Nulling both fields makes every later message take the early return
                        // until cameraOpen runs again.
                        mCamera = null;
                        mCameraProxy = null;
                        break;
                        
                    case RECONNECT:
                        try {
                            hwlog.begin("HwReconnect");
                            mCamera.reconnect();
                        } catch (IOException ex) {
                            // A plain RuntimeException rather than ImmediateRuntimeException, so
                            // it reaches the generic catch below and is passed to the caller.
                            throw new RuntimeException(ex);
                        } finally {
                            hwlog.end("HwReconnect");
                        }
                        break;

                    case UNLOCK:
                        hwlog.begin("HwUnlock");
                        mCamera.unlock();
                        hwlog.end("HwUnlock");
                        break;

                    case LOCK:
                        hwlog.begin("HwLock");
                        mCamera.lock();
                        hwlog.end("HwLock");
                        break;

                    case SET_PREVIEW_TEXTURE_ASYNC:
                        try {
                            hwlog.begin("HwSetPreviewTexture");
                            mCamera.setPreviewTexture((SurfaceTexture) msg.obj);
                        } catch (IOException e) {
                            throw new ImmediateRuntimeException(e);
                        } finally {
                            hwlog.end("HwSetPreviewTexture");
                        }
                        // Returns instead of breaking so mSig.open() at the end is skipped: the
                        // caller never closed mSig, and opening it here could release a
                        // synchronous caller whose own message is still queued behind this one.
                        return;
                        
                    case START_PREVIEW_ASYNC:
                        try {
                            hwlog.begin("HwStartPreview");
                            mCamera.startPreview();
                        } catch (RuntimeException e) {
                            throw new ImmediateRuntimeException(e);
                        } finally {
                            hwlog.end("HwStartPreview");
                        }
                        // Skips mSig.open() for the same reason; failures become
                        // ImmediateRuntimeException so the camera stays open.
                        return;

                    case STOP_PREVIEW:
                        hwlog.begin("HwStopPreview");
                        mCamera.stopPreview();
                        hwlog.end("HwStopPreview");
                        break;

                    case STOP_PREVIEW_ASYNC:
                        try {
                            hwlog.begin("HwStopPreview");
                            mCamera.stopPreview();
                        } catch (RuntimeException e) {
                            throw new ImmediateRuntimeException(e);
                        } finally {
                            hwlog.end("HwStopPreview");
                        }
                        return;

                    case SET_PREVIEW_CALLBACK_WITH_BUFFER:
                        hwlog.begin("HwSetPreviewCallbackWithBuffer");
                        mCamera.setPreviewCallbackWithBuffer((Camera.PreviewCallback) msg.obj);
                        hwlog.end("HwSetPreviewCallbackWithBuffer");
                        break;

                    case ADD_CALLBACK_BUFFER:
                        hwlog.begin("HwAddCallbackBuffer");
                        mCamera.addCallbackBuffer((byte[]) msg.obj);
                        hwlog.end("HwAddCallbackBuffer");
                        break;

                    case AUTO_FOCUS:
                        hwlog.begin("HwAutoFocus");
                        mCamera.autoFocus((Camera.AutoFocusCallback) msg.obj);
                        hwlog.end("HwAutoFocus");
                        break;
                         
                    case CANCEL_AUTO_FOCUS:
                        hwlog.begin("HwCancelAutoFocus");
                        mCamera.cancelAutoFocus();
                        hwlog.end("HwCancelAutoFocus");
                        break;

                    case SET_AUTO_FOCUS_MOVE_CALLBACK:
                        hwlog.begin("HwSetAfMoveCallback");
                        mCamera.setAutoFocusMoveCallback(
                            (Camera.AutoFocusMoveCallback) msg.obj
                        );
                        hwlog.end("HwSetAfMoveCallback");
                        break;

                    case SET_DISPLAY_ORIENTATION:
                        hwlog.begin("HwSetDisplayOrientation");
                        mCamera.setDisplayOrientation(msg.arg1);
                        hwlog.end("HwSetDisplayOrientation");
                        break;
                         
                    case SET_ZOOM_CHANGE_LISTENER:
                        hwlog.begin("HwSetZoomChangeListener");
                        mCamera.setZoomChangeListener(
                            (Camera.OnZoomChangeListener) msg.obj
                        );
                        hwlog.end("HwSetZoomChangeListener");
                        break;

                    case SET_FACE_DETECTION_LISTENER:
                        hwlog.begin("HwSetFaceDetectListener");
                        mCamera.setFaceDetectionListener(
                                (Camera.FaceDetectionListener) msg.obj
                        );
                        hwlog.end("HwSetFaceDetectListener");
                        break;

                    case START_FACE_DETECTION:
                        hwlog.begin("HwStartFaceDetection");
                        mCamera.startFaceDetection();
                        hwlog.end("HwStartFaceDetection");
                        break;

                    case STOP_FACE_DETECTION:
                        hwlog.begin("HwStopFaceDetection");
                        mCamera.stopFaceDetection();
                        hwlog.end("HwStopFaceDetection");
                        break;

                    case SET_ERROR_CALLBACK:
                        hwlog.begin("HwSetErrorCallback");
                        mCamera.setErrorCallback(
                            (Camera.ErrorCallback) msg.obj
                        );
                        hwlog.end("HwSetErrorCallback");
                        break;

                    case SET_PARAMETERS:
                        hwlog.begin("HwSetParameters");
                        mCamera.setParameters((Camera.Parameters) msg.obj);
                        hwlog.end("HwSetParameters");
                        break;

                    case GET_PARAMETERS:
                        hwlog.begin("HwGetParameters");
                        ParameterHolder holder = (ParameterHolder) msg.obj;
                        holder.setParameters(mCamera.getParameters());
                        hwlog.end("HwGetParameters");
                        // countDown comes after setParameters so the waiting getParameters finds a
                        // filled holder.
                        mGetParametersCountDownLatch.countDown();
                        break;

                    case SET_PARAMETERS_ASYNC:
                        Camera.Parameters params = (Camera.Parameters) msg.obj;

                        try {
                            hwlog.begin("HwSetParameters");
                            mCamera.setParameters(params);
                        } catch (RuntimeException e) {
                            String error;
                            // A null object gets its own message; otherwise params.flatten() puts
                            // the full parameter string into the error.
                            if (params == null)
                                error = "attempted SET_PARAMETERS_ASYNC" +
                                         " with null object";
                            else
                                error = "SET_PARAMETERS_ASYNC" + 
                                         " failed; parameters=\n" +
                                         params.flatten();

                            throw new ImmediateRuntimeException(error, e);
                        } finally {
                            hwlog.end("HwSetParameters");
                        }
                        return;

                   case WAIT_FOR_IDLE:
                       // No hardware call; falling through to mSig.open() is the whole effect.
                       break;

                   case START_PREVIEW:
                       hwlog.begin("HwStartPreview");
                       mCamera.startPreview();
                       hwlog.end("HwStartPreview");
                       break;

                   case SET_PREVIEW_DISPLAY_ASYNC:
                       try {
                           hwlog.begin("HwSetPreviewDisplay");
                           mCamera.setPreviewDisplay((SurfaceHolder) msg.obj);
                       } catch (IOException e) {
                            throw new ImmediateRuntimeException(e);
                        } finally {
                            hwlog.end("HwSetPreviewDisplay");
                        }
                       return;
                   case SET_CAMERA_METADATA_CALLBACK:
                       hwlog.begin("HwSetMetadataCallback");
                       mEnhancedCamera.setMetadataCallback(
                            (EnhancedCamera.MetadataCallback) msg.obj,
                            mCamera
                       );
                       hwlog.end("HwSetMetadataCallback");
                       break;
                   case SET_CAMERA_PREVIEW_CALLBACK:
                       hwlog.begin("HwSetPreviewCallback");
                       mCamera.setPreviewCallback(
                                (Camera.PreviewCallback) msg.obj
                       );
                       hwlog.end("HwSetPreviewCallback");
                        break;
                    case WAIT_FOR_LATCH_ASYNC:
                        CountDownLatch latch = (CountDownLatch) msg.obj;
                        try {
                            // Holds the camera thread with no time limit while the watchdog armed
                            // above is still pending.
                            latch.await();
                        } catch (InterruptedException e) {
                            // Restores the interrupt flag on the camera thread and lets the queue
                            // continue.
                            Thread.currentThread().interrupt();
                        }
                        return;
                }
            } catch (ImmediateRuntimeException e) {
                // Rethrown unchanged, skipping the release below; it leaves handleMessage on the
                // looper thread, and the finally still cancels the watchdog.
                throw e;
            } catch (RuntimeException e) {
                // Any other RuntimeException releases the camera first, unless the failing call
                // was RELEASE itself or the camera is already gone.
                if (msg.what != RELEASE && mCamera != null) {
                    try {
                        hwlog.begin("HwRelease");
                        mCamera.release();
                    } catch (Exception e1) {
                        // A failure while releasing is only logged, so the original exception
                        // still reaches the caller.
                        Log.e(TAG, "Fail to release the camera.");
                    } finally {
                        hwlog.end("HwRelease");
                    }
                    mCamera = null;
                    mCameraProxy = null;
                }
                // Hands the original error to the blocked caller; returning skips mSig.open().
                mSig.rethrow(e);
                return;
            } finally {
                // Runs on every exit path, including the asynchronous returns and rethrows, so no
                // leftover watchdog fires during a later message.
                clearTimeoutHandler();
            }
            // Reached only after a break out of the switch.
            mSig.open();
        }
    }

    /**
     * This static member holds the static instance of the CameraManager class.
     * On construction, It should be immutable and globally-visible.
     */
    private static CameraManager sCameraManager;

    /**
     * Milliseconds; used both for the per-message watchdog and for the getParameters wait.
     */
    private static final int HARDWARE_TIMEOUT = 3500;
    private static final String TIMEOUT_ERROR_MSG =
            "Hardware call timed out: %s";

    static {
        // Runs after the HWCALL_MAP initializer, since static initializers run in text order;
        // starts both handler threads at class load.
        sCameraManager = new CameraManager();
    }

    private void clearTimeoutHandler() {
        // Passing null removes every pending runnable and message; at most one watchdog is ever
        // pending, because only handleMessage posts to this handler and it clears before
        // returning.
        mTimeoutHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Wraps the trace logger: each hardware call is bracketed by begin (flag 1) and end (flag 0)
     * under a trace id resolved once per name.
     */
    private static class HwLogger {
        /**
         * Every name passed to begin or end in this class appears here; a name not listed would
         * get a null id from tracemap.
         */
        private final String HARDWARE_METHODS[] = {
            "HwOpen",
            "HwRelease",
            "HwStartPreview",
            "HwStopPreview",
            "HwTakePicture",
            "HwAutoFocus",
            "HwSetParameters", 
            "HwGetParameters",
            "HwReconnect",
            "HwLock",
            "HwUnlock",
            "HwSetPreviewDisplay",
            "HwSetPreviewTexture",
            "HwSetZoomChangeListener",
            "HwSetFaceDetectListener",
            "HwStartFaceDetection",
            "HwStopFaceDetection",
            "HwSetErrorCallback",
            "HwSetAfMoveCallback",
            "HwSetMetadataCallback",
            "HwSetDisplayOrientation",
            "HwSetPreviewCallback",
            "HwSetPreviewCallbackWithBuffer",
            "HwAddCallbackBuffer",
            "HwCancelAutoFocus"
        };
        private final ITraceLogger tlog = Util.getTraceLogger();
        private final Map<String, Integer> tracemap;

        public HwLogger() {
            Map<String, Integer> mutmap = new HashMap<String, Integer>();
            // Resolves each of the 25 names to a trace id once, so begin and end only do a map
            // lookup.
            for (String entry : HARDWARE_METHODS)
                mutmap.put(entry, tlog.getTraceId(entry));
     
            // Read-only after construction, so begin and end on the camera thread only read it.
            tracemap = Collections.unmodifiableMap(mutmap);
        }

        public void begin(String methodname) {
            tlog.l(tracemap.get(methodname), 1, 0, 0, 0);
        }

        public void end(String methodname) {
            tlog.l(tracemap.get(methodname), 0, 0, 0, 0);
        }
    }

    private final HwLogger hwlog;

    private CameraManager() {
        // The camera thread; its looper drives CameraHandler.
        HandlerThread ht = new HandlerThread("Camera Handler Thread");
        ht.start();
        
        mCameraHandler = new CameraHandler(ht.getLooper());
        // A separate thread so the watchdog is not queued behind the very hardware call it guards.
        HandlerThread timeoutThread =
            new HandlerThread("Camera Hardware Timeout Thread");
        timeoutThread.start();
        mTimeoutHandler = new TimeoutHandler(timeoutThread.getLooper());

        // Assigned last; the handler threads are already running, but nothing is posted to them
        // until cameraOpen has returned a proxy.
        hwlog = new HwLogger();
    }


    public static CameraManager instance() {
        // The same instance on every call, created when the class is loaded.
        return sCameraManager;
    }

    /**
     * This serves as a delegate of the registered camera opener as well
     * as the cached mCameraProxy member.
     * @return a CameraProxy object enabling thread-safe access to the camera,
     *         or null if no camera was opened.
     */
    CameraProxy cameraOpen(int id) {
        // Runs on the caller's thread, not the camera thread, so it is not ordered with messages
        // still in the queue.
        hwlog.begin("HwOpen");
        
        // The opener comes from the service registry under CAMERA_OPENER; a null result leaves
        // mCamera null.
        mCamera = ServiceRegistry.getService(
            CameraServiceRegistryKeys.CAMERA_OPENER
        ).open(id);

        hwlog.end("HwOpen");

        // A new proxy is created on each successful open and cached in mCameraProxy; it must be
        // built after mCamera is set, because the proxy constructor asserts it is non-null.
        return mCamera != null ? (mCameraProxy = new CameraProxy()) : null;
    }
}
