/*
 * Supplies Freetime versions of two tablet components: a fragment factory, and a capabilities
 * provider bound to the given activity. Each call returns a new instance.
 */
package com.amazon.camera.freetime;

import com.amazon.camera.AbstractFragmentFactory;
import com.amazon.camera.CameraActivity;
import com.amazon.camera.DeviceFragmentCapabilitiesProviderInterface;
import com.amazon.camera.TabletActivityComponentProvider;

/**
 * The Freetime view construction factory, extension of {@link TabletActivityComponentProvider}
 */
public class FreetimeActivityComponentProvider extends TabletActivityComponentProvider {

    @Override
    public AbstractFragmentFactory getFragmentFactory() {
        return new FreetimeFragmentFactory();
    }

    @Override
    public DeviceFragmentCapabilitiesProviderInterface getFragmentProvider(CameraActivity activity) {
        return new FreetimeCameraFragmentCapabilitiesProvider(activity);
    }
}
