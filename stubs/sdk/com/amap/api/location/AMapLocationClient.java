// Stand-in for the AMap location SDK's AMapLocationClient (a device and a server, not rebuilt):
// startLocation reports Android's own last known location (LocationManager: GPS_PROVIDER, then
// NETWORK_PROVIDER), read when the report runs, once, on the main thread, as an AMapLocation with
// error code 0; with no known location it reports error 6 (or 12 when the permission is missing).
// stopLocation and onDestroy stop it: no report arrives after them.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onLocationChanged(locate());
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Stored but never read: interval and once-only settings, which steer the SDK's client, change
     * nothing here.
     */
    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        mainHandler.removeCallbacks(report);
        mainHandler.post(report);
    }

    public void stopLocation() {
        mainHandler.removeCallbacks(report);
    }

    public void onDestroy() {
        mainHandler.removeCallbacks(report);
        listener = null;
    }

    private AMapLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return new AMapLocation(6, "定位失败: 没有定位服务");
        }
        try {
            // option.getLocationMode() is Hight_Accuracy, the only mode: GPS first, then the network.
            Location location = lastKnown(manager, LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = lastKnown(manager, LocationManager.NETWORK_PROVIDER);
            }
            if (location == null) {
                return new AMapLocation(6, "定位失败: 没有可用的位置");
            }
            return new AMapLocation(location);
        } catch (SecurityException e) {
            return new AMapLocation(12, "缺少定位权限");
        }
    }

    private static Location lastKnown(LocationManager manager, String provider) {
        try {
            return manager.getLastKnownLocation(provider);
        } catch (IllegalArgumentException e) {
            return null; // this device has no such provider
        }
    }
}
