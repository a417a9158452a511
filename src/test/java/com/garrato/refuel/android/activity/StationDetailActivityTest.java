/*
 * Opens the station detail screen for stations held by the in-process server and checks what it
 * shows. It also covers favourites, comment paging and reload, sharing and the gun choice. The
 * helpers change the server's data before a screen opens; addComments and addGun write under
 * synchronized (server), the same lock the assertions hold while reading. open waits for the name
 * field to fill, so the checks after it see the loaded station. The location is fixed at HOME
 * before each test because the navigation start point is taken from it.
 */
package com.garrato.refuel.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.calnerix.android.R;
import com.garrato.refuel.android.AppTestBase;
import com.garrato.refuel.android.activity.nav.BasicNaviActivity;
import com.garrato.refuel.android.adapter.GalleryAdapter;

import kakaserver.KakaServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StationDetailActivityTest extends AppTestBase {

    @Before
    public void locatedAtHome() {
        // This static field supplies the navigation intent's "start" point checked in
        // showsStationFromServer.
        RefuelActivity.mLatLng = RefuelActivityTest.HOME;
    }

    private static StationDetailActivity open(String id) {
        StationDetailActivity a = start(StationDetailActivity.class, new Intent().putExtra("id", id));
        // The name stays empty until the station answer is applied, so waiting on it keeps the
        // tests from reading half-filled views.
        waitFor(() -> text(a, R.id.tv_name).length() > 0);
        return a;
    }

    private static ListView comments(StationDetailActivity a) {
        return (ListView) a.findViewById(R.id.lv_comments);
    }

    /** The text of comment row i (the list's first row is the station's header). */
    private static String comment(StationDetailActivity a, int i) {
        ListView l = comments(a);
        // Shifted by one past the header row, so comment 0 is adapter position 1.
        View row = l.getAdapter().getView(i + 1, null, l);
        return ((TextView) row.findViewById(R.id.contentTextView)).getText().toString();
    }

    private static void addComments(long supId, String... contents) {
        synchronized (server) {
            for (String c : contents) {
                KakaServer.Comment x = new KakaServer.Comment();
                // Ids grow with the list size, so each added comment gets its own id; with 2
                // comments present, the first one added gets 9002 and the next 9003.
                x.id = 9000 + server.comments.size();
                x.supId = supId;
                x.memberPhone = PHONE;
                x.score = 4;
                x.content = c;
                // The minute also grows with the list size, so each later comment carries a later
                // time; with 5 comments present this gives 10:15:00.
                x.modifyTime = "2030-01-01 10:" + (10 + server.comments.size()) + ":00";
                server.comments.add(x);
            }
        }
    }

    private static void addGun(long supId, String gunNum, String oil) {
        synchronized (server) {
            KakaServer.Gun g = new KakaServer.Gun();
            g.gunNum = gunNum;
            g.oilNum = oil;
            // The name follows the grade, so oil "95" gives "95#汽油", which the gun screen shows
            // once that gun is chosen.
            g.oilName = oil + "#汽油";
            server.stations.get(supId).guns.add(g);
        }
    }

    @Test
    public void showsStationFromServer() {
        StationDetailActivity a = open("1");
        assertEquals("科苑加油站", text(a, R.id.tv_name));
        assertEquals("深圳市南山区科苑路15号", text(a, R.id.tv_address));
        assertEquals(4.5f, ((RatingBar) a.findViewById(R.id.rating)).getRating(), 0.01f);
        assertEquals("2条评价", text(a, R.id.tv_comment_count));
        // Each price line shows a grade, any bracketed second grade, and then the price.
        assertEquals("92#(93#)  ¥7.52", text(a, R.id.tv_oil92));
        assertEquals("95#(97#)  ¥8.14", text(a, R.id.tv_oil95));
        assertEquals("98#  ¥9.02", text(a, R.id.tv_oil98));
        assertEquals("0#  ¥6.95", text(a, R.id.tv_oil0));
        assertEquals("优惠券：\n充值满100元送10元加油券", text(a, R.id.tv_coupons));
        assertEquals("立减：\n满100元享9.5折\n满300元立减20元", text(a, R.id.tv_discounts));
        assertTrue(((Gallery) a.findViewById(R.id.gallery)).getAdapter() instanceof GalleryAdapter);
        // Two comments plus the header row make three rows.
        assertEquals(3, comments(a).getCount());
        assertEquals("服务不错，就是排队有点久", comment(a, 0));
        assertEquals("油价实惠，加油很快", comment(a, 1));

        click(a, R.id.tv_nav);
        Intent nav = shadowOf(a).getNextStartedActivity();
        assertEquals(BasicNaviActivity.class.getName(), nav.getComponent().getClassName());
        LatLng end = nav.getParcelableExtra("end");
        // The end point is the station's coordinates, passed as a parcelable LatLng.
        assertEquals(22.5480, end.latitude, 1e-9);
        assertEquals(113.9450, end.longitude, 1e-9);
        assertEquals(RefuelActivity.mLatLng.latitude, ((LatLng) nav.getParcelableExtra("start")).latitude, 1e-9);
        click(a, R.id.tv_back);
        assertTrue(a.isFinishing());

        // A grade the station does not sell shows no price.
        StationDetailActivity twelve = open("12");
        // Station 12 has no 98 price, so that line is hidden while the 92 line still shows.
        assertEquals(View.GONE, twelve.findViewById(R.id.tv_oil98).getVisibility());
        assertEquals(View.VISIBLE, twelve.findViewById(R.id.tv_oil92).getVisibility());
    }

    @Test
    public void favouriteAddsThenRemoves() {
        StationDetailActivity a = open("1");
        click(a, R.id.tv_collect);
        // When logged out, the favourite button opens login first.
        next(a, LoginActivity.class);

        login();
        click(a, R.id.tv_collect);
        assertEquals("收藏成功", lastToast());
        assertEquals("取消收藏", text(a, R.id.tv_collect));
        CollectActivity list = start(CollectActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.collection_list);
        assertEquals(1, rows.getCount());

        // Another page of the same station does not know it is a favourite: the server says so.
        click(open("1"), R.id.tv_collect);
        assertEquals("已收藏该加油站", lastToast());

        // The first screen knows it added the favourite, so its next click removes it.
        click(a, R.id.tv_collect);
        assertEquals("已取消收藏", lastToast());
        assertEquals("收藏", text(a, R.id.tv_collect));
        synchronized (server) {
            assertTrue(server.favourites.isEmpty());
        }
        list = start(CollectActivity.class);
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void commentsPageAndReload() {
        addComments(2, "c1", "c2", "c3", "c4", "c5", "c6", "c7", "c8", "c9", "c10", "c11", "c12");
        StationDetailActivity a = open("2");
        // The first page holds ten comments plus the header, newest first, so c12 leads.
        waitFor(() -> comments(a).getCount() == 11);
        assertEquals("c12", comment(a, 0));
        scrollToEnd(comments(a));
        // Scrolling to the end loads the remaining two comments, making 13 rows with c1 last at
        // comment index 11.
        waitFor(() -> comments(a).getCount() == 13);
        assertEquals("c1", comment(a, 11));
        scrollToEnd(comments(a));
        // A further scroll finds no more pages, so the count stays at 13.
        settle();
        assertEquals(13, comments(a).getCount());

        addComments(2, "newest");
        // The comment broadcast makes the screen reload from the first page, which brings it back
        // to eleven rows with the new comment on top.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.garrato.app.COMMENT"));
        waitFor(() -> comments(a).getCount() == 11 && "newest".equals(comment(a, 0)));
    }

    @Test
    public void shareReachesServer() {
        login();
        StationDetailActivity a = open("3");
        click(a, R.id.tv_share);
        assertEquals(View.VISIBLE, a.findViewById(R.id.share_parent).getVisibility());
        click(a, R.id.share_qq);
        // The share is a request, so the test waits until the server has recorded it before
        // reading its fields.
        waitFor(() -> {
            synchronized (server) {
                return server.shares.size() == 1;
            }
        });
        synchronized (server) {
            assertEquals("3", server.shares.get(0).supId);
            assertEquals("qq", server.shares.get(0).channel);
        }
    }

    @Test
    public void gunsSortedAndChosen() {
        // Guns 12 and 10 are added, in that order, beside station 1's guns 1 to 5. The spinner
        // lists 10 before 12 and after 5, so the order is numeric, not by string or by insertion.
        addGun(1, "12", "92");
        addGun(1, "10", "95");
        StationDetailActivity a = open("1");
        click(a, R.id.tv_gun);
        SelectGunActivity guns = next(a, SelectGunActivity.class);
        Spinner spinner = (Spinner) guns.findViewById(R.id.btn_tips);
        String[] nums = {"1", "2", "3", "4", "5", "10", "12"};
        assertEquals(nums.length, spinner.getCount());
        for (int i = 0; i < nums.length; i++) {
            assertTrue(spinner.getItemAtPosition(i).toString().contains("请选" + nums[i] + "号油枪"));
        }
        // The tips text lists guns in the same numeric order: 5 comes before 10, although as
        // strings "10" would sort first.
        assertTrue(text(guns, R.id.oil_tips).indexOf("请选5号") < text(guns, R.id.oil_tips).indexOf("请选10号"));
        // Position 5 is gun 10, which was added with oil 95.
        spinner.setSelection(5);
        settle();
        assertEquals("95#汽油", text(guns, R.id.tv_oilType));
        click(guns, R.id.btn_ok);
        assertTrue(guns.isFinishing());

        // No listed gun: the screen stays.
        synchronized (server) {
            // Station 2 still exists but has no guns, so btn_ok has no valid gun to accept.
            server.stations.get(2L).guns.clear();
        }
        StationDetailActivity two = open("2");
        click(two, R.id.tv_gun);
        guns = next(two, SelectGunActivity.class);
        click(guns, R.id.btn_ok);
        assertEquals("请输入有效油枪号", lastToast());
        assertFalse(guns.isFinishing());

        // The server's message shows instead of a crash.
        synchronized (server) {
            // Once the station is gone, the server answers with an error message and the gun
            // screen shows it as a toast.
            server.stations.remove(2L);
        }
        click(two, R.id.tv_gun);
        next(two, SelectGunActivity.class);
        assertEquals("加油站不存在", lastToast());
    }
}
