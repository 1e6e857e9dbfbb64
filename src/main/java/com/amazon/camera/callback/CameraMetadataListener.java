package com.amazon.camera.callback;

import android.os.Handler;

import com.amazon.camera.model.CameraModel;

import java.util.Map;

/**
 * This interface manages Camera Metadata registration for the {@link CameraModel} object. It
 * can register or remove callbacks for all or specific metadata keys from the Camera as they
 * rebuild their preview capture requests.
 * Once initialized, the object lifecycle is as follows:
 * <ol>
 * <li>First event, the object is initialized with a {@link CameraModel}</li>
 * <li>The object is ready for use: multiple handlers are added/removed for the {@link CameraModel} that was initialized previously.</li>
 * <li>The controller unregister itself, all resources are dropped for the previous {@link CameraModel} and removes the callback. A new
 * initialization is needed.</li>
 * </ol>
 */
public interface CameraMetadataListener {
    /**
     * Register a callacks that will be executed with the complete
     * set of cached metadata for the current CaptureRequest that the camera has completed.
     * This method does not guarantee metadata will arrive quickly, or even at all. The callback might be executed on a separate thread and blocks the onComplete callback. This should be executed quickly as
     * well.
     *
     * @param token           Something that will uniquely identify the object requesting the callback. Usually this is the calling Object. It can be used later to remove the callback.
     * @param metadataHandler Class instance for callback. This might also be used later to remove the callback.
     * @param desiredKeys     The set of keys that must be registered from the camera as they arrive.
     */
    public void addMetadataHandler(String token, MetadataHandler metadataHandler, String... desiredKeys);

    /**
     * Register a callacks that will be executed with the complete
     * set of cached metadata for the current CaptureRequest that the camera has completed.
     * This method does not guarantee metadata will arrive quickly, or even at all. The callback might be executed on a separate thread and blocks the onComplete callback. This should be executed quickly as
     * well.
     *
     * Functions exactly the same as addMetadataHandler(token, metadataHandler, desiredKeys), except will execute the callback in the thread provided by the passed in Handler.
     *
     * @param token           Something that will uniquely identify the object requesting the callback. Usually this is the calling Object. It can be used later to remove the callback.
     * @param metadataHandler Class instance for callback. This might also be used later to remove the callback.
     * @param handler         Handler that will manage the execution of the callback. Ensure that it runs in the correct thread.
     * @param desiredKeys     The set of keys that must be registered from the camera as they arrive.
     */
    public void addMetadataHandler(String token, MetadataHandler metadataHandler, Handler handler, String... desiredKeys);

    /**
     * Removes any callback associated with that token.
     *
     * @param token The token to remove callbacks for.
     */
    public void removeHandler(String token);

    /**
     * Removes all callback handlers registered to this object. A subsequent token+metadata call is needed to re-enable a certain handler.
     */
    public void removeAllHandlers();

    /**
     * Creates an internal couple of callbacks with the camera for a specific instance of {@link CameraModel} class.
     *
     * @param cameraDevice
     */
    public void init(CameraModel cameraDevice);

    /**
     * Removes the internal callback with the camera and removes ALL delegate callbacks from the set.
     */
    public void stop();

    /**
     * A handler may be given only a subset of its desired keys, and it must tolerate any requested
     * key being absent from a delivery. Values are read by casting to the types listed with the
     * key constants below, so a key must always carry the same value type. clear() must drop
     * per-camera state, because it may be invoked when the handler is replaced or removed, or when
     * the camera is detached, while the same instance keeps being reused afterwards.
     */
    public static interface MetadataHandler {
        /**
         * Called with the last known set of metadata matching the requested map set upon registration.
         *
         * @param metadata Metadata map. Do not store references to this object, it's a data cache.
         */
        public void onCameraMetadata(Map<String, Object> metadata);

        /**
         * Called when state for this object has been cleared.
         */
        public void clear();
    }

    /*
    * Common keys and their value type.
    */

    /**
     * Key for exposure time, Float value.
     */
    public static final String KEY_METADATA_EXPOSURE_TIME = "aec_exp_time";

    /**
     * Key for camera ISO, Float value.
     */
    public static final String KEY_METADATA_ISO = "aec_iso";

    /**
     * Key for instantaneous backlight severity, Float value.
     */
    public static final String KEY_METADATA_BACKLIGHT_SEVERITY = "histo_backlight_scene_severity";

    /**
     * Key for flash needed value. Integer, 1 flash is needed, 0 otherwise.
     */
    public static final String KEY_METADATA_FLASH_NEEDED = "aec_flash_needed";

    /**
     * The camera frame rate. Float value, in frames per second.
     */
    public static final String KEY_METADATA_FRAME_RATE = "frame_rate";
}
