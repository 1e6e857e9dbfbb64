/*
 * Decouples callers from how a slide-cover tutorial is built. An implementation receives the
 * activity, preferences, metrics and dialog controller, and may ignore all four.
 */
package com.amazon.camera.covertutorial;

import android.app.Activity;

import com.amazon.camera.ComboPreferences;
import com.amazon.camera.DialogControllerInterface;
import com.amazon.camera.metrics.Metrics;

public interface SlideCoverTutorialFactory {
    public SlideCoverTutorialInterface createSlideCoverTutorial(Activity activity,
            ComboPreferences preferences,
            Metrics metrics,
            DialogControllerInterface dialogController);
}
