/*
 * Checks the favourites screen against the in-process test server. Favourites are added straight
 * into the server's list, and the screen is started. The rows are then read by asking the list's
 * adapter to build each row view. Before each test the static RefuelActivity.mLatLng is set to
 * RefuelActivityTest.HOME, because the distance cell depends on it. One test deletes a favourite
 * and opens the one left. The other pages through twelve favourites online, then reopens the
 * screen offline.
 */
package com.garrato.refuel.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calnerix.android.R;
import com.garrato.refuel.android.AppTestBase;

import kakaserver.KakaServer;

import org.junit.Before;
import org.junit.Test;

public class CollectActivityTest extends AppTestBase {

    @Before
    public void locatedAtHome() {
        RefuelActivity.mLatLng = RefuelActivityTest.HOME;
    }

    /**
     * Adds a favourite for member 205 under the server's monitor, as every access to the server's
     * lists in these tests does. The id is 8000 plus the station id, so station 3 gets favourite
     * 8003. Calling this twice for one station gives two favourites with the same id.
     */
    private static void favourite(long supId) {
        synchronized (server) {
            KakaServer.Favourite f = new KakaServer.Favourite();
            f.id = 8000 + supId;
            f.memberId = 205;
            f.supId = supId;
            f.createTime = "2030-01-01 10:00:00";
            server.favourites.add(f);
        }
    }

    private static ListView rows(CollectActivity a) {
        return (ListView) a.findViewById(R.id.collection_list);
    }

    /**
     * Builds a fresh row with no recycled view, so it shows the adapter's current data even for
     * positions that are not on screen.
     */
    private static View row(CollectActivity a, int i) {
        return rows(a).getAdapter().getView(i, null, rows(a));
    }

    private static String cell(CollectActivity a, int i, int id) {
        return ((TextView) row(a, i).findViewById(id)).getText().toString();
    }

    @Test
    public void favouritesDeleteAndOpen() {
        login();
        favourite(1);
        favourite(3);
        CollectActivity a = start(CollectActivity.class);
        // Two favourites were added, so the count reaches 2 once the load has finished; row 0 is
        // station 1 and row 1 is station 3.
        waitFor(() -> rows(a).getCount() == 2);
        assertEquals("科苑加油站", cell(a, 0, R.id.tv_name));
        assertEquals("深圳市南山区科苑路15号", cell(a, 0, R.id.tv_location));
        assertEquals("距离1.79km", cell(a, 0, R.id.tv_distance));
        assertEquals("高新加油站", cell(a, 1, R.id.tv_name));

        // Deleting row 0 must remove station 1 both on screen and in the server's list, leaving
        // only supId 3.
        row(a, 0).findViewById(R.id.delete_collect).performClick();
        waitFor(() -> rows(a).getCount() == 1);
        assertEquals("高新加油站", cell(a, 0, R.id.tv_name));
        synchronized (server) {
            assertEquals(1, server.favourites.size());
            assertEquals(3, server.favourites.get(0).supId);
        }

        // The detail intent carries the station id as a String extra, so the remaining station 3
        // arrives as "3".
        rows(a).performItemClick(row(a, 0), 0, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(StationDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3", detail.getStringExtra("id"));
    }

    @Test
    public void offlineShowsCachedFavourites() {
        login();
        // Twelve favourites fill one page of ten, so the last two appear only after scrolling to
        // the end.
        for (long id = 1; id <= 12; id++) {
            favourite(id);
        }
        CollectActivity online = start(CollectActivity.class);
        waitFor(() -> rows(online).getCount() == 10);
        scrollToEnd(rows(online));
        waitFor(() -> rows(online).getCount() == 12);
        // Position 11 is the twelfth favourite, station 12, so its id extra is "12".
        rows(online).performItemClick(row(online, 11), 11, 11);
        assertEquals("12", shadowOf(online).getNextStartedActivity().getStringExtra("id"));

        // Reopened offline, the list starts again at the first page.
        offline();
        CollectActivity offline = start(CollectActivity.class);
        assertEquals("未连接网络", lastToast());
        assertEquals(10, rows(offline).getCount());
        assertEquals("科苑加油站", cell(offline, 0, R.id.tv_name));
    }
}
