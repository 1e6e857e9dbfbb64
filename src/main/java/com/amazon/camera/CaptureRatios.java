package com.amazon.camera;

import android.content.res.Resources;

import com.amazon.camera.utils.Ratio;

/**
 * Definitions of the supported photo and video capture ratios.
 * Add new ratios here. Ratios are looked up from their localized resource strings with {@link #fromString(String, Resources)}.
 */
@SuppressWarnings("PMD.ShortClassName")
public class CaptureRatios {

    /**
     * These shared instances are what fromString returns, so each supported ratio maps to one
     * object per process.
     */
    public static final Ratio RATIO_4x3 = new Ratio(4, 3);
    public static final Ratio RATIO_16x9 = new Ratio(16, 9);
    public static final Ratio RATIO_1x1 = new Ratio(1, 1);
    public static final Ratio RATIO_ARIEL_CUSTOM_30x17 = new Ratio(30, 17);

    private CaptureRatios() {}

    /**
     * Fetch the {@link com.amazon.camera.utils.Ratio} associated with the given camera ratio string, or throw a {@link com.amazon.camera.CaptureRatios.InvalidCaptureRatioException} if the
     * given ratio string is not found as a valid ratio. Generally, to avoid throwing an exception
     * here, this method should be called only on strings known to be valid camera ratios.
     *
     * @param aspectRatio String containing the ratio as 2 integers separated by a localized separator character
     * @param res         {@link Resources} to extract information from.
     * @return Unique corresponding {@link Ratio} for given aspect ratio string
     * @throws CaptureRatios.InvalidCaptureRatioException if the ratio is not in the list of supported aspect ratios
     */
    public static Ratio fromString(final String aspectRatio, final Resources res) {
        // Assigned exactly once on every branch that does not throw, so the method either returns
        // a non-null Ratio or throws.
        final Ratio selRatio;

        // We must check here one by one because the ratio array might not be 1:1 with the ratio devices we support,
        // e.g. the list of supported ratios might not contain 16:9 0r 5:4

        if (res.getString(R.string.camera_aspect_ratio_4x3).equals(aspectRatio)) {
            selRatio = RATIO_4x3;
        } else if (res.getString(R.string.camera_aspect_ratio_16x9).equals(aspectRatio)) {
            selRatio = RATIO_16x9;
        } else if (res.getString(R.string.camera_aspect_ratio_30x17).equals(aspectRatio)) {
            selRatio = RATIO_ARIEL_CUSTOM_30x17;
        } else if (res.getString(R.string.camera_aspect_ratio_1x1).equals(aspectRatio)) {
            selRatio = RATIO_1x1;
        } else {
            // Any string that matches none of the four localized resource strings ends here. That
            // includes null, since equals(null) is false. The comparison is exact, so a ratio
            // written in another locale's format is rejected.
            throw new InvalidCaptureRatioException(aspectRatio);
        }
        return selRatio;
    }

    /**
     * Unchecked, so callers are not forced to catch it and an unmatched string propagates as a
     * runtime failure.
     */
    public static class InvalidCaptureRatioException extends RuntimeException {
        public InvalidCaptureRatioException(final String selectedStringRatio) {
            super(String.format("No valid Capture Ratio found that matches provided ratio string: %s", selectedStringRatio));
        }
    }
}
