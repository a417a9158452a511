/*
 * Tests binding a new phone from the payment screen. bindFromPayment stores a token only, opens
 * PayActivity with a small order and a station, and pays by balance to reach BoundtelnumActivity.
 * It then enters NEW and waits until the server holds a code for that phone. The two tests enter
 * the right or a wrong code and check the toast, the stored phone and the server's members.
 */
package com.garrato.refuel.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.calnerix.android.R;
import com.garrato.refuel.android.AppTestBase;
import com.garrato.refuel.android.model.GasStation;
import com.garrato.refuel.android.model.RefuelOrder;
import com.garrato.refuel.android.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class BindPhoneTest extends AppTestBase {
    /**
     * The phone the member is bound to, different from PHONE.
     */
    private static final String NEW = "13900139001";

    /** Payment by balance with no phone stored opens the binding screen; the SMS code is sent. */
    private BoundtelnumActivity bindFromPayment() {
        // Unlike login(), this leaves user_phone unset.
        SharedPreferencesUtil.saveData("token", server.login(PHONE));
        RefuelOrder order = new RefuelOrder();
        order.id = "1";
        order.price = "100";
        order.discountPrice = "5";
        order.amount = "95";
        GasStation station = new GasStation();
        station.setName("站");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class)
                .putExtra("order", order).putExtra("station", station);
        PayActivity pay = start(PayActivity.class, intent);
        click(pay, R.id.btn_pay_balance);
        BoundtelnumActivity bind = next(pay, BoundtelnumActivity.class);
        type(bind, R.id.et_phone, NEW);
        click(bind, R.id.btn_code);
        // The code exists only once the server has handled the request, so the test waits for it
        // instead of relying on settle.
        waitFor(() -> server.lastCode(NEW) != null);
        return bind;
    }

    /** Job 4: code by SMS: the member is bound to the phone and "user_phone" is stored. */
    @Test
    public void bindWithCode() {
        BoundtelnumActivity bind = bindFromPayment();
        type(bind, R.id.et_code, server.lastCode(NEW));
        click(bind, R.id.btn_login);
        waitFor(bind::isFinishing);
        assertEquals("绑定成功", lastToast());
        assertEquals(NEW, SharedPreferencesUtil.getData("user_phone", ""));
        synchronized (server) {
            // The member keeps id 205 and is now keyed by the new phone, and the old key is gone.
            assertEquals(205, server.members.get(NEW).id);
            assertFalse(server.members.containsKey(PHONE));
        }
    }

    /** A wrong code: "绑定失败", nothing bound. */
    @Test
    public void wrongCodeFails() {
        BoundtelnumActivity bind = bindFromPayment();
        // Picks a code certain to differ from the real one: 1111 if the real one is 0000, else
        // 0000.
        type(bind, R.id.et_code, server.lastCode(NEW).equals("0000") ? "1111" : "0000");
        click(bind, R.id.btn_login);
        waitFor(() -> "绑定失败".equals(lastToast()));
        // The screen stays open after a failed bind.
        assertFalse(bind.isFinishing());
        assertEquals("", SharedPreferencesUtil.getData("user_phone", ""));
        synchronized (server) {
            assertFalse(server.members.containsKey(NEW));
        }
    }
}
