/*
 * Supplies DetailInterface instances by wrapping an OrientationModel in a new DetailFragment, with
 * TAG set to that fragment's simple class name.
 */
package com.amazon.missioncontrol.poc.factories;

import com.amazon.camera.model.OrientationModel;
import com.amazon.missioncontrol.poc.fragments.DetailFragment;
import com.amazon.missioncontrol.poc.interfaces.DetailInterface;

public class DetailFactory {
    public static final String TAG = DetailFragment.class.getSimpleName();

    public static DetailInterface getInstance(OrientationModel orientationModel){
        return new DetailFragment(orientationModel);
    }
}
