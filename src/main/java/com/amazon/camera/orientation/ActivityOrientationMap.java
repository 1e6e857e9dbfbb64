package com.amazon.camera.orientation;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;

import android.util.SparseIntArray;

import com.amazon.camera.utils.ArgumentValidationUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Resolves a display rotation in degrees to an ActivityInfo screen orientation for one device
 * name. The device table is built once and shared by every instance.
 */
public class ActivityOrientationMap {
    private static final int NUM_DEVICES = 5;
    private static final int NUM_ORIENTATIONS = 4;
    private static final Map<String, SparseIntArray> ORIENTATION_MAPS;

    static
    {
        Map<String, SparseIntArray> orientationMaps = new HashMap<String, SparseIntArray>(NUM_DEVICES);

        // The HDX devices share one mapping.
        final SparseIntArray hdxMap = new SparseIntArray(NUM_ORIENTATIONS);
        // Keys are degrees (0, 90, 180, 270), not rotation indexes. A value such as 1 finds no
        // entry, so getActivityOrientation throws.
        hdxMap.put(0, SCREEN_ORIENTATION_PORTRAIT);
        // The two tables differ only at 90 and 270, where landscape and reverse landscape are
        // swapped.
        hdxMap.put(90, SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        hdxMap.put(180, SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        hdxMap.put(270, SCREEN_ORIENTATION_LANDSCAPE);
        // One SparseIntArray instance backs all three names, so a change to it affects each of
        // them.
        orientationMaps.put("thor", hdxMap);
        orientationMaps.put("apollo", hdxMap);
        orientationMaps.put("saturn", hdxMap);

        // The Fire HD devices share one mapping.
        final SparseIntArray fireHdMap = new SparseIntArray(NUM_ORIENTATIONS);
        fireHdMap.put(0, SCREEN_ORIENTATION_PORTRAIT);
        fireHdMap.put(90, SCREEN_ORIENTATION_LANDSCAPE);
        fireHdMap.put(180, SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        fireHdMap.put(270, SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        orientationMaps.put("ariel", fireHdMap);
        orientationMaps.put("aston", fireHdMap);

        // Only the outer map is read-only; the shared SparseIntArray values stay mutable.
        ORIENTATION_MAPS = Collections.unmodifiableMap(orientationMaps);
    }

    private final SparseIntArray mOrientationMap;

    /**
     * Initializes the orientation map for the device specified.
     * 
     * @param deviceName
     *            The device name to get the orientation map for
     * @throws IllegalArgumentException
     *             If the device has no orientation map.
     */
    public ActivityOrientationMap(String deviceName) {
        ArgumentValidationUtils.validateNotNull(deviceName, "deviceName", ActivityOrientationMap.class);

        mOrientationMap = ORIENTATION_MAPS.get(deviceName);
        if (mOrientationMap == null) {
            throw new IllegalArgumentException(String.format("Invalid device type: %s", new Object[] { deviceName }));
        }
    }

    /**
     * Retrieves the corresponding ActivityInfo orientation for the display rotation
     * 
     * @param displayRotation
     *            The display rotation
     * 
     * @return The ActivityInfo orientation
     * 
     * @throws IllegalArgumentException
     *             If the rotation is not one of the expected values.
     * 
     */
    public int getActivityOrientation(int displayRotation) {
        // -1 is the not-found marker; none of the four stored constants equals -1.
        int activityOrientation = mOrientationMap.get(displayRotation, -1);
        if (activityOrientation == -1) {
            throw new IllegalArgumentException(String.format("Invalid orientation: %d.", new Object[] { Integer.valueOf(displayRotation) }));
        }

        return activityOrientation;
    }
}
