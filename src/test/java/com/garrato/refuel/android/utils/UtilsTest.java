/*
 * Exercises the utils package inside the app test setup from AppTestBase: CacheManager's object
 * cache, SharedPreferencesUtil's typed store, Users' token-suffixed keys, TimeUtil's stopwatch and
 * SearchAdapter's rows in a live activity. The Users keys end with whatever login() stores under
 * "token", so that test reads the token only after login.
 */
package com.garrato.refuel.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calnerix.android.R;
import com.garrato.refuel.android.AppTestBase;
import com.garrato.refuel.android.activity.BNGuideActivity;
import com.garrato.refuel.android.adapter.SearchAdapter;
import com.garrato.refuel.android.model.SearchResult;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class UtilsTest extends AppTestBase {

    /** Objects come back as written, a rewrite replaces them; a missing or unreadable key gives null. */
    @Test
    public void cacheRoundTrip() {
        CacheManager.writeObject(new ArrayList<>(Arrays.asList("a", "b")), "rows");
        CacheManager.writeObject(new ArrayList<>(Arrays.asList("c")), "rows");
        assertEquals(Arrays.asList("c"), CacheManager.readObject("rows"));
        assertNull(CacheManager.readObject("never_written"));
        // new Object() isn't Serializable, so writing this list fails; the test needs neither call
        // to throw and the read to give null.
        CacheManager.writeObject(new ArrayList<>(Arrays.asList(new Object())), "broken");
        assertNull(CacheManager.readObject("broken"));
    }

    /** Values come back by the default's type, the default when absent; a null save and reset() clear. */
    @Test
    public void preferencesAreTypedByTheirDefault() {
        // Rows are key, default, value to save; the boxes must match exactly, as assertEquals sees
        // 7 as an Integer and 1.5f as a Float, not a Double.
        Object[][] cases = {{"s", "none", "v"}, {"i", 7, 3}, {"b", true, false}, {"f", 1.5f, 2.5f}, {"l", 9L, 4L}};
        for (Object[] c : cases) {
            // Before its first save each key must read as its default, so the store has to start
            // without these keys.
            assertEquals(c[1], SharedPreferencesUtil.getData((String) c[0], c[1]));
            SharedPreferencesUtil.saveData((String) c[0], c[2]);
            assertEquals(c[2], SharedPreferencesUtil.getData((String) c[0], c[1]));
        }
        SharedPreferencesUtil.saveData("s", null);
        assertEquals("none", SharedPreferencesUtil.getData("s", "none"));
        SharedPreferencesUtil.reset();
        for (Object[] c : cases) {
            assertEquals(c[1], SharedPreferencesUtil.getData((String) c[0], c[1]));
        }
    }

    @Test
    public void userKeysCarryTheStoredToken() {
        Users users = Users.getInstance();
        // Before login() the token is empty or absent, so the key is the bare prefix.
        assertEquals("refuel_history", users.refuelHistory());
        login();
        String token = (String) SharedPreferencesUtil.getData("token", "");
        assertFalse(token.isEmpty());
        assertEquals("refuel_history" + token, users.refuelHistory());
        assertEquals("collect" + token, users.collect());
        assertEquals("head_url" + token, users.headUrl());
        assertEquals("nick_name", users.NICK_NAME);
    }

    @Test
    public void timeUtilMeasuresElapsedMilliseconds() throws InterruptedException {
        // Timing starts at construction; getTimeMill gives the elapsed milliseconds as a String.
        TimeUtil time = new TimeUtil();
        Thread.sleep(60);
        long ms = Long.parseLong(time.getTimeMill());
        // The measured value is the failure message; 5000 leaves room for a slow run.
        assertTrue(String.valueOf(ms), ms >= 60 && ms < 5000);
    }

    /** BNGuideActivity opens; search hits show their name, address and distance (blank without one). */
    @Test
    public void searchRowsInAnOpenedScreen() {
        Activity host = start(BNGuideActivity.class);
        assertFalse(host.isFinishing());
        ListView list = new ListView(host);
        host.setContentView(list);
        SearchAdapter adapter = new SearchAdapter();
        list.setAdapter(adapter);
        SearchResult near = new SearchResult();
        near.name = "科技园加油站";
        near.location = "深圳市南山区科技中一路";
        // distance is a String in kilometres; the row appends "km" to it, 1.33 giving "1.33km".
        near.distance = "1.33";
        SearchResult far = new SearchResult();
        far.name = "松坪加油站";
        far.location = "深圳市南山区松坪山路5号";
        adapter.setData(new ArrayList<>(Arrays.asList(near, far)));
        assertEquals(2, list.getCount());
        assertEquals(far, adapter.getItem(1));
        View row = adapter.getView(0, null, list);
        assertEquals("科技园加油站", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("深圳市南山区科技中一路", ((TextView) row.findViewById(R.id.tv_location)).getText().toString());
        assertEquals("1.33km", ((TextView) row.findViewById(R.id.tv_distance)).getText().toString());
        // Passing the first row back as convertView checks that a reused row is fully rebound,
        // including clearing near's distance for far.
        row = adapter.getView(1, row, list);
        assertEquals("松坪加油站", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.tv_distance)).getText().toString());
    }
}
