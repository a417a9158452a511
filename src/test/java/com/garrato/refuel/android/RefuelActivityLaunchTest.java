/*
 * Checks the launch screen's map against what the server holds. nearest() computes the expected
 * ids from the server's own station table, under its lock. shown() reads the ids back from the
 * markers and checks each marker's icon by station type. The test finds the launcher activity
 * through the package manager, waits for the first markers and compares them with the
 * partners-only list. It then taps the switcher and waits until the markers equal the list over
 * all station types.
 */
package com.garrato.refuel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.calnerix.android.R;
import com.garrato.refuel.android.model.GasStation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import kakaserver.KakaServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Launches the manifest's launcher activity as RunApp does and checks its markers against the server. */
public class RefuelActivityLaunchTest extends AppTestBase {
    /**
     * Position given to locate() and origin of every distance.
     */
    private static final double LAT = 22.5627, LNG = 113.9523;

    /** The server's first page (10) of the stations the map asks for, nearest first. */
    private static List<Long> nearest(boolean partnersOnly) {
        List<KakaServer.Station> all = new ArrayList<>();
        synchronized (server) {
            for (KakaServer.Station s : server.stations.values()) {
                // A station counts if it is type 0 (when only partners are asked for), lists oil0,
                // and lies within 10000 m.
                if ((!partnersOnly || s.type == 0) && s.oil.containsKey("oil0") && metres(s) <= 10000) {
                    all.add(s);
                }
            }
        }
        // Sorting by distance and cutting to ten keeps all matches when there are fewer than ten.
        all.sort(Comparator.comparingDouble(RefuelActivityLaunchTest::metres));
        List<Long> ids = new ArrayList<>();
        for (KakaServer.Station s : all.subList(0, Math.min(10, all.size()))) {
            ids.add(s.id);
        }
        return ids;
    }

    private static double metres(KakaServer.Station s) {
        // Flat-earth distance: longitude degrees are shrunk by cos(latitude), and one degree is
        // taken as 111195 m. Here cos is about 0.9235, so 0.01° east is about 1027 m.
        double dy = s.lat - LAT, dx = (s.lng - LNG) * Math.cos(Math.toRadians(LAT));
        return Math.sqrt(dx * dx + dy * dy) * 111195;
    }

    private static List<Long> shown(MapView map) {
        List<Long> ids = new ArrayList<>();
        for (Marker m : map.getMap().getMarkers()) {
            GasStation station = (GasStation) m.getObject();
            ids.add((long) station.getId());
            // Type 0 stations must carry the partner icon, and all others the non-partner one.
            int icon = station.getType() == 0 ? R.drawable.home_land_mark : R.drawable.home_not_partners;
            assertEquals("icon of station " + station.getId(), icon, m.getIcon().getResId());
        }
        return ids;
    }

    @Test
    public void launchShowsTheServersNearestPartnersThenAllStations() throws Exception {
        locate(LAT, LNG);
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = start(type, launch);
        MapView map = (MapView) activity.findViewById(R.id.bmapView);
        // Markers appear once the first reply is drawn. settle then lets any further update finish
        // before comparing.
        waitFor(() -> !map.getMap().getMarkers().isEmpty());
        settle();
        assertEquals(nearest(true), shown(map));

        // Touching the switcher's right end asks for every station.
        View bar = activity.findViewById(R.id.custom_switcher_bar_indicator);
        // A point a quarter of the bar's height in from its right end, halfway down.
        int x = bar.getWidth() - bar.getHeight() / 4, y = bar.getHeight() / 2;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        List<Long> all = nearest(false);
        // Stations 12 and 9 must be among the expected ids. The wait then holds until the markers
        // match that list exactly, order included.
        assertTrue(all.contains(12L) && all.contains(9L));
        waitFor(() -> shown(map).equals(all));
    }
}
