/*
 * Supplies a tutorial factory that ignores the activity, preferences, metrics and dialog
 * controller.
 */
package com.amazon.camera.covertutorial;

import android.app.Activity;

import com.amazon.camera.ComboPreferences;
import com.amazon.camera.DialogControllerInterface;
import com.amazon.camera.metrics.Metrics;

public class NoOpSlideCoverTutorialFactory implements SlideCoverTutorialFactory {

    @Override
    public SlideCoverTutorialInterface createSlideCoverTutorial(Activity activity,
            ComboPreferences preferences,
            Metrics metrics,
            DialogControllerInterface dialogController) {
        // A new no-op tutorial is created on every call; nothing is cached.
        return new SlideCoverTutorialInterface.NoOpSlideCoverTutorial();
    }
}
