package com.amazon.camera;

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
        return 1280;
    }

    @Override
    public boolean shouldSendToBackOnStop() {
        // The stock activity stays in place on stop, unlike the tablet provider.
        return false;
    }
}
