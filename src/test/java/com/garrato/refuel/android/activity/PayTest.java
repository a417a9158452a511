/*
 * Checks paying an order made by RefuelMoneyActivityTest.placeOrder. Covered cases are balance
 * payment through the pay-password screen (including setting a password first), a coupon chosen
 * before paying, WeChat prepay, a comment after paying, and the missing-phone and
 * forgotten-password branches. order() and balance() read the server's first order and the
 * member's balance under its monitor. payByBalance sets a pay password on the server, then types
 * it. Each test places one order, and the balance starts at 500.
 */
package com.garrato.refuel.android.activity;

import static com.garrato.refuel.android.activity.RefuelMoneyActivityTest.placeOrder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.calnerix.android.R;
import com.garrato.refuel.android.AppTestBase;
import com.garrato.refuel.android.model.GasComments;
import com.garrato.refuel.android.utils.SharedPreferencesUtil;

import java.util.Map;

import kakaserver.KakaServer;

import org.junit.Test;

public class PayTest extends AppTestBase {

    /**
     * Each test places exactly one order, so index 0 is that order.
     */
    private static KakaServer.Order order() {
        synchronized (server) {
            return server.orders.get(0);
        }
    }

    private static double balance() {
        synchronized (server) {
            return server.members.get(PHONE).kakaB;
        }
    }

    /** Pays through the password screen with the member's pay password 123123. */
    private static PaySuccessActivity payByBalance(PayActivity pay) {
        synchronized (server) {
            // Set before the click, so the pay button goes to password entry rather than the reset
            // screen that payByBalanceFirstTime reaches.
            server.members.get(PHONE).payPassword = "123123";
        }
        click(pay, R.id.btn_pay_balance);
        PayPasswordActivity password = next(pay, PayPasswordActivity.class);
        type(password, R.id.et_password, "123123");
        // Nothing is clicked after typing the six digits; settle() lets the password screen submit
        // and move on.
        settle();
        return next(password, PaySuccessActivity.class);
    }

    @Test
    public void payByBalanceFirstTime() {
        // The pay screen shows the locally stored balance, not the server's.
        SharedPreferencesUtil.saveData("user_kakab", "500");
        PayActivity pay = placeOrder("200");
        assertEquals("500卡卡币", text(pay, R.id.tv_balance));
        click(pay, R.id.btn_pay_balance);
        // With no pay password on the server, paying by balance opens the reset screen first.
        ResetPayPasswordActivity reset = next(pay, ResetPayPasswordActivity.class);
        click(reset, R.id.btn_code);
        type(reset, R.id.et_pay_password, "654321");
        // Uses the code the server recorded for this phone when btn_code was pressed.
        type(reset, R.id.et_code, server.lastCode(PHONE));
        click(reset, R.id.btn_reset);
        PayPasswordActivity password = next(reset, PayPasswordActivity.class);

        // A wrong password shows the error toast, clears the field and leaves the balance at 500.
        type(password, R.id.et_password, "111111");
        settle();
        assertEquals("支付密码错误", lastToast());
        assertEquals("", text(password, R.id.et_password));
        assertEquals(500, balance(), 0.001);

        type(password, R.id.et_password, "654321");
        settle();
        PaySuccessActivity success = next(password, PaySuccessActivity.class);
        assertEquals("加油站：科苑加油站", text(success, R.id.tv_station_name));
        assertTrue(pay.isFinishing());
        // An order of 200 is charged 190, as the coupon test's 190 shows, so 500 − 190 = 310 on
        // the server and in local storage.
        assertEquals(310, balance(), 0.001);
        assertEquals("310", SharedPreferencesUtil.getData("user_kakab", ""));

        // The history shows that order once, marked paid.
        RefuelHistoryActivity history = start(RefuelHistoryActivity.class);
        ListView list = (ListView) history.findViewById(R.id.listview_history);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("已支付", RefuelHistoryTest.row(list, 0, R.id.status));
    }

    @Test
    public void couponChosenOnPayScreen() {
        PayActivity pay = placeOrder("200");
        click(pay, R.id.coupon_parent);
        AliveCouponActivity coupons = next(pay, AliveCouponActivity.class);
        ListView list = (ListView) coupons.findViewById(R.id.coupon_list);
        // Only the coupon that has started and that 190 reaches is offered.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(coupons.isFinishing());
        // The picker's result is delivered to the pay screen by hand through its shadow before the
        // amount is read.
        shadowOf(pay).receiveResult(coupons.getIntent(), shadowOf(coupons).getResultCode(),
                shadowOf(coupons).getResultIntent());
        // The one offered coupon takes 10 off the 190 due, giving 180.00.
        assertEquals("180.00元", text(pay, R.id.tv_amount));

        payByBalance(pay);
        // The order records coupon 206 as a String, payStatus 2 means paid, and 500 − 180 leaves
        // 320; the coupon is marked used.
        assertEquals("206", order().couponId);
        assertEquals(2, order().payStatus);
        assertEquals(320, balance(), 0.001);
        synchronized (server) {
            assertTrue(server.coupons.get(0).used);
        }
    }

    @Test
    public void payByWeChat() {
        PayActivity pay = placeOrder("100");
        // WeChat payment only creates one prepay record for the order: the order stays at
        // payStatus 0 and the balance at 500.
        click(pay, R.id.btn_pay_wx);
        synchronized (server) {
            assertEquals(1, server.prepays.size());
            Map<String, Object> prepay = server.prepays.get(0);
            assertEquals(order().id, prepay.get("orderId"));
        }
        assertEquals(0, order().payStatus);
        assertEquals(500, balance(), 0.001);
    }

    @Test
    public void commentAfterPaying() {
        PaySuccessActivity success = payByBalance(placeOrder("100"));
        click(success, R.id.btn_comment);
        WriteCommentActivity comment = next(success, WriteCommentActivity.class);
        click(comment, R.id.rating4);
        type(comment, R.id.content, "加油很快");
        click(comment, R.id.submit);
        StationDetailActivity station = next(comment, StationDetailActivity.class);
        ListView comments = (ListView) station.findViewById(R.id.lv_comments);
        // Row 0 is the station's header; the newest comment comes first.
        GasComments first = (GasComments) comments.getAdapter().getItem(1);
        assertEquals("加油很快", first.content);
        // rating4 gives a score of 4, and the order's commentStatus becomes 1, which the history
        // shows in the comment cell.
        assertEquals(4, first.score, 0.001);
        assertEquals(1, order().commentStatus);

        RefuelHistoryActivity history = start(RefuelHistoryActivity.class);
        ListView list = (ListView) history.findViewById(R.id.listview_history);
        assertEquals("已评价", RefuelHistoryTest.row(list, 0, R.id.tv_comment));
    }

    @Test
    public void withoutPhoneBindsItFirst() {
        PayActivity pay = placeOrder("100");
        // The phone is cleared after the order is placed, so only the pay step sees it missing.
        // Paying by balance then opens the bind screen with action "intent_action_pay".
        SharedPreferencesUtil.saveData("user_phone", "");
        click(pay, R.id.btn_pay_balance);
        Intent bind = shadowOf(pay).getNextStartedActivity();
        assertEquals(BoundtelnumActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("intent_action_pay", bind.getAction());
    }

    @Test
    public void forgotPayPassword() {
        synchronized (server) {
            server.members.get(PHONE).payPassword = "123123";
        }
        PayActivity pay = placeOrder("100");
        click(pay, R.id.btn_pay_balance);
        PayPasswordActivity password = next(pay, PayPasswordActivity.class);
        click(password, R.id.tv_forget);
        ResetPayPasswordActivity reset = next(password, ResetPayPasswordActivity.class);
        // The reset checks three things in turn: a six-digit password, then that a code was typed,
        // then that the code is right. A wrong code keeps the screen open.
        click(reset, R.id.btn_reset);
        assertEquals("请输入6位密码", lastToast());
        type(reset, R.id.et_pay_password, "777777");
        click(reset, R.id.btn_reset);
        assertEquals("请输入验证码", lastToast());
        click(reset, R.id.btn_code);
        // Five digits that differ from the server's code, to reach the wrong-code toast.
        type(reset, R.id.et_code, "00000");
        click(reset, R.id.btn_reset);
        assertEquals("验证码错误", lastToast());
        assertFalse(reset.isFinishing());
        type(reset, R.id.et_code, server.lastCode(PHONE));
        click(reset, R.id.btn_reset);
        // Opened without an order, the reset only closes.
        assertTrue(reset.isFinishing());
        assertNull(shadowOf(reset).getNextStartedActivity());

        // The password screen is still open under the reset screen, and the new password 777777
        // pays the order.
        type(password, R.id.et_password, "777777");
        settle();
        next(password, PaySuccessActivity.class);
        assertEquals(2, order().payStatus);
    }
}
