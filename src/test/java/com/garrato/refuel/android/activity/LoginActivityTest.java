/*
 * Checks login. Tapping a member entry while logged out opens login, and a wrong password leaves
 * the screen open and logged out. The right password finishes the screen, stores the phone and a
 * token the server issued, and the account screen shows the phone. The second test checks the
 * empty-phone and offline refusals.
 */
package com.garrato.refuel.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.calnerix.android.R;
import com.garrato.refuel.android.AppTestBase;
import com.garrato.refuel.android.model.KakaGlobal;
import com.garrato.refuel.android.utils.SharedPreferencesUtil;

import org.junit.Test;

public class LoginActivityTest extends AppTestBase {

    /** Job 1: from the account screen a member entry opens login; the right password logs in. */
    @Test
    public void loginFromAccountScreen() {
        MineActivity mine = start(MineActivity.class);
        assertEquals("未登录", text(mine, R.id.tv_login));
        // Collect is one of the entries that requires login, so it opens the login screen.
        click(mine, R.id.collect);
        LoginActivity login = next(mine, LoginActivity.class);

        type(login, R.id.et_phone, PHONE);
        type(login, R.id.et_password, "wrong1");
        click(login, R.id.btn_login);
        // The error comes back from the server request, so the test waits for the toast instead of
        // reading it right after the click.
        waitFor(() -> "用户名或密码错误".equals(lastToast()));
        assertFalse(login.isFinishing());
        assertFalse(KakaGlobal.isLogin());

        type(login, R.id.et_password, PASSWORD);
        click(login, R.id.btn_login);
        waitFor(login::isFinishing);
        // Lets the account screen refresh after login finishes, before its label is read.
        settle();
        assertEquals(PHONE, SharedPreferencesUtil.getData("user_phone", ""));
        assertEquals(PHONE, text(mine, R.id.tv_login));
        // The stored token must be one of those the server holds for this member.
        String token = (String) SharedPreferencesUtil.getData("token", "");
        synchronized (server) {
            assertTrue(server.members.get(PHONE).tokens.contains(token));
        }
    }

    /** Login checks the network first, then that a phone was typed. */
    @Test
    public void loginChecksNetworkAndPhone() {
        LoginActivity login = start(LoginActivity.class);
        // Online with only a password typed, the phone prompt toast is shown.
        type(login, R.id.et_password, PASSWORD);
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.tip_please_input_username), lastToast());

        type(login, R.id.et_phone, PHONE);
        // The phone is filled in before going offline, so this click gets past the phone check and
        // stops at the no-network toast.
        offline();
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.tip_no_internet), lastToast());
        assertFalse(login.isFinishing());
        assertFalse(KakaGlobal.isLogin());
    }
}
