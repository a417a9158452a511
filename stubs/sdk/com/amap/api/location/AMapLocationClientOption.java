// Stand-in for the AMap location SDK's AMapLocationClientOption (a device and a server, not rebuilt):
// the client's settings, kept as set. High accuracy means GPS first, then the network.
package com.amap.api.location;

public class AMapLocationClientOption {
    /**
     * The SDK also has Battery_Saving and Device_Sensors modes.
     */
    public enum AMapLocationMode {
        Hight_Accuracy
    }

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        locationMode = mode;
        return this;
    }

    public AMapLocationMode getLocationMode() {
        return locationMode;
    }
}
