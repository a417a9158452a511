/*
 * Tests the screen that turns a refuel amount and a chosen coupon into an order. openRefuel logs
 * in and reaches the screen from station 1's detail page, placeOrder types an amount and submits
 * it, and onlyOrder returns the one order the fake server must hold. The tests check the input
 * toasts, the coupon and invoice choices, the amounts on the pay screen, the discount tiers, the
 * unpaid-order guard and the login redirect.
 */
package com.garrato.refuel.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.calnerix.android.R;
import com.garrato.refuel.android.AppTestBase;
import com.garrato.refuel.android.utils.SharedPreferencesUtil;

import java.time.Duration;

import kakaserver.KakaServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RefuelMoneyActivityTest extends AppTestBase {

    /** Opens station 1's page and taps "refuel", as the user does. */
    static RefuelMoneyActivity openRefuel() {
        login();
        StationDetailActivity detail = start(StationDetailActivity.class, new Intent().putExtra("id", "1"));
        click(detail, R.id.tv_refuel);
        RefuelMoneyActivity refuel = next(detail, RefuelMoneyActivity.class);
        assertEquals("科苑加油站", text(refuel, R.id.tv_title));
        return refuel;
    }

    /** Places an order of the given amount and answers the pay screen it opens. */
    static PayActivity placeOrder(String amount) {
        RefuelMoneyActivity refuel = openRefuel();
        type(refuel, R.id.et_cost, amount);
        click(refuel, R.id.btn_amount);
        return next(refuel, PayActivity.class);
    }

    private static void pick(ListView list, int row) {
        // Clicks a row with a real row view from the adapter, so the listener gets the view and
        // position a touch would give it.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
    }

    /**
     * Fails unless the server holds exactly one order, then returns that order. Both steps run
     * under the server's lock.
     */
    private static KakaServer.Order onlyOrder() {
        synchronized (server) {
            assertEquals(1, server.orders.size());
            return server.orders.get(0);
        }
    }

    @Test
    public void refuelByAmount() {
        // The saved invoice title is what the invoice checkbox fills in further down.
        SharedPreferencesUtil.saveData("user_invoice", "卡卡科技有限公司");
        RefuelMoneyActivity refuel = openRefuel();
        ListView coupons = (ListView) refuel.findViewById(R.id.coupon_list);
        assertEquals(2, coupons.getAdapter().getCount());

        // Submitting with no amount only shows a toast.
        click(refuel, R.id.btn_amount);
        assertEquals("请输入加油金额", lastToast());
        // An amount of 5 is too small for coupon 0, so picking that coupon is refused with a
        // toast.
        type(refuel, R.id.et_cost, "5");
        pick(coupons, 0);
        assertEquals("您输入的加油金额应大于优惠券金额请输入加油金额", lastToast());
        // With 250, coupon 1 is refused because its start date has not come. Coupon 0 is then
        // accepted and its 10 is shown.
        type(refuel, R.id.et_cost, "250");
        pick(coupons, 1);
        assertEquals("您优惠券还未到使用的日期", lastToast());
        pick(coupons, 0);
        assertEquals("优惠券金额：10元", text(refuel, R.id.tv_coupon));
        ((CheckBox) refuel.findViewById(R.id.cb_fapiao)).performClick();
        assertEquals("卡卡科技有限公司", text(refuel, R.id.tv_invoice));

        click(refuel, R.id.btn_amount);
        PayActivity pay = next(refuel, PayActivity.class);
        // 250 at 9.5折 takes 12.5 off, the coupon 10 more.
        assertEquals("227.5元", text(pay, R.id.tv_amount));
        assertEquals("12.5元", text(pay, R.id.tv_discount));
        assertEquals("250元", text(pay, R.id.tv_price));
        // The order already has its coupon, so the pay screen offers none.
        assertEquals(View.GONE, pay.findViewById(R.id.coupon_parent).getVisibility());
        assertEquals("科苑加油站", text(pay, R.id.tv_station_name));
        // The server order keeps the coupon id and the invoice title, and its amount is the same
        // 227.5 the pay screen shows.
        KakaServer.Order order = onlyOrder();
        assertEquals("206", order.couponId);
        assertEquals("卡卡科技有限公司", order.invoice);
        assertEquals(227.5, order.amount, 0.001);

        // A second order while the first is unpaid opens the history screen instead of paying.
        // After 600 ms that screen shows the unpaid-order dialog.
        RefuelMoneyActivity again = openRefuel();
        type(again, R.id.et_cost, "100");
        click(again, R.id.btn_amount);
        next(again, RefuelHistoryActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg);
        assertEquals("您还有未支付订单", message.getText().toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The history screen resets its static flag in onDestroy, which this test never reaches.
        RefuelHistoryActivity.mType = 0;
    }

    @Test
    public void discountTiers() {
        // Below 100 no tier applies; 300 is past the 9.5折 tier's end and takes the 20 off tier.
        PayActivity pay = placeOrder("50");
        assertEquals("50元", text(pay, R.id.tv_amount));
        assertEquals(0, onlyOrder().discountPrice, 0.001);
        synchronized (server) {
            // Clearing the first order keeps onlyOrder's single-order check valid for the second
            // one.
            server.orders.clear();
        }
        pay = placeOrder("300");
        assertEquals("280元", text(pay, R.id.tv_amount));
        assertEquals(20, onlyOrder().discountPrice, 0.001);
    }

    @Test
    public void refuelNeedsLogin() {
        StationDetailActivity detail = start(StationDetailActivity.class, new Intent().putExtra("id", "1"));
        click(detail, R.id.tv_refuel);
        // Without a login, the refuel screen opens LoginActivity straight away.
        next(next(detail, RefuelMoneyActivity.class), LoginActivity.class);
    }
}
