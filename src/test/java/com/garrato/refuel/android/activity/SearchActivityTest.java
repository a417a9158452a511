/*
 * Types into the search screen with the device fixed at RefuelActivityTest.HOME, then reads the
 * list rows back through the adapter. The tests check name, address, distance, ordering, the empty
 * view and the intent a tap starts. The distance text depends on that fixed location, so the
 * @Before has to run before any screen starts.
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

import org.junit.Before;
import org.junit.Test;

public class SearchActivityTest extends AppTestBase {

    @Before
    public void locatedAtHome() {
        // RefuelActivity.mLatLng is static, so it is set again before each test; the 2.47km
        // distance below is measured from this point.
        RefuelActivity.mLatLng = RefuelActivityTest.HOME;
    }

    private static ListView results(SearchActivity a) {
        return (ListView) a.findViewById(R.id.search_listview);
    }

    private static String cell(SearchActivity a, int i, int id) {
        // Builds a fresh row from the adapter rather than reading a laid-out child, so it works
        // whether or not the list has been measured.
        View row = results(a).getAdapter().getView(i, null, results(a));
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void searchListsMatchesAndOpensStation() {
        SearchActivity a = start(SearchActivity.class);
        type(a, R.id.et_search, "高新");
        waitFor(() -> results(a).getCount() == 1);
        assertEquals("高新加油站", cell(a, 0, R.id.tv_name));
        assertEquals("深圳市南山区高新南一道8号", cell(a, 0, R.id.tv_location));
        assertEquals("2.47km", cell(a, 0, R.id.tv_distance));
        assertEquals(View.GONE, a.findViewById(R.id.empty).getVisibility());

        // A click on position 0 starts the detail screen for that station, whose id is carried as
        // the string extra "id".
        results(a).performItemClick(results(a).getAdapter().getView(0, null, results(a)), 0, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(StationDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3", detail.getStringExtra("id"));

        type(a, R.id.et_search, "没有这个站");
        waitFor(() -> results(a).getCount() == 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void nearestMatchFirstAndClearShowsEmpty() {
        SearchActivity a = start(SearchActivity.class);
        type(a, R.id.et_search, "加油站");
        // Fourteen stations match, and the first row is the one nearest HOME.
        waitFor(() -> results(a).getCount() == 14);
        assertEquals("平山加油站", cell(a, 0, R.id.tv_name));
        click(a, R.id.iv_clear);
        // The clear button empties both the text and the list, and that brings the empty view
        // back.
        assertEquals("", text(a, R.id.et_search));
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty).getVisibility());
    }
}
