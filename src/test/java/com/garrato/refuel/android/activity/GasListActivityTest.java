/*
 * Checks the station list. It covers pages of ten, the fuel and sort drop-downs that reload from
 * the first page, a location that arrives late, row and pay taps, and the offline cache. open()
 * stores 92#(93#) as the fuel type before the screen starts, so the oil and price cells use that
 * fuel, and then waits for the first page. RefuelActivity.mLatLng is set to HOME before each test.
 * Rows are read through the adapter, both as views and as GasStation items.
 */
package com.garrato.refuel.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calnerix.android.R;
import com.garrato.refuel.android.AppTestBase;
import com.garrato.refuel.android.model.GasStation;
import com.garrato.refuel.android.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class GasListActivityTest extends AppTestBase {

    @Before
    public void locatedAtHome() {
        RefuelActivity.mLatLng = RefuelActivityTest.HOME;
    }

    static ListView list(GasListActivity a) {
        return (ListView) a.findViewById(R.id.listview);
    }

    static View row(GasListActivity a, int i) {
        return list(a).getAdapter().getView(i, null, list(a));
    }

    private static String cell(GasListActivity a, int i, int id) {
        return ((TextView) row(a, i).findViewById(id)).getText().toString();
    }

    /**
     * Adapter items are GasStation models, so the tests compare them with model values such as
     * getOilPrice rather than with formatted text.
     */
    private static GasStation station(GasListActivity a, int i) {
        return (GasStation) list(a).getAdapter().getItem(i);
    }

    /** Opens a drop-down and picks the item at that position. */
    private static void choose(GasListActivity a, int header, int item) {
        click(a, header);
        // The drop-down is found as the application's latest popup window. Its content view is
        // assumed to be a ListView, so a different popup layout would break this cast.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView();
        items.performItemClick(items.getAdapter().getView(item, null, items), item, 0);
        // Lets the work started by the pick run before the caller checks the list.
        settle();
    }

    private static GasListActivity open() {
        // Saved before start, so the screen reads this fuel type when it first loads.
        SharedPreferencesUtil.saveData("oilname", "92#(93#)");
        GasListActivity a = start(GasListActivity.class);
        waitFor(() -> list(a).getCount() > 0);
        return a;
    }

    @Test
    public void pagesOfStations() {
        GasListActivity a = open();
        // The server holds eleven stations, so the first page shows ten.
        assertEquals(10, list(a).getCount());
        assertEquals("北环加油站", cell(a, 0, R.id.tv_station_name));
        assertEquals("92#(93#)", cell(a, 0, R.id.tv_oiltype));
        assertEquals("¥7.54", cell(a, 0, R.id.tv_oilprice));
        assertEquals("满100元享9.6折", cell(a, 0, R.id.tv_coupon));
        assertEquals("充值满500元送20元优惠券", cell(a, 0, R.id.tv_handsel));
        assertEquals("0条评价", cell(a, 0, R.id.tv_rating_count));
        assertEquals("1.32km", cell(a, 0, R.id.station_distance));

        // The second page adds the eleventh station and the load-complete toast. A further scroll
        // to the end must leave the count at 11, so no empty page is appended.
        scrollToEnd(list(a));
        waitFor(() -> list(a).getCount() == 11);
        assertEquals("加载完成", lastToast());
        scrollToEnd(list(a));
        settle();
        assertEquals(11, list(a).getCount());
    }

    @Test
    public void scrolledRowsShowTheirDiscountAndCoupon() {
        // The nearest station has neither, so its row hides both labels before it scrolls away.
        synchronized (server) {
            server.stations.get(9L).tiers.clear();
            server.stations.get(9L).rules.clear();
        }
        GasListActivity a = open();
        // Child 0 is the on-screen view for station 9, which has no tiers or rules, so its coupon
        // label is GONE.
        assertEquals(View.GONE, list(a).getChildAt(0).findViewById(R.id.tv_coupon).getVisibility());
        scrollToEnd(list(a));
        waitFor(() -> list(a).getCount() == 11);
        // After scrolling, the child views are recycled. Every visible child must show both labels
        // again, so a row view hidden for station 9 has to be reset when another station is bound
        // to it.
        for (int i = 0; i < list(a).getChildCount(); i++) {
            assertEquals(View.VISIBLE, list(a).getChildAt(i).findViewById(R.id.tv_coupon).getVisibility());
            assertEquals(View.VISIBLE, list(a).getChildAt(i).findViewById(R.id.tv_handsel).getVisibility());
        }
    }

    @Test
    public void oilAndSortReloadFirstPage() {
        GasListActivity a = open();
        scrollToEnd(list(a));
        waitFor(() -> list(a).getCount() == 11);

        // Item 2 of the fuel drop-down is 98#. The list had 11 rows, and choosing a fuel must drop
        // it back to the first page of 10.
        choose(a, R.id.select_oil, 2);
        waitFor(() -> "98#".equals(cell(a, 0, R.id.tv_oiltype)) && list(a).getCount() == 10);
        assertEquals("98#", text(a, R.id.tv_oil));
        // The price cell is "¥" followed by the model's oil98 price for the same row.
        assertEquals("¥" + station(a, 0).getOilPrice("oil98"), cell(a, 0, R.id.tv_oilprice));

        // Sort item 0 puts station 7 first. The loop checks that the oil98 prices never decrease
        // down the page.
        choose(a, R.id.select_sortmode, 0);
        waitFor(() -> station(a, 0).getId() == 7);
        assertEquals("价格最低", text(a, R.id.tv_sort));
        for (int i = 1; i < list(a).getCount(); i++) {
            assertTrue(station(a, i - 1).getOilPrice("oil98") <= station(a, i).getOilPrice("oil98"));
        }
        // Sort item 2 puts station 3 first; this choice is the order the reopened screen is
        // expected to remember.
        choose(a, R.id.select_sortmode, 2);
        waitFor(() -> station(a, 0).getId() == 3);

        // Reopened, the list asks for the stored order: the server's new best-rated station comes first.
        synchronized (server) {
            // Raising station 6's score to 5 makes it first under the remembered order, proving
            // that the reopened screen asks the server again.
            server.stations.get(6L).score = 5;
        }
        GasListActivity again = start(GasListActivity.class);
        assertEquals("评分最高", text(again, R.id.tv_sort));
        waitFor(() -> station(again, 0).getId() == 6);
    }

    @Test
    public void locationArrivingLaterLoadsOnFilterChange() {
        // With no location, starting the screen shows the locate-failed toast, and the loading
        // dialog must not stay open.
        RefuelActivity.mLatLng = null;
        SharedPreferencesUtil.saveData("oilname", "92#(93#)");
        GasListActivity a = start(GasListActivity.class);
        assertEquals("定位失败", lastToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Once a location exists, a filter change is enough to load the first page; no restart is
        // needed.
        RefuelActivity.mLatLng = RefuelActivityTest.HOME;
        choose(a, R.id.select_oil, 2);
        waitFor(() -> list(a).getCount() == 10);
        assertEquals("98#", cell(a, 0, R.id.tv_oiltype));
    }

    @Test
    public void rowOpensStationAndPayOpensRefuel() {
        GasListActivity a = open();
        // performItemClick at position 1; the detail intent's id extra is that station's id as a
        // String.
        list(a).performItemClick(row(a, 1), 1, 1);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(StationDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(String.valueOf(station(a, 1).getId()), detail.getStringExtra("id"));

        // The row's pay button opens RefuelMoneyActivity titled with the same station's name.
        row(a, 1).findViewById(R.id.btn_pay).performClick();
        RefuelMoneyActivity money = next(a, RefuelMoneyActivity.class);
        assertEquals(station(a, 1).getName(), text(money, R.id.tv_title));
    }

    @Test
    public void offlineShowsCachedPage() {
        // The list is loaded online first, so the offline start has a cached first page to show.
        open();
        offline();
        GasListActivity offline = start(GasListActivity.class);
        assertEquals("未连接网络", lastToast());
        assertEquals(10, list(offline).getCount());
        assertEquals("北环加油站", cell(offline, 0, R.id.tv_station_name));
    }
}
