/*
 * Drives the station map screen under Robolectric with the device placed at HERE. openMap starts
 * the activity and waits until station markers appear. The helpers find a marker by station id,
 * turn a marker's map position into a screen point for a tap, and press the partner/all switch by
 * its place on screen. The tests then check the detail panel, marker icons, navigation, zoom and
 * recentre buttons, the back key, the first-run oil grade dialog and scanning a station code.
 * RefuelActivity.mLatLng is static, so the @After step puts it back to HOME for later tests.
 */
package com.garrato.refuel.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.calnerix.android.R;
import com.dtr.zxing.activity.CaptureActivity;
import com.garrato.refuel.android.AppTestBase;
import com.garrato.refuel.android.activity.nav.BasicNaviActivity;
import com.garrato.refuel.android.model.GasStation;
import com.garrato.refuel.android.utils.DialogHelper;
import com.garrato.refuel.android.utils.SharedPreferencesUtil;
import com.garrato.refuel.android.view.SwitcherBarIndicator;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RefuelActivityTest extends AppTestBase {
    /** The app's own default place, where the other station screens' tests put the user. */
    static final LatLng HOME = new LatLng(22.56265916, 113.95225525);
    /**
     * Where locate() puts the device for these tests. The camera target and the navigation start
     * are asserted against it.
     */
    private static final LatLng HERE = new LatLng(22.5500, 113.9500);

    @After
    public void restoreLocation() {
        // mLatLng is static on the activity class, so the location set by openMap would otherwise
        // carry over into other test classes that expect HOME.
        RefuelActivity.mLatLng = HOME;
    }

    /**
     * Starts the map with the device at HERE and the first-run flag set as given. True makes the
     * activity show its oil grade dialog, as firstRunOilChoice checks.
     */
    private static RefuelActivity openMap(boolean firstRun) {
        locate(HERE.latitude, HERE.longitude);
        SharedPreferencesUtil.saveData("isFirst", firstRun);
        RefuelActivity refuel = start(RefuelActivity.class);
        // Markers arrive after the station request completes. Waiting until at least one station
        // marker exists keeps the tests from reading an empty map.
        waitFor(() -> !stations(refuel).isEmpty());
        // The extra 50 ms of idle lets main-looper work posted after the markers are added run
        // before any tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return refuel;
    }

    private static AMap map(Activity a) {
        return ((MapView) a.findViewById(R.id.bmapView)).getMap();
    }

    /**
     * Collects the GasStation carried by every marker that has a position. Markers without one are
     * left out, and a marker holding any other object would fail the cast.
     */
    private static List<GasStation> stations(Activity a) {
        List<GasStation> l = new ArrayList<>();
        for (Marker m : map(a).getMarkers()) {
            if (m.getPosition() != null) l.add((GasStation) m.getObject());
        }
        return l;
    }

    /**
     * Finds a station's marker by id. When none matches it fails the test with an AssertionError
     * naming the id, rather than returning null.
     */
    private static Marker marker(Activity a, long id) {
        for (Marker m : map(a).getMarkers()) {
            if (m.getPosition() != null && ((GasStation) m.getObject()).getId() == id) return m;
        }
        throw new AssertionError("no marker for station " + id);
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /**
     * Taps a marker the way a finger would. The map's projection turns the marker's LatLng into
     * view pixels, a down and an up event are dispatched to the MapView at that point, and 300 ms
     * of idle lets the map's click handling run.
     */
    private static void tap(Activity a, Marker m) {
        Point p = map(a).getProjection().toScreenLocation(m.getPosition());
        View view = a.findViewById(R.id.bmapView);
        touch(view, MotionEvent.ACTION_DOWN, p.x, p.y);
        touch(view, MotionEvent.ACTION_UP, p.x, p.y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * getItemPosition gives an x offset inside the bar, to which the bar's window x is added; y is
     * the bar's vertical middle. Moving the bar therefore moves the touch with it.
     */
    private static void flipSwitch(Activity a, int item) {
        SwitcherBarIndicator bar = (SwitcherBarIndicator) a.findViewById(R.id.custom_switcher_bar_indicator);
        // A finger on the screen: whatever lies over the switch's end takes the tap.
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        View screen = a.getWindow().getDecorView();
        touch(screen, MotionEvent.ACTION_DOWN, at[0] + bar.getItemPosition(item), at[1] + bar.getHeight() / 2f);
        touch(screen, MotionEvent.ACTION_UP, at[0] + bar.getItemPosition(item), at[1] + bar.getHeight() / 2f);
        settle();
    }

    /**
     * True when any station on the map has the given type. The switch tests treat type 1 as the
     * stations that appear only with the switch on item 1.
     */
    private static boolean hasType(Activity a, int type) {
        for (GasStation s : stations(a)) if (s.getType() == type) return true;
        return false;
    }

    @Test
    public void mapMarkersPanelAndCamera() {
        // Not a first run, so no oil grade dialog may have been shown.
        RefuelActivity refuel = openMap(false);
        assertNull(ShadowDialog.getLatestDialog());
        AMap map = map(refuel);
        // The camera reaches zoom 14 only after startup work, so the test waits for that before
        // checking that the target is HERE.
        waitFor(() -> map.getCameraPosition().zoom == 14f);
        assertEquals(HERE.latitude, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(HERE.longitude, map.getCameraPosition().target.longitude, 1e-9);

        // Tapping station 1 opens the bottom panel and swaps its marker to the pressed icon. The
        // 0.56km fits the navigation end asserted below, (22.5480, 113.9450): 0.002° of latitude
        // is about 0.22 km and 0.005° of longitude at this latitude about 0.51 km, about 0.56 km
        // together.
        tap(refuel, marker(refuel, 1));
        View panel = refuel.findViewById(R.id.gas_map_detail_out_ll);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("科苑加油站", text(refuel, R.id.station_name));
        assertEquals("距离0.56km", text(refuel, R.id.station_distance));
        assertEquals(R.drawable.home_land_mark_pressed, marker(refuel, 1).getIcon().getResId());

        View mapView = refuel.findViewById(R.id.bmapView);
        // A tap at pixel (1, 1), away from any marker, counts as a map click and hides the panel.
        // The one-second idle gives the hide time to run.
        touch(mapView, MotionEvent.ACTION_DOWN, 1, 1);
        touch(mapView, MotionEvent.ACTION_UP, 1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, panel.getVisibility());

        // performClick does not check visibility, so the hidden panel still opens the detail
        // screen of the station last selected, with its id sent as the string extra "id".
        panel.performClick();
        Intent detail = shadowOf(refuel).getNextStartedActivity();
        assertEquals(StationDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("id"));

        // Station 1 is selected again before the right-hand button starts navigation.
        tap(refuel, marker(refuel, 1));
        click(refuel, R.id.right);
        BasicNaviActivity nav = next(refuel, BasicNaviActivity.class);
        AMap route = ((MapView) nav.findViewById(R.id.navi_map)).getMap();
        List<Marker> ends = route.getMarkers();
        // The route map has two markers: the start at HERE and the end at the station. Its camera
        // targets their midpoint, (22.5500 + 22.5480) / 2 = 22.5490 in latitude.
        assertEquals(2, ends.size());
        assertEquals(HERE.latitude, ends.get(0).getPosition().latitude, 1e-9);
        assertEquals(22.5480, ends.get(1).getPosition().latitude, 1e-9);
        assertEquals(113.9450, ends.get(1).getPosition().longitude, 1e-9);
        assertEquals((HERE.latitude + 22.5480) / 2, route.getCameraPosition().target.latitude, 1e-9);
        click(nav, R.id.tv_back);
        assertTrue(nav.isFinishing());

        // Each zoom button steps one level: 14 becomes 15, and two steps down then give 13.
        click(refuel, R.id.btn_zoom_big);
        assertEquals(15f, map.getCameraPosition().zoom, 0f);
        click(refuel, R.id.btn_zoom_small);
        click(refuel, R.id.btn_zoom_small);
        assertEquals(13f, map.getCameraPosition().zoom, 0f);
        // The camera is moved away first, so the recentre button has to bring it back to HERE.
        map.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(22.60, 114.00)));
        click(refuel, R.id.btn_realtime_position);
        assertEquals(HERE.latitude, map.getCameraPosition().target.latitude, 1e-9);

        // A single back press only shows the press-again toast, and the activity must not finish.
        refuel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", lastToast());
        assertFalse(refuel.isFinishing());
    }

    @Test
    public void switchShowsPartnersOrAll() {
        // With the switch on item 0, no type 1 station is shown and every marker uses the plain
        // land-mark icon.
        RefuelActivity refuel = openMap(false);
        assertFalse(hasType(refuel, 1));
        for (Marker m : map(refuel).getMarkers()) {
            assertEquals(R.drawable.home_land_mark, m.getIcon().getResId());
        }
        // Item 1 brings in type 1 stations. Station 13 is one of them and uses the not-partner
        // icon.
        flipSwitch(refuel, 1);
        waitFor(() -> hasType(refuel, 1));
        assertEquals(R.drawable.home_not_partners, marker(refuel, 13).getIcon().getResId());
        // Selecting a not-partner station gives it the selected variant of its icon. Selecting
        // station 1 afterwards returns 13 to its plain icon, so only one marker shows as selected
        // at a time.
        tap(refuel, marker(refuel, 13));
        assertEquals("松坪加油站", text(refuel, R.id.station_name));
        assertEquals(R.drawable.home_not_partners_selected, marker(refuel, 13).getIcon().getResId());
        tap(refuel, marker(refuel, 1));
        assertEquals("科苑加油站", text(refuel, R.id.station_name));
        assertEquals(R.drawable.home_not_partners, marker(refuel, 13).getIcon().getResId());
        assertEquals(R.drawable.home_land_mark_pressed, marker(refuel, 1).getIcon().getResId());
        flipSwitch(refuel, 0);
        waitFor(() -> !hasType(refuel, 1));

        // Set further from the screen's left edge, the switch goes by the end that the finger is on.
        View bar = refuel.findViewById(R.id.switcher_bar);
        ((ViewGroup.MarginLayoutParams) bar.getLayoutParams()).leftMargin = 100;
        // requestLayout and settle let the new margin take effect before the next press, so
        // flipSwitch reads the bar's moved position.
        bar.requestLayout();
        settle();
        flipSwitch(refuel, 1);
        waitFor(() -> hasType(refuel, 1));
        flipSwitch(refuel, 0);
        waitFor(() -> !hasType(refuel, 1));
    }

    @Test
    public void firstRunOilChoice() throws Exception {
        // A fresh process starts with no grade chosen.
        Field chosen = DialogHelper.class.getDeclaredField("oilSelected");
        // oilSelected is private and static, so reflection opens it and setInt takes a null
        // target. A value left over from an earlier test would hide the no-grade case.
        chosen.setAccessible(true);
        chosen.setInt(null, 0);
        RefuelActivity refuel = openMap(true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A first run opens the oil grade dialog over the map.
        assertTrue(dialog.isShowing());
        // Finishing with no grade picked only shows a toast, and the dialog stays open.
        dialog.findViewById(R.id.se_pe_le_finish).performClick();
        assertEquals("您还没有选择油号", lastToast());
        assertTrue(dialog.isShowing());
        // After the second grade button is picked, finishing closes the dialog and stores isFirst
        // as false.
        dialog.findViewById(R.id.se_pe_le_btn2).performClick();
        dialog.findViewById(R.id.se_pe_le_finish).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(false, SharedPreferencesUtil.getData("isFirst", true));

        // The station list shows the chosen grade, 95#(97#), in its header and in its first row,
        // together with that grade's price.
        click(refuel, R.id.ll_station_list);
        GasListActivity list = next(refuel, GasListActivity.class);
        assertEquals("95#(97#)", text(list, R.id.tv_oil));
        View row = GasListActivityTest.row(list, 0);
        assertEquals("95#(97#)", ((TextView) row.findViewById(R.id.tv_oiltype)).getText().toString());
        assertEquals("¥8.14", ((TextView) row.findViewById(R.id.tv_oilprice)).getText().toString());
    }

    @Test
    public void scanOpensRefuelForStation() {
        RefuelActivity refuel = openMap(false);
        // Scanning needs a login: without one, the scan entry opens LoginActivity.
        click(refuel, R.id.ll_scan_qr);
        next(refuel, LoginActivity.class);

        // After login the same entry starts a scan. The capture screen is started with that very
        // intent, and typing "3" into its edit field and pressing button1 finishes it with a
        // result.
        login();
        click(refuel, R.id.ll_scan_qr);
        Intent scan = shadowOf(refuel).getNextStartedActivity();
        CaptureActivity capture = start(CaptureActivity.class, scan);
        type(capture, android.R.id.edit, "3");
        click(capture, android.R.id.button1);
        assertTrue(capture.isFinishing());
        // Robolectric does not pass the result back on its own, so the test hands it to the map
        // screen. Station 3's refuel screen then opens.
        shadowOf(refuel).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        waitFor(() -> shadowOf(refuel).peekNextStartedActivity() != null);
        RefuelMoneyActivity money = next(refuel, RefuelMoneyActivity.class);
        assertEquals("高新加油站", text(money, R.id.tv_title));

        // A scan given up starts nothing; offline, the scan only says so.
        shadowOf(refuel).receiveResult(scan, Activity.RESULT_CANCELED, null);
        settle();
        assertNull(shadowOf(refuel).getNextStartedActivity());
        // offline() cuts the network, so an OK scan result now ends in the no-network toast and
        // nothing is started.
        offline();
        shadowOf(refuel).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "3"));
        settle();
        assertEquals("未连接网络", lastToast());
        assertNull(shadowOf(refuel).getNextStartedActivity());
    }
}
