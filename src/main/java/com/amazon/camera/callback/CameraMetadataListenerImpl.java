package com.amazon.camera.callback;

import android.hardware.Camera;
import android.os.Handler;

import com.amazon.camera.EnhancedCamera;
import com.amazon.camera.model.CameraModel;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Implementation of the {@link CameraMetadataListener} interface that
 * allows individual metadata callbacks to be registered that receive only the metadata that they
 * desire when the camera completes a capture.
 */
public class CameraMetadataListenerImpl implements CameraMetadataListener {

    /**
     * Tuple containing a callback object and the set of keys it wishes to receive from that callback.
     */
    private static class CallbackTuple {
        /**
         * Receives only filtered, unmodifiable maps, never the camera's map itself.
         */
        private final MetadataHandler mCallback;
        private final Set<String> mDesiredKeys;
        /**
         * Null means the callback runs synchronously on the delivering thread.
         */
        private final Handler mThreadHandler;

        /**
         * Object to contain callbacks and their desired metadata keys.
         * @param callback Object to callback with received metadata.
         * @param threadHandler Handler to manage the execution of the metadata callback
         * @param desiredKeys Keys to collect. If empty, all metadata keys will be collected.
         */
        public CallbackTuple(final MetadataHandler callback, final Handler threadHandler, final String... desiredKeys) {
            mCallback = callback;
            mThreadHandler = threadHandler;
            // Duplicate keys collapse into one entry. An empty key list yields an empty set, which
            // means every key is delivered.
            mDesiredKeys = new HashSet<String>(Arrays.asList(desiredKeys));
        }

        /**
         * Calls back the specified objects with the metadata it requested from this metadata cache.
         * @param metadataMap Cached metadata objects. If there are none, nothing is executed.
         */
        public void executeCallbackForMap(final Map<String, Object> metadataMap) {
            final Map<String, Object> metadataToReport = getMetadataToReport(metadataMap);
            // A handler whose desired keys are all absent from this delivery is skipped entirely,
            // rather than being called with an empty map.
            if (!metadataToReport.isEmpty()) {
                invokeMetadataCallbackWithData(metadataToReport);
            }
        }

        /**
         * Really execute the callback, after filtering of requested objects, initialization checks, etc.
         * @param metadataToReport Metadata that must be send to delegate callback objects.
         */
        private void invokeMetadataCallbackWithData(final Map<String, Object> metadataToReport) {
            // If we're using a handler, execute the callback via that handler, otherwise just call the callback directly
            if (mThreadHandler != null) {
                // The posted runnable runs later on the handler's thread. In the all-keys case the
                // map is a view over the camera's map rather than a copy, so a deferred callback
                // reads whatever that map holds at run time.
                mThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onCameraMetadata(metadataToReport);
                    }
                });
            } else {
                // This runs on the delivering thread with the listener's lock held. Direct
                // callbacks must therefore not add or remove handlers, because the handler map is
                // being iterated.
                mCallback.onCameraMetadata(metadataToReport);
            }
        }

        /**
         * @param metadataMap Cached map of metadata keys.
         * @return A pruned set of metadata to report given a set of registered keys.
         */
        private Map<String, Object> getMetadataToReport(final Map<String, Object> metadataMap) {
            final Map<String, Object> metadataToReport;
            // An empty key set acts as a wildcard for all keys.
            if (mDesiredKeys.isEmpty()) {
                // If no keys are specified, just return the whole metadata map unprocessed
                metadataToReport = Collections.unmodifiableMap(metadataMap);
            } else {
                // Otherwise, abstract away from keys not wanted in the callback
                metadataToReport = new HashMap<String, Object>(mDesiredKeys.size());
                for (final String key : mDesiredKeys) {
                    // An absent key and a key mapped to null are both omitted from the report.
                    final Object metadata = metadataMap.get(key);
                    if (metadata != null) {
                        metadataToReport.put(key, metadata);
                    }
                }
            }
            return Collections.unmodifiableMap(metadataToReport);
        }
    }

    /**
     * Keyed by token, so each token holds at most one handler. It is only touched while holding
     * this object's lock.
     */
    private Map<String, CallbackTuple> mDelegateHandlers;
    private CameraModel mAttachedCameraDevice;
    /**
     * This single internal callback is the one registered with each camera, and it is reused
     * across init calls.
     */
    private final EnhancedCamera.MetadataCallback mMetadataCallback = new InternalMetadataCallback();

    public CameraMetadataListenerImpl() {
        mDelegateHandlers = new HashMap<String, CallbackTuple>();
    }

    /**
     * This class implements the {@link EnhancedCamera.MetadataCallback} interface as a private member to
     * collect metadata as it occurs and deliver relevant metadata to the delegate callback objects. This callback will be the one actually
     * registered in the {@link CameraModel}, and not the delegate objects. These delegate callback objects do not need to know about the
     * Camera or the underlying implementation of a {@link EnhancedCamera.MetadataCallback} object.
     */
    private class InternalMetadataCallback implements EnhancedCamera.MetadataCallback {
        /**
         * On Camera completed, deliver relevant metadata keys to their delegate callbacks.
         * @param metadataMap Never null or empty.
         * @param cam         Never null.
         */
        @Override
        public void onCameraMetadata(final Map<String, Object> metadataMap, final Camera cam) {
            // Runs on whatever thread the camera delivers metadata on.
            deliverMetadataToAllHandlers(metadataMap);
        }
    }

    /**
     * Polls all delegate callback handlers. Each handler will filter the metadata map
     * and retrieve the desired metadata and execute the callback.
     * The execution is dispatched to a different thread for each object using the handler it was registered with, or on the same thread if no handler is specified.
     * @param metadataMap Metadata received from the Camera, never null or empty
     */
    private synchronized void deliverMetadataToAllHandlers(final Map<String, Object> metadataMap) {
        // HashMap order is unspecified, so handlers are invoked in no set order.
        for (final CallbackTuple handler : mDelegateHandlers.values()) {
            handler.executeCallbackForMap(metadataMap);
        }
    }

    @Override
    public synchronized void init(final CameraModel cameraDevice) {
        // Calling init again detaches the previous camera first, which also clears every handler's
        // state. The handlers themselves stay registered.
        if (mAttachedCameraDevice != null) {
            stop();
        }

        mAttachedCameraDevice = cameraDevice;
        // A null camera throws here, after any previous camera has already been detached.
        mAttachedCameraDevice.setMetaDataCallback(mMetadataCallback);
    }

    /**
     * Dissociates with the old camera it used to be attached to, if any.
     */
    @Override
    public synchronized void stop() {
        // Calling stop repeatedly, or before init, does nothing.
        if (mAttachedCameraDevice != null) {
            // Disconnecting the old Camera model
            mAttachedCameraDevice.setMetaDataCallback(null);
            // Handlers remain registered after stop; only their state is cleared, so they resume
            // delivery on the next init.
            clearAllDelegateHandlers();
            mAttachedCameraDevice = null;
        }
    }

    /**
     * Sends the clear command to all its delegate handlers.
     */
    private void clearAllDelegateHandlers() {
        // Callers already hold the lock; this only notifies the handlers and does not remove them.
        for (final CallbackTuple delegate : mDelegateHandlers.values()) {
            delegate.mCallback.clear();
        }
    }

    @Override
    public synchronized void removeAllHandlers() {
        // Every handler is told to clear before the map is emptied, so none keeps stale state
        // after removal.
        clearAllDelegateHandlers();
        mDelegateHandlers.clear();
    }

    @Override
    public synchronized void addMetadataHandler(final String token, final MetadataHandler metadataHandler, final String... desiredKeys) {
        // A null Handler makes the callback synchronous.
        this.addMetadataHandler(token, metadataHandler, null, desiredKeys);
    }

    @Override
    public synchronized void addMetadataHandler(final String token, final MetadataHandler metadataHandler, final Handler handler, final String... desiredKeys) {
        // Add callback handler to delegate map with information keys
        final CallbackTuple tuple = new CallbackTuple(metadataHandler, handler, desiredKeys);
        final CallbackTuple replacedDelegate = mDelegateHandlers.get(token);
        if (replacedDelegate != null) {
            // Re-registering a token clears the old handler before replacing it. If the same
            // handler object is registered again, it is cleared and then keeps receiving metadata.
            replacedDelegate.mCallback.clear();
        }
        mDelegateHandlers.put(token, tuple);
    }

    @Override
    public synchronized void removeHandler(final String token) {
        // Removing an unknown token does nothing.
        final CallbackTuple deadHandler = mDelegateHandlers.remove(token);
        if (deadHandler != null) {
            deadHandler.mCallback.clear();
        }
    }
}
