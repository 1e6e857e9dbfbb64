package com.amazon.camera.covertutorial;

import android.app.Activity;

import com.amazon.camera.ComboPreferences;
import com.amazon.camera.DialogControllerInterface;
import com.amazon.camera.R;
import com.amazon.camera.metrics.Metrics;

/**
 * Supply the CameraController's slidecover with an appropriate version of the SlideCoverTutorial.
 */
public class TabletSlideCovertutorialFactory implements SlideCoverTutorialFactory {

	/**
	 * Build an appropriate SlideCoverTutorial based on capabilities of this device.
	 * @param activity our host activity.
	 * @param preferences the preferences for this activity.
	 * @param metrics metrics.
	 * @param dialogController the dialog controller.
	 * @return a slideCoverTutorial.
	 */
    @Override
    public SlideCoverTutorialInterface createSlideCoverTutorial(final Activity activity,
                                                                final ComboPreferences preferences,
                                                                final Metrics metrics,
                                                                final DialogControllerInterface dialogController) {
        // The resource flag is re-read on every call. Devices without the flag set get the no-op
        // version, which never needs window decorations.
        if (deviceSupportsCoverTutorial(activity)) {
            return new SlideCoverTutorial(activity, preferences, metrics, dialogController);
        } else {
            return new SlideCoverTutorialInterface.NoOpSlideCoverTutorial();
        }
    }

    /**
     * @param activity for loading resources.
     * @return <code>true</code> if this device supports the SlideCover Tutorial.
     */
    private boolean deviceSupportsCoverTutorial(final Activity activity) {
        // This is a per-device boolean resource. Android throws Resources.NotFoundException if no
        // configuration defines it, instead of defaulting to false.
        return activity.getResources().getBoolean(R.bool.supports_cover_tutorial);
    }

}
