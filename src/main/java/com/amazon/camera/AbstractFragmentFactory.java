package com.amazon.camera;

import com.amazon.camera.activity.Mode;

/**
 * Interface for fragment factories.
 *
 */
public interface AbstractFragmentFactory {
    /**
     * Get the fragment builder.
     *
     * @param mode The mode
     * @return The fragment builder for the mode
     */
    FragmentBuilder getFragmentBuilderForMode(Mode mode);
}
