// Stand-in for the AMap SDK's LocationSource (a renderer, not rebuilt): what feeds the map its
// "my location"; the map activates it when setMyLocationEnabled(true) and deactivates it when turned
// off or destroyed.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
