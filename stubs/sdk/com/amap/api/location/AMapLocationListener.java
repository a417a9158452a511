// Stand-in for the AMap location SDK's AMapLocationListener (a device and a server, not rebuilt):
// receives the AMapLocationClient's reports on the main thread.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
