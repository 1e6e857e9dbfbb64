/*
 * Supplies the stock activity components: a new base fragment factory and a new stock capabilities
 * provider on each call, system UI flags asking for a stable fullscreen layout, and false for
 * shouldSendToBackOnStop.
 */
package com.amazon.camera;

import android.view.View;

public class StockActivityComponentProvider implements CameraActivityComponentProviderInterface {

    @Override
    public AbstractFragmentFactory getFragmentFactory() {
        return new BaseFragmentFactory();
    }

    @Override
    public DeviceFragmentCapabilitiesProviderInterface getFragmentProvider(CameraActivity activity) {
        return new StockFragmentCapabilitiesProvider(activity);
    }

    @Override
    public int getSystemUiFlags() {
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    }

    @Override
    public boolean shouldSendToBackOnStop() {
        return false;
    }
}
