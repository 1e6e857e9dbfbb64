/*
 * Adapts each android.hardware.Camera callback type so the wrapped listener either runs at once on
 * the thread that delivers the camera event or is posted to one shared Handler. All six wrappers
 * read the same static sHandler at delivery time, so changing it redirects every wrapper already
 * handed to a camera. initCallbacks is the usual way to set it: it binds a Handler to the calling
 * thread's looper and has the given EventHandlerThread store it.
 */
package com.amazon.camera;

import android.hardware.Camera;
import android.hardware.Camera.ErrorCallback;
import android.hardware.Camera.Face;
import android.hardware.Camera.FaceDetectionListener;
import android.hardware.Camera.OnZoomChangeListener;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.ShutterCallback;
import android.os.Handler;
import android.os.Looper;

import com.ixtator.identifies.data.EventHandlerThread;

/**
 * 
 * This class wraps all of the {@link android.hardware.Camera} callbacks.
 * If a callback handler is set, they are posted to it; otherwise they
 * are called directly.
 *
 */
public class CameraCallbacks  {
	
	
	/**
	 * Shared by every wrapper; null means callbacks are invoked inline on the delivering thread.
	 */
	private static volatile Handler sHandler;
	
	
	/**
	 * Prefers the looper of the calling thread and falls back to the main looper, so the result is
	 * null only when both lookups return null.
	 */
	private static Handler getCameraHandler() {
		Handler handler = null;
		Looper looper = Looper.myLooper();
		if (looper != null) {
	         handler = new Handler(looper);
		} else if ((looper = Looper.getMainLooper()) != null){
		    handler = new Handler(looper);
	    }
	   return handler;
	}
	
	public static void initCallbacks(EventHandlerThread thread) {
		// Built here, before the hop, so it is bound to the caller's looper rather than the event
		// thread's; the field is assigned only once the event thread runs the runnable, and until
		// then the previous handler stays in effect.
		final Handler handler =  getCameraHandler();
		thread.runRunnable(new Runnable() {
			@Override
			public void run() {
				setCallbackHandler(handler);
			}});

	}
	
	/**
	 * Set the {@link #sHandler} to wrap calls in this class
	 * @param handler the handler the wrapped callbacks are posted to, or null to call them directly
	 */	
	public static void setCallbackHandler(Handler handler) {
		// Takes effect for wrappers created earlier too, since none of them keeps its own copy of
		// the handler.
		CameraCallbacks.sHandler = handler;
	}
	
	public interface MediaRecorderCallback  {
		public abstract void onRecorderSuccess();
		public abstract void onRecorderFailure(Throwable t);
	}
	/**
	 * Wrapper for {@link Camera.ShutterCallback}
	 *
	 */
	public static class ShutterCallbackWrapper implements ShutterCallback {
		private final ShutterCallback mCallback;
		
		public ShutterCallbackWrapper(ShutterCallback callback) {
			this.mCallback = callback;
		}
		
		@Override
		public void onShutter() {
			// With a handler, the shutter callback runs later on the handler's looper, after
			// onShutter has already returned to the camera.
			if (sHandler == null) {
				mCallback.onShutter();
			} else {
				sHandler.post(new Runnable() {
					@Override
					public void run() {
						mCallback.onShutter();
					}});
			}
		}
		
	}
		

	
	/**
	 * Wrapper for {@link Camera.PreviewCallback}
	 *
	 */
	public static class PreviewCallbackWrapper implements PreviewCallback {
		private final PreviewCallback mCallback;
		public PreviewCallbackWrapper(PreviewCallback callback) {
			this.mCallback = callback;
		}
		
		@Override
		public void onPreviewFrame(final byte[] data, final Camera camera) {
			// When posted, the listener receives the same data array reference and runs after
			// onPreviewFrame has returned.
			if (sHandler == null) {
				mCallback.onPreviewFrame(data, camera);
			} else {
				sHandler.post(new Runnable() {
					@Override
					public void run() {
						mCallback.onPreviewFrame(data, camera);
					}});
			}
		}
		
	}
	
	/**
	 * Wrapper for {@link Camera.PictureCallback}
	 *
	 */
	public static class PictureCallbackWrapper implements PictureCallback {
		private final PictureCallback mCallback;

		public PictureCallbackWrapper(PictureCallback callback) {
			this.mCallback = callback;
		}
		@Override
		public void onPictureTaken(final byte[] data, final Camera camera) {
			// Same dispatch rule as the other wrappers; the picture byte array and camera are
			// passed through unchanged.
			if (sHandler == null) {
				mCallback.onPictureTaken(data, camera);
			} else {
				sHandler.post(new Runnable() {
					@Override
					public void run() {
						mCallback.onPictureTaken(data, camera);
					}});
			}
		}
	}
	
	/**
	 * Wrapper for {@link Camera.OnZoomChangeListener}
	 *
	 */
	public static class OnZoomChangeListenerWrapper implements OnZoomChangeListener {
		private final OnZoomChangeListener mCallback;
		public OnZoomChangeListenerWrapper(OnZoomChangeListener callback) {
			this.mCallback = callback;
		}
		@Override
		public void onZoomChange(final int zoomValue, final boolean stopped, final Camera camera ) {
			if (sHandler == null) {
				mCallback.onZoomChange(zoomValue, stopped, camera);
			} else {
				sHandler.post(new Runnable() {
					@Override
					public void run() {
						mCallback.onZoomChange(zoomValue, stopped, camera);
					}});
			}
		}
	}
	/**
	 * Wrapper for {@link Camera.FaceDetectionListener}
	 */
	public static class FaceDetectionListenerWrapper implements FaceDetectionListener {
		private final FaceDetectionListener mCallback;
		
		public FaceDetectionListenerWrapper(FaceDetectionListener callback) {
			this.mCallback = callback;
		}
		
		@Override
		public void onFaceDetection(final Face[] faces, final Camera camera) {
			// The faces array is captured for the posted runnable, so the listener reads it when
			// the handler runs rather than when detection fired.
			if (sHandler == null) {
				mCallback.onFaceDetection(faces, camera);
			} else {
				sHandler.post(new Runnable() {
					@Override
					public void run() {
						mCallback.onFaceDetection(faces, camera);
					}});
			}
			
		}
		
	}
	
	/**
	 * Wrapper for {@link Camera.ErrorCallback}
	 */
	public static class ErrorCallbackWrapper implements ErrorCallback {
		
		private final ErrorCallback mCallback;
		public ErrorCallbackWrapper(ErrorCallback callback) {
			this.mCallback = callback;
		}
		
		@Override
		public void onError(final int error, final Camera camera) {
			// The error code is forwarded as received; posting changes only the thread and the
			// timing, not the arguments.
			if (sHandler == null) {
				mCallback.onError(error, camera);
			} else {
				sHandler.post(new Runnable() {
					@Override
					public void run() {
						mCallback.onError(error, camera);
					}}
				);
			}
		}
		
	}
	

}
