package com.amazon.camera.model;

import android.app.Activity;
import android.util.Log;

import com.amazon.camera.CameraDisabledException;
import com.amazon.camera.CameraHardwareException;
import com.amazon.camera.CameraHolder;
import com.amazon.camera.ICameraProxy;
import com.amazon.camera.Util;
import com.amazon.camera.utils.ArgumentValidationUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * A factory for CameraModelProviders and caches the CameraProxy object to be provided by them.
 * This ensures all CameraModels produced by the same factory instance use the same CameraProxy.
 */
public class CameraModelProviderFactory {
    private static final String TAG = CameraModelProviderFactory.class.getSimpleName();

    private final Activity mActivity;
    private final ExecutorService mExecutor;
    /**
     * mCameraFuture and mCameraLoader are set and cleared together under this factory's lock. Both
     * null means no camera is loaded or loading.
     */
    private Future<ICameraProxy> mCameraFuture;
    private CameraLoader mCameraLoader;
    private CameraSwitchedListener mCameraSwitchedListener;

    /**
     * Generate a CameraModelProviderFactory
     * @param activity must be non-null
     * @param listener A CameraSwitchedListener that will be notified after the switch has executed.
     * It is acceptable for this field to be null.
     */
    public CameraModelProviderFactory(Activity activity, CameraSwitchedListener listener) {
        // A single-thread executor runs tasks one at a time in submission order. So a CameraCloser
        // queued by releaseCamera always runs before the CameraLoader that a switch queues next.
        this(activity, Executors.newSingleThreadExecutor(), listener);
    }

    /**
     * The open/close ordering described above assumes the executor also runs tasks one at a time
     * in submission order.
     */
    CameraModelProviderFactory(Activity activity, ExecutorService executor,
            CameraSwitchedListener listener) {
        ArgumentValidationUtils.validateNullArg(activity, "activity", CameraModelProviderFactory.class);
        ArgumentValidationUtils.validateNullArg(executor, "executor", CameraModelProviderFactory.class);
        mActivity = activity;
        mExecutor = executor;
        mCameraSwitchedListener = listener;
    }

    /**
     * Switches the camera used by this factory to the one at the provided index. All
     * subsequently created CameraModelProviders will use this camera by default.
     * @param cameraId the index of the camera to switch to.
     */
    public void switchToCamera(int cameraId) {
        // The lock is held across the release and the load, so no other thread sees the moment in
        // between. Reentrancy lets getCameraFuture call this while already holding the lock.
        synchronized (this) {
            if (mExecutor.isShutdown()) {
                throwShutdownException();
            }

            // The same id is already loaded or loading, so nothing is released or reloaded. The
            // listener below is still notified.
            if (mCameraFuture != null) {
                if (mCameraLoader.getCameraId() != cameraId) {
                    releaseCamera();
                    loadCamera(cameraId);
                }
            } else {
                loadCamera(cameraId);
            }
        }
        // This is reached only if no shutdown exception was thrown, and it runs even when the id
        // did not change.
        if (mCameraSwitchedListener != null) {
            mCameraSwitchedListener.onCameraSwitched(cameraId);
        }
    }

    /**
     * Waits for the Camera To Finish Loading before attempting to release it in a separate thread,
     * if the camera is not currently loaded this is a nop, if the camera fails to load, that error
     * can be handled by a thread waiting on a CameraModel provided by this factory.
     */
    public synchronized void releaseCamera() {
        if (mCameraFuture != null && !mExecutor.isShutdown()) {
            try {
                // This blocks, still holding the lock, until the pending open finishes. A closer
                // is then queued only for a camera that actually opened.
                mCameraFuture.get();
                mExecutor.execute(new CameraCloser());
            } catch (InterruptedException e) {
                // On interrupt the flag is restored and no closer is queued. The fields below are
                // cleared either way.
                Thread.currentThread().interrupt();
            } catch (ExecutionException e) {
                // If the camera failed to load nothing needs to be done to release it.
            }
            mCameraFuture = null;
            mCameraLoader = null;
        }
    }

    /**
     * Create a camera loader and schedules it if the camera is not yet loaded.  If the proper
     * camera is loaded or loading this is a nop. If a different camera is loaded or is being loaded
     * this throws an IllegalStateException
     * @param cameraId The cameraId that should be loaded
     * @throws IllegalStateException if a different camera is loaded or being loaded
     */
    private synchronized void loadCamera(int cameraId) throws IllegalStateException {
        // After shutdown this silently does nothing. Public callers check for shutdown first and
        // throw instead.
        if (!mExecutor.isShutdown()) {
            if (mCameraFuture == null && mCameraLoader == null) {
                mCameraLoader = new CameraLoader(cameraId);
                mCameraFuture = mExecutor.submit(mCameraLoader);
            } else if (mCameraLoader.getCameraId() != cameraId) {
                throw new IllegalStateException(
                        String.format("Attempting to load cameraId %s while cameraId %s is "
                                + "already loaded or being loaded", cameraId,
                                mCameraLoader.getCameraId()));
            }
        }
    }


    /**
     * Releases the loaded camera and shutdown the executor, this factory cannot be reopened after
     * close has been called.
     */
    public synchronized void close() {
        // A second close finds the executor shut down and does nothing.
        if (!mExecutor.isShutdown()) {
            if (mCameraFuture != null) {
                // Release must come before shutdown. releaseCamera skips queuing the closer once
                // the executor is shut down, and a shut-down executor rejects new tasks.
                releaseCamera();
            }
            mExecutor.shutdown();

            try {
                // Waits at most 3 seconds for a pending open or close. The result is ignored, so
                // close can return while a task is still running.
                mExecutor.awaitTermination(3L, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Returns the future for the camera that this factory serves. Loads the camera with the
     * specified id if this is the first request for the camera (see loadCamera). If a different
     * camera is loaded or being loaded, the factory switches to the requested camera.
     * @param cameraId the id of the camera to provide
     * @return the future of the camera proxy
     */
    private synchronized Future<ICameraProxy> getCameraFuture(final int cameraId) {
        if (mCameraFuture == null) {
            loadCamera(cameraId);
        } else if (cameraId != mCameraLoader.getCameraId()) {
            // Asking for a different id performs a full switch: the old camera is released and the
            // listener is notified.
            switchToCamera(cameraId);
        }
        return mCameraFuture;
    }

    /**
     * Return the camera proxy for the given camera, waiting for it to finish loading. The lookup
     * of the future is synchronized on this factory, the wait for the camera open is not.
     * @return the cameraProxy whose future is held by this factory.
     * @throws CameraDisabledException if this device has policy that prevents camera use.
     * @throws CameraHardwareException if the camera could not be opened.
     */
    private ICameraProxy getCameraProxy(int cameraId) throws CameraHardwareException,
            CameraDisabledException {
        // Factory is shutdown, the model should behave as if the camera has already been released.
        Future<ICameraProxy> cameraFuture;
        // The lock covers only the shutdown check and the future lookup. The blocking wait below
        // runs unlocked, so other threads can switch or release while this one waits.
        synchronized (this) {
            if (mExecutor.isShutdown()) {
                throwShutdownException();
            }
            cameraFuture = getCameraFuture(cameraId);
        }
        try {
            return cameraFuture.get();
        } catch (InterruptedException e) {
            // An interrupt is reported as a hardware failure, and the interrupt flag is not
            // restored.
            throw new CameraHardwareException(e);
        } catch (ExecutionException e) {
            // Known causes are rethrown unwrapped so callers see the original exception. Any other
            // cause is wrapped.
            if (e.getCause() instanceof CameraHardwareException) {
                throw (CameraHardwareException) e.getCause();
            } else if (e.getCause() instanceof CameraDisabledException) {
                throw (CameraDisabledException) e.getCause();
            } else {
                throw new CameraHardwareException(e);
            }
        }
    }

    /**
     * Create a CameraModelProvider for a camera model given the builder for that model.  The
     * same model provider can be used to get more than one camera model.  The builder will
     * generate a CameraModel that uses the cameraId passed to the provider.
     * @param builder A CameraModel.Builder generating the CameraModel to be provided
     * @return A CameraModelProvider capable of providing the specified CameraModel
     */
    public <T extends CameraModel, U extends CameraModel.Builder<T>>
    ICameraModelProvider<T> getTypedCameraModelProvider(final U builder) {
        // Each getCameraModel call builds a new model, but all models for the same id share this
        // factory's single cached proxy.
        return new ICameraModelProvider<T>() {

            @Override
            public T getCameraModel(int cameraId) throws CameraHardwareException,
                    CameraDisabledException {
                 ICameraProxy cameraProxy = getCameraProxy(cameraId);
                 return builder.build(cameraProxy, cameraId);
            }

            @Override
            public void switchToCamera(int cameraId) {
                CameraModelProviderFactory.this.switchToCamera(cameraId);
            }
        };
    }

    /**
     * Callables for Loading the Camera
     */
    class CameraLoader implements Callable<ICameraProxy> {

        private final int mCameraId;

        public CameraLoader(int cameraId) {
            mCameraId = cameraId;
        }

        @Override
        public ICameraProxy call() throws Exception {
            return Util.openCamera(mActivity, mCameraId);
        }

        /**
         * @return the id of the camera that this is loading
         */
        public int getCameraId() {
            return mCameraId;
        }
    }

    /**
     * Holds no camera reference. It releases through the CameraHolder instance, whichever camera
     * that holds.
     */
    static class CameraCloser implements Runnable {

        @Override
        public void run() {
            CameraHolder.instance().release();
        }

    }

    /**
     * Listener responsible for taking action on a camera being switched.
     *
     */
    public interface CameraSwitchedListener {
        /**
         * Called from the calling thread after the switch method is complete.
         * @param cameraId The id of the camera that has just been switched to.
         */
        public void onCameraSwitched(int cameraId);
    }


    /**
     * Throw an error that the the CameraModelProviderFactory has shutdown.
     */
    private static void throwShutdownException() {
        Log.e(TAG, "Attempted to access camera after Factory has shutdown");
        throw new IllegalStateException("CameraModelProviderFactory has shutdown");
    }

}
