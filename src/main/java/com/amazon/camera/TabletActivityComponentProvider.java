/*
 * Supplies tablet activity components: the same base fragment factory and stable fullscreen system
 * UI flags as the stock provider, plus a tablet capabilities provider on each call and true for
 * shouldSendToBackOnStop.
 */
package com.amazon.camera;

import android.view.View;

public class TabletActivityComponentProvider implements CameraActivityComponentProviderInterface {

    @Override
    public AbstractFragmentFactory getFragmentFactory() {
      return new BaseFragmentFactory();
    }

    @Override
    public DeviceFragmentCapabilitiesProviderInterface getFragmentProvider(CameraActivity activity) {
        return new TabletFragmentCapabilitiesProvider(activity);
    }

    @Override
    public int getSystemUiFlags() {
      return View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    }

    @Override
    public boolean shouldSendToBackOnStop() {
        return true;
    }
}
