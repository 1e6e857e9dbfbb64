package com.amazon.camera;

import android.hardware.Camera;
import android.util.Log;

import com.amazon.client.metrics.MetricEvent;
import com.ixtator.identifies.ServiceRegistry;
import com.ixtator.identifies.ServiceRegistryKeys;
import com.ixtator.identifies.data.EventHandlerThread;
import com.ixtator.identifies.metrics.MetricsManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Utility class for opening the camera; ensures it is opened on the given thread.
 * Always use this class to open the camera.
 * 
 */
public class CameraOpener {

	private static final String TAG = CameraOpener.class.getSimpleName();

	/** Time in ms to wait for the camera to open. */
	private static final int CAMERA_OPEN_TIMEOUT_MS = 3800;
	/** Time in ms to wait in between camera open retries. */
	private static final long TIME_BETWEEN_RETRIES_MS = 500;
	/** The maximum number of times to try opening the camera. */
	static final int MAX_OPEN_TRIES = 2;
	
	/**
	 * Stays null when no metrics manager was given; open then skips the timer.
	 */
	private MetricEvent mMetricEvent = null;
	private final SystemClock mClock = new SystemClock();

	private final EventHandlerThread mCameraThread;

	/**
	 * Must not be constructed once the {@link ServiceRegistry} already provides a camera opener.
	 * @param thread the thread the camera is opened on
	 * @param metricsManager used to report the camera open time; may be null
	 */
    public CameraOpener(EventHandlerThread thread, MetricsManager metricsManager) {
        // Construct only while building the registry. Once it holds a CAMERA_OPENER, this always
        // throws.
        if (ServiceRegistry.hasService(ServiceRegistryKeys.CAMERA_OPENER)) {
            throw new IllegalArgumentException("This is a Singleton service. Use getInstance()");
        }
        mCameraThread = thread;
        if (metricsManager != null) {
            mMetricEvent = metricsManager.getSessionMetricEvent();
        }
    }

	/**
	 * A Simple helper wrapper for getting the camera object.
	 * 
	 * @param camId the id of the camera to open
	 * @return the opened camera, or null if none was returned
	 */
	protected Camera openCamera(int camId) {
		Log.v(TAG, "Calling com.android.hardware.Camera.open for camera " + camId);

		Camera cam = Camera.open(camId);

		if (cam == null) {
			Log.w(TAG,
					"com.android.hardware.Camera.open returned null for camera "
							+ camId);
		} else {
			Log.v(TAG,
					"com.android.hardware.Camera.open returned for camera "
							+ camId);
		}

		return cam;
	}
	
	/**
	 * Get the thread associated with this {@link CameraOpener}
	 * @return the thread this {@link CameraOpener} is running on
	 */
	public EventHandlerThread getThread(){
		return mCameraThread;		
	}

	/**
	 * On the camera thread this opens directly, with no timeout or retries, and exceptions
	 * propagate. From other threads it may return null after a timeout. Callbacks are set up even
	 * when the camera is null.
	 */
	public Camera open(int camId) {
		Log.v(TAG, "Request to open camera " + camId);
		long startTimestamp = mClock.uptimeMillis();
		Camera camera;

		if (Thread.currentThread() == mCameraThread) {
			// We're on the right thread. Just call open.
			camera = openCamera(camId);
		} else {
			// open on the right thread and handle timeout/retries
			camera = openWithRetries(camId, MAX_OPEN_TRIES, 0);
		}
		
		// Installs the calling thread's looper as the callback handler, through the camera thread.
		CameraCallbacks.initCallbacks(mCameraThread);

		Log.v(TAG, "Camera opened without throwing exception");
		if (mMetricEvent != null) {
		    // Uptime milliseconds from the request, including every retry and pause.
		    mMetricEvent.addTimer("camera_open_time",
		            mClock.uptimeMillis() - startTimestamp);
		}
		return camera;
	}

	/**
	 * Opens the {@link Camera} and takes care of any retries internally. For
	 * each iteration, request the open to be executed on the
	 * {@link EventHandlerThread}. If the open times out, null is returned.
	 * If it fails, it is retried, and once the retries are used up a
	 * {@link RuntimeException} is thrown.
	 * 
	 * @param camId
	 *            the id of the camera to open
	 * @param numTries
	 *            the number of tries allowed
	 * @param retryNum
	 *            the number of the current retry (state var for recursion)
	 * @return the {@link Camera}
	 * @throws RuntimeException
	 *             will be thrown if there is a problem opening the camera
	 */
	private Camera openWithRetries(int camId, int numTries, int retryNum) {
		// A fresh runnable and latch per attempt, so a late earlier attempt cannot write this
		// attempt's result.
		CameraConnectionRunnable connRunnable = new CameraConnectionRunnable(camId);
		// dispatch the call to the camera thread
		mCameraThread.runRunnable(connRunnable);
		// wait for the camera open attempt to complete (or timeout)
		boolean openAttemptedCompleted = false;
		try {
			openAttemptedCompleted = connRunnable.await(CAMERA_OPEN_TIMEOUT_MS, TimeUnit.MILLISECONDS);
			if (!openAttemptedCompleted) {
				// if we're here, the latch timed out waiting
				Log.e(TAG, String.format("Camera open error: connection timed out after %s %s",
						CAMERA_OPEN_TIMEOUT_MS, TimeUnit.MILLISECONDS));
				Camera late = connRunnable.abandon();
				if (late != null) {
					late.release();
				}
				return null;
			}
		} catch (InterruptedException e) {
			// There was an exception waiting for the camera connection attempt
			// to
			// complete. We'll check the getCamera and getError since the attempt
			// may
			// still have completed asynchronously. If we have neither a camera
			// nor
			// an error, consider this as a null camera and fall through to the
			// default logic for null camera (which will be retry or bail, based
			// on
			// numTries)
			connRunnable.abandon();
		}
		
		Camera camera = connRunnable.getCamera();
		Throwable error = connRunnable.getError();
		// Retry on a recorded error, or on an interrupted wait with no camera. An attempt that
		// finished and returned null is passed back as null without retrying.
		if (error != null || (camera == null && !openAttemptedCompleted)) {
			// The wrapped cause is null when the last failure was an interrupted wait rather than
			// an error.
			if (numTries <= retryNum + 1) {
				Log.e(TAG, "Error opening the camera.", error);
				throw new RuntimeException(error);
			} else {
				Log.d(TAG, "Error opening the camera. Retrying.");
				try {
					// An interrupt during the pause is swallowed and the retry goes ahead
					// immediately.
					Thread.sleep(TIME_BETWEEN_RETRIES_MS);
				} catch (InterruptedException e) {
					// do nothing, go right on to retry
				}
				camera = openWithRetries(camId, numTries, retryNum + 1);
			}
		}
		return camera;
	}

	private class CameraConnectionRunnable implements Runnable {
		/**
		 * Volatile because these are written on the camera thread and read by the waiting thread.
		 * After an interrupt, the read happens without the latch's ordering.
		 */
		private volatile Camera mCamera = null;
		private volatile Throwable mError = null;
		/** Guarded by this; once set, a camera opened afterwards is released instead of kept. */
		private boolean mAbandoned = false;
		private final int mCameraId;
		private final CountDownLatch mLatch;

		public CameraConnectionRunnable(int cameraId) {
			this.mCameraId = cameraId;
			this.mLatch = new CountDownLatch(1);
		}
		
		public Throwable getError() {
			return this.mError;
		}
		
		public Camera getCamera() {
			return this.mCamera;
		}
		
		public boolean await(long timeout, TimeUnit units) throws InterruptedException {
			return mLatch.await(timeout, units);
		}

		/**
		 * Marks this attempt as no longer awaited.
		 * @return the camera if it was already delivered, otherwise null
		 */
		public synchronized Camera abandon() {
			mAbandoned = true;
			return this.mCamera;
		}
		
		@Override
		public void run() {
			// Throwable is caught so any failure goes back to the waiter instead of ending the
			// camera thread. The latch is released in finally in every case.
			try {
				Camera cam = openCamera(mCameraId);
				synchronized (this) {
					if (mAbandoned) {
						if (cam != null) {
							cam.release();
						}
					} else {
						this.mCamera = cam;
					}
				}
			} catch (Throwable t) {
				this.mError = t;
			} finally {
				// open complete (success or failure)
				mLatch.countDown();
			}
		}
	}

}
