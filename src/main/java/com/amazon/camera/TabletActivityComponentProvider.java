package com.amazon.camera;

public class TabletActivityComponentProvider implements CameraActivityComponentProviderInterface {

    @Override
    public AbstractFragmentFactory getFragmentFactory() {
      return new BaseFragmentFactory();
    }

    @Override
    public DeviceFragmentCapabilitiesProviderInterface getFragmentProvider(CameraActivity activity) {
        // Same as the stock provider, apart from the tablet capabilities.
        return new TabletFragmentCapabilitiesProvider(activity);
    }

    @Override
    public int getSystemUiFlags() {
      return 1280;
    }

    @Override
    public boolean shouldSendToBackOnStop() {
        // Unlike the stock provider, the tablet activity is sent to back on stop.
        return true;
    }
}
