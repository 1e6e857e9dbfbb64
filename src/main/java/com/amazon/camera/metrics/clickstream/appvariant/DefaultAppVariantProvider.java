package com.amazon.camera.metrics.clickstream.appvariant;

import android.content.Context;

import com.amazon.camera.freetime.DefaultFreeTimeUtilsProvider;
import com.amazon.camera.freetime.FreeTimeExperience;
import com.amazon.camera.freetime.FreeTimeUtilsProvider;

/**
 * {@link com.amazon.camera.metrics.clickstream.appvariant.AppVariantProvider} which uses state-sensing
 * logic to automatically and synchronously detect the app name and material variant components of
 * the app variant of the currently-running app instance.
 */
public class DefaultAppVariantProvider implements AppVariantProvider {

    static final String STANDARD_VARIANT = "Standard";
    static final String CAMERA_APP = "CameraApp";
    static final String FREETIME_CAMERA_APP = "FreeTimeCameraApp";
    static final String FREETIME_VARIANT_PREFIX = "FreeTime-";

    private final FreeTimeUtilsProvider mFreeTimeUtilsProvider;

    public DefaultAppVariantProvider() {
        this(new DefaultFreeTimeUtilsProvider());
    }

    /**
     * Package-private so a different FreeTime detector can be supplied; the public constructor
     * always uses the default one.
     */
    DefaultAppVariantProvider(final FreeTimeUtilsProvider freeTimeUtilsProvider) {
        mFreeTimeUtilsProvider = freeTimeUtilsProvider;
    }

    /**
     * Outcomes: FreeTime off gives CameraApp/Standard; CHILD gives FreeTimeCameraApp with a
     * FreeTime variant; any other experience gives CameraApp with a FreeTime variant.
     */
    @Override
    public AppVariant getAppVariant(final Context context) {
        AppVariant appVariant;
        if (mFreeTimeUtilsProvider.isFreeTimeActive(context)) {
            // Only the child experience is reported as the FreeTime Camera app; other FreeTime
            // experiences are reported as the regular Camera app with a FreeTime variant.
            final FreeTimeExperience freeTimeExperience =
                    mFreeTimeUtilsProvider.getFreeTimeExperience(context);

            if (freeTimeExperience == FreeTimeExperience.CHILD) {
                appVariant = new AppVariant(
                        FREETIME_CAMERA_APP,
                        getFreeTimeVariant(freeTimeExperience)
                );
            } else {
                appVariant = new AppVariant(
                        CAMERA_APP,
                        getFreeTimeVariant(freeTimeExperience)
                );
            }
        } else {
            appVariant = new AppVariant(CAMERA_APP, STANDARD_VARIANT);
        }

        return appVariant;
    }

    private String getFreeTimeVariant(final FreeTimeExperience freeTimeExperience) {
        // Concatenation uses the experience's toString(), so an enum constant CHILD with default
        // toString() gives "FreeTime-CHILD", and null gives "FreeTime-null".
        return FREETIME_VARIANT_PREFIX + freeTimeExperience;
    }
}
