// Stand-in for the AMap location SDK's AMapLocation (a device and a server, not rebuilt): a
// android.location.Location with the SDK's error code (0 = located) and error text.
package com.amap.api.location;

import android.location.Location;

/**
 * Only the error code and text are kept here; the SDK's class also carries address fields like
 * city.
 */
public class AMapLocation extends Location {
    private final int errorCode;
    private final String errorInfo;

    /** A fix: a copy of the device's location, error code 0. */
    AMapLocation(Location location) {
        super(location);
        errorCode = 0;
        errorInfo = "success";
    }

    /** No fix: the error code and its text. */
    AMapLocation(int errorCode, String errorInfo) {
        super("lbs");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }
}
