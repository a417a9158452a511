/*
 * Checks recharging the card balance. A wallet started with an empty Intent shows three
 * promotions, and the amount is validated before a PayForRechargeActivity opens. Paying it creates
 * a WeChat prepay for the new order. The history tests make orders with
 * post(KakaApi.RECHARGE_ORDER) and the stored token. One swipes a row open and deletes it; the
 * other loads a second page after an offline failure. Every test logs in first.
 */
package com.garrato.refuel.android.activity;

import static com.garrato.refuel.android.activity.RefuelHistoryTest.row;
import static com.garrato.refuel.android.activity.RefuelHistoryTest.whileOffline;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calnerix.android.R;
import com.garrato.refuel.android.AppTestBase;
import com.garrato.refuel.android.http.KakaApi;
import com.garrato.refuel.android.utils.SharedPreferencesUtil;
import com.garrato.refuel.android.view.swipelistview.SwipeListView;

import kakaserver.KakaServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RechargeTest extends AppTestBase {

    @Before
    public void member() {
        login();
    }

    private static KakaServer.Order order(int index) {
        synchronized (server) {
            return server.orders.get(index);
        }
    }

    @Test
    public void recharge() {
        // Started with an empty Intent, the wallet shows the recharge promotions in coupon_list.
        CouponActivity wallet = start(CouponActivity.class, new Intent());
        ListView promotions = (ListView) wallet.findViewById(R.id.coupon_list);
        assertEquals(3, promotions.getAdapter().getCount());
        assertEquals("充值满100元送10元优惠券", row(promotions, 0, R.id.tv_name));

        // The amount is checked in turn: empty; 30001, one over the 30000 daily limit; and "."
        // which ends in the request-error toast.
        click(wallet, R.id.btn_next);
        assertEquals("请输入金额", lastToast());
        type(wallet, R.id.et_money, "30001");
        click(wallet, R.id.btn_next);
        assertEquals("单日充值限额30000元，请重新输入金额", lastToast());
        type(wallet, R.id.et_money, ".");
        click(wallet, R.id.btn_next);
        assertEquals("请求出错", lastToast());
        type(wallet, R.id.et_money, "500");
        click(wallet, R.id.btn_next);
        PayForRechargeActivity pay = next(wallet, PayForRechargeActivity.class);
        assertEquals("500元", text(pay, R.id.tv_amount));
        // A 500 recharge gives two 20-yuan coupons, one per line.
        assertEquals("20元加油券  20元\n20元加油券  20元", text(pay, R.id.tv_coupons));

        // Paying creates a prepay for order 0 and leaves it unpaid (payStatus 0).
        click(pay, R.id.btn_pay);
        synchronized (server) {
            assertEquals(order(0).id, server.prepays.get(0).get("orderId"));
        }
        assertEquals(0, order(0).payStatus);
    }

    /** Drags the row at the given position left by the given number of pixels. */
    private static void swipeLeft(SwipeListView list, int position, int dx) {
        // The child index is the position minus the first visible position, since getChildAt
        // counts only views on screen.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // The drag starts 10 px inside the right edge, halfway down the row.
        float x = list.getWidth() - 10, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Four moves 10 ms apart each go a quarter of dx, then the finger lifts at x − dx. For dx
        // = 100, the moves reach x − 25, x − 50, x − 75 and x − 100.
        for (int step = 1; step <= 4; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, x - dx * step / 4f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x - dx, y, 0));
        // Lets the row settle to its open or closed scroll position before it is checked.
        settle();
    }

    @Test
    public void rechargeHistory() {
        String token = (String) SharedPreferencesUtil.getData("token", "");
        // Two orders, 100 then 500; the newest is listed first, so row 0 is 500 with two coupons.
        post(KakaApi.RECHARGE_ORDER, "price", "100", "token", token);
        post(KakaApi.RECHARGE_ORDER, "price", "500", "token", token);
        RechargeHistoryActivity history = start(RechargeHistoryActivity.class);
        SwipeListView list = (SwipeListView) history.findViewById(R.id.sListView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("500元", row(list, 0, R.id.money));
        assertEquals("未支付", row(list, 0, R.id.paystatus));
        assertEquals("赠送2张优惠券", row(list, 0, R.id.quan));

        View first = list.getChildAt(0);
        // A drag of a quarter of the right view's width snaps back to 0, while a full-width drag
        // leaves the row open by exactly that width.
        swipeLeft(list, 0, list.getRightViewWidth() / 4);
        assertEquals(0, first.getScrollX());
        swipeLeft(list, 0, list.getRightViewWidth());
        assertEquals(list.getRightViewWidth(), first.getScrollX());
        first.findViewById(R.id.btn_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定删除该订单", ((TextView) dialog.findViewById(R.id.dialog_msg)).getText().toString());
        // Confirming closes the row and removes the order both from the list and from the server.
        dialog.findViewById(R.id.dialog_ok).performClick();
        settle();
        assertEquals(0, first.getScrollX());
        assertEquals(1, list.getAdapter().getCount());
        synchronized (server) {
            assertEquals(1, server.orders.size());
        }

        // A tap on the row left after the delete opens that order.
        list.performItemClick(list.getChildAt(0), 0, 0);
        PayForRechargeActivity pay = next(history, PayForRechargeActivity.class);
        assertEquals("100元", text(pay, R.id.tv_amount));
        assertEquals("赠送1张优惠券", text(pay, R.id.tv_coupons));
    }

    @Test
    public void rechargeHistoryNextPageAfterOffline() {
        String token = (String) SharedPreferencesUtil.getData("token", "");
        // Eleven orders priced 1 to 11: the first page holds the ten newest, so the eleventh row
        // is the 1-yuan order.
        for (int i = 1; i <= 11; i++) {
            post(KakaApi.RECHARGE_ORDER, "price", String.valueOf(i), "token", token);
        }
        RechargeHistoryActivity history = start(RechargeHistoryActivity.class);
        SwipeListView list = (SwipeListView) history.findViewById(R.id.sListView);
        assertEquals(10, list.getAdapter().getCount());
        // A scroll to the end while offline shows the no-network toast and adds nothing; the next
        // scroll online appends the eleventh row.
        whileOffline(() -> RefuelHistoryTest.scrollToEnd(list));
        assertEquals("未连接网络", lastToast());
        RefuelHistoryTest.scrollToEnd(list);
        assertEquals(11, list.getAdapter().getCount());
        assertEquals("1元", row(list, 10, R.id.money));
    }
}
