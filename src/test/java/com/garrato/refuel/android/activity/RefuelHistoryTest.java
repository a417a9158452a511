/*
 * Checks the refuel order history screen against the fake server. The helpers place and pay orders
 * through server calls, read text from list rows, page the list by a scroll that comes to rest,
 * cut the network for one step and accept confirmation dialogs. The @Before step logs in and gives
 * the member a pay password, which order() needs to pay by balance. The tests cover row states and
 * paging, the offline cache, deleting by long press, and the detail screens of unpaid and paid
 * orders, including cancel, pay and comment.
 */
package com.garrato.refuel.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.calnerix.android.R;
import com.garrato.refuel.android.AppTestBase;
import com.garrato.refuel.android.BaseApplication;
import com.garrato.refuel.android.http.KakaApi;
import com.garrato.refuel.android.utils.SharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class RefuelHistoryTest extends AppTestBase {

    /** The text of a view in a list row. */
    static String row(ListView list, int position, int id) {
        // Asks the adapter for a fresh row view with nothing to reuse, so the text comes from the
        // data at that position even when the row is off screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Places an order at station 1 through the server and pays it by balance when asked. */
    private static void order(String price, boolean paid) throws JSONException {
        // The token saved by login() authorises both server calls.
        String token = (String) SharedPreferencesUtil.getData("token", "");
        JSONObject reply = new JSONObject(post(KakaApi.ADD_ORDER, "supplierId", "1", "price", price,
                "gunNum", "1", "token", token));
        // Payment uses the order id from the add-order reply's data object and the pay password
        // set in member().
        if (paid) {
            post(KakaApi.ORDER_PAY, "orderid", reply.getJSONObject("data").getString("id"), "token", token,
                    "tradePlatform", "1", "userPlatform", "1", "password", "123123");
        }
    }

    /**
     * Reads the server's order list under its lock, as every server read in these tests does.
     */
    private static int orders() {
        synchronized (server) {
            return server.orders.size();
        }
    }

    /** The user stops scrolling with the last row in sight. */
    static void scrollToEnd(ListView list) {
        // Selects the last row, then calls the list's own scroll listener, read from its private
        // mOnScrollListener field, with SCROLL_STATE_IDLE. The tests rely on that call to load the
        // next page.
        list.setSelection(list.getCount() - 1);
        settle();
        ReflectionHelpers.<AbsListView.OnScrollListener>getField(list, "mOnScrollListener")
                .onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle();
    }

    /** Takes the device off the network for the step, then back on. */
    static void whileOffline(Runnable step) {
        // The current network info is kept first, so it can be put back once the step has run.
        ConnectivityManager manager = (ConnectivityManager) BaseApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        offline();
        step.run();
        shadowOf(manager).setActiveNetworkInfo(network);
    }

    /**
     * Checks the latest dialog's message, presses its OK button and lets the result settle.
     */
    private static void confirm(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(R.id.dialog_msg)).getText().toString());
        dialog.findViewById(R.id.dialog_ok).performClick();
        settle();
    }

    private static void longPress(ListView list, int position) {
        // Calls the long-click listener directly. Only the position is passed; the view argument
        // is null.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
    }

    @Before
    public void member() {
        login();
        synchronized (server) {
            // Orders are paid by balance with this password, so it must match the one order()
            // sends.
            server.members.get(PHONE).payPassword = "123123";
        }
    }

    @Test
    public void ordersWithStatesAndPages() throws JSONException {
        // Ten paid orders are priced 1 to 10, then an unpaid one is priced 11. The list is newest
        // first and a page holds ten rows, so page one shows 11 down to 2 and the order priced 1
        // waits for page two.
        for (int i = 1; i <= 10; i++) {
            order(String.valueOf(i), true);
        }
        order("11", false);
        RefuelHistoryActivity history = start(RefuelHistoryActivity.class);
        ListView list = (ListView) history.findViewById(R.id.listview_history);
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("待支付", row(list, 0, R.id.status));
        assertEquals("¥11", row(list, 0, R.id.oil_cost));
        assertEquals("已支付", row(list, 1, R.id.status));
        assertEquals("待评价", row(list, 1, R.id.tv_comment));
        assertEquals("科苑加油站", row(list, 1, R.id.name));

        // Offline the next page is not fetched; back online the same page is.
        whileOffline(() -> scrollToEnd(list));
        assertEquals("未连接网络", lastToast());
        assertEquals(10, list.getAdapter().getCount());
        // Back online, the next page brings the eleventh row, the order priced 1, together with
        // the load-done toast.
        scrollToEnd(list);
        assertEquals(11, list.getAdapter().getCount());
        assertEquals("¥1", row(list, 10, R.id.oil_cost));
        assertEquals("加载完成", lastToast());
        // A further scroll finds nothing more: the count stays 11 and the no-more toast is shown.
        scrollToEnd(list);
        assertEquals(11, list.getAdapter().getCount());
        assertEquals("没有更多了", lastToast());
    }

    @Test
    public void reopenedOfflineShowsCachedOrders() throws JSONException {
        order("100", true);
        // The first opening, online, fills the cache. Opened again offline, the screen shows the
        // no-network toast but still lists that one order from the cache.
        ListView online = (ListView) start(RefuelHistoryActivity.class).findViewById(R.id.listview_history);
        assertEquals(1, online.getAdapter().getCount());
        offline();
        ListView offline = (ListView) start(RefuelHistoryActivity.class).findViewById(R.id.listview_history);
        assertEquals("未连接网络", lastToast());
        assertEquals(1, offline.getAdapter().getCount());
        assertEquals("¥100", row(offline, 0, R.id.oil_cost));
    }

    @Test
    public void longPressDeletes() throws JSONException {
        // The unpaid order is newer, so it is row 0 and the paid one is row 1.
        order("100", true);
        order("50", false);
        RefuelHistoryActivity history = start(RefuelHistoryActivity.class);
        ListView list = (ListView) history.findViewById(R.id.listview_history);
        // Deleting the paid order asks with its own message, removes it from both the list and the
        // server, and leaves the unpaid row.
        longPress(list, 1);
        confirm("删除已支付订单");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, orders());
        assertEquals("待支付", row(list, 0, R.id.status));

        // Deleting the last order empties the server, and the history screen finishes.
        longPress(list, 0);
        confirm("删除待支付的订单");
        assertEquals(0, orders());
        assertTrue(history.isFinishing());
    }

    @Test
    public void unpaidOrderDetail() throws JSONException {
        String coupon;
        synchronized (server) {
            // The first server coupon is attached when the order is placed. The asserts below show
            // 100 less that coupon as 90.
            coupon = String.valueOf(server.coupons.get(0).id);
        }
        post(KakaApi.ADD_ORDER, "supplierId", "1", "price", "100", "gunNum", "1", "couponId", coupon,
                "token", (String) SharedPreferencesUtil.getData("token", ""));
        RefuelHistoryActivity history = start(RefuelHistoryActivity.class);
        ListView list = (ListView) history.findViewById(R.id.listview_history);
        // Tapping row 0 opens the order detail, which shows the unpaid state, the price after the
        // coupon and the station's address.
        list.performItemClick(null, 0, 0);
        RefuelOrderDetail detail = next(history, RefuelOrderDetail.class);
        assertEquals("待支付", text(detail, R.id.tv_state));
        assertEquals("90元", text(detail, R.id.order_price));
        assertEquals("深圳市南山区科苑路15号", text(detail, R.id.address));
        // On an unpaid order the pay row opens PayActivity.
        click(detail, R.id.pay_parent);
        PayActivity pay = next(detail, PayActivity.class);
        // Placed with the 10 coupon: its own amount, and no second coupon offered.
        assertEquals("90元", text(pay, R.id.tv_amount));
        assertEquals(View.GONE, pay.findViewById(R.id.coupon_parent).getVisibility());
        assertEquals("科苑加油站", text(pay, R.id.tv_station_name));

        // A second detail screen, started from the same intent, is used to cancel the order.
        detail = start(RefuelOrderDetail.class, detail.getIntent());
        click(detail, R.id.cancel_parent);
        assertEquals(0, orders());
        assertTrue(detail.isFinishing());
        // Cancelling deletes the order and finishes the detail. Passing its result code back makes
        // the history screen reload, show no rows and show its empty view.
        shadowOf(history).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), null);
        settle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, history.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void paidOrderDetail() throws JSONException {
        // A car is added first, so the paid order's detail can show its plate number.
        post(KakaApi.ADD_CARS, "token", (String) SharedPreferencesUtil.getData("token", ""),
                "plateNum", "粤B12345", "brand", "大众", "carSeries", "朗逸", "carType", "1.6L");
        order("100", true);
        // payTime is read from the server, so the detail's date is compared with exactly what the
        // server stored.
        String payTime;
        synchronized (server) {
            payTime = server.orders.get(0).payTime;
        }
        RefuelHistoryActivity history = start(RefuelHistoryActivity.class);
        ListView list = (ListView) history.findViewById(R.id.listview_history);
        list.performItemClick(null, 0, 0);
        RefuelOrderDetail detail = next(history, RefuelOrderDetail.class);
        assertEquals("已支付", text(detail, R.id.tv_state));
        assertEquals(payTime, text(detail, R.id.order_date));
        assertEquals("粤B12345", text(detail, R.id.tv_car));
        assertEquals("待评价", text(detail, R.id.comment));

        // Commenting from the detail of a paid order.
        click(detail, R.id.pay_parent);
        // On a paid order the pay row leads to the comment screen. Submitting opens station 1's
        // detail and sets the order's commentStatus to 1 on the server.
        WriteCommentActivity comment = next(detail, WriteCommentActivity.class);
        type(comment, R.id.content, "很好");
        click(comment, R.id.submit);
        StationDetailActivity station = next(comment, StationDetailActivity.class);
        assertEquals("1", station.getIntent().getStringExtra("id"));
        synchronized (server) {
            assertEquals(1, server.orders.get(0).commentStatus);
        }
    }
}
