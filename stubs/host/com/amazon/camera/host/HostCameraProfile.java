// Host stand-in for the media service's JPEG quality table behind android.media.CameraProfile
// (a Robolectric shadow of its natives; the class's own Java code runs on top): three levels per
// camera, low 70, medium 85 and high 95.
package com.amazon.camera.host;

import android.media.CameraProfile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CameraProfile.class)
public class HostCameraProfile {
    private static final int[] LEVELS = {70, 85, 95};

    @Implementation
    protected static void native_init() {
    }

    @Implementation
    protected static int native_get_num_image_encoding_quality_levels(int cameraId) {
        return LEVELS.length;
    }

    @Implementation
    protected static int native_get_image_encoding_quality_level(int cameraId, int index) {
        return LEVELS[index];
    }
}
