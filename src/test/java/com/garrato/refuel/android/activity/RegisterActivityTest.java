/*
 * Tests registration, reached from the login screen's register link. open() fills in the phone,
 * password and confirmation, and the screen checks the confirmation as it is typed. The fake
 * server issues an SMS code, which the tests read back with lastCode and type in. The tests cover
 * a full sign-up that logs the user in, a mismatched confirmation, a short password or wrong code,
 * and the screen removing its SMS content observer when it is destroyed.
 */
package com.garrato.refuel.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;

import com.calnerix.android.R;
import com.garrato.refuel.android.AppTestBase;
import com.garrato.refuel.android.model.KakaGlobal;
import com.garrato.refuel.android.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

public class RegisterActivityTest extends AppTestBase {
    /**
     * A phone number that the tests expect to have no account on the fake server.
     */
    private static final String NEW = "13900139000";

    private RegisterActivity open(String phone, String password, String confirm) {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_register);
        RegisterActivity reg = next(login, RegisterActivity.class);
        type(reg, R.id.et_phone, phone);
        type(reg, R.id.et_password, password);
        type(reg, R.id.et_confirmPassword, confirm);
        return reg;
    }

    /** Job 2: code by SMS, matching passwords: registered and logged in. */
    @Test
    public void registerFromLogin() {
        RegisterActivity reg = open(NEW, "abcdef", "abcdef");
        assertEquals("密码输入正确，请点击获取验证码", lastToast());
        click(reg, R.id.btn_code);
        // The code request is answered asynchronously, so the test waits until the server has a
        // code for NEW and types that exact code.
        waitFor(() -> server.lastCode(NEW) != null);
        type(reg, R.id.et_code, server.lastCode(NEW));
        click(reg, R.id.btn_register);
        // The screen finishes once registration and login are done. The server then holds the
        // password, and the phone is saved as user_phone.
        waitFor(reg::isFinishing);
        synchronized (server) {
            assertEquals("abcdef", server.members.get(NEW).password);
        }
        assertTrue(KakaGlobal.isLogin());
        assertEquals(NEW, SharedPreferencesUtil.getData("user_phone", ""));
    }

    /** A confirmation that differs is cleared with its toast, and no code is sent. */
    @Test
    public void mismatchedConfirmationIsCleared() {
        RegisterActivity reg = open(NEW, "abcdef", "abcdeg");
        assertEquals("确认密码有误，请重新输入", lastToast());
        // The confirmation field is emptied, so the code button then fails the password check and
        // no code request reaches the server.
        assertEquals("", text(reg, R.id.et_confirmPassword));
        click(reg, R.id.btn_code);
        assertEquals("密码输入有误，请重新输入", lastToast());
        // settle runs any pending work before the test checks that no code was issued.
        settle();
        assertNull(server.lastCode(NEW));
    }

    /** A short password or a wrong code makes no account. */
    @Test
    public void shortPasswordOrWrongCodeMakesNoAccount() {
        RegisterActivity reg = open(NEW, "abc", "abc");
        // A three-letter password still gets a code. It is refused only at registration, with the
        // password tip.
        click(reg, R.id.btn_code);
        waitFor(() -> server.lastCode(NEW) != null);
        String code = server.lastCode(NEW);
        type(reg, R.id.et_code, code);
        click(reg, R.id.btn_register);
        assertEquals(reg.getString(R.string.password_tip), lastToast());

        type(reg, R.id.et_password, "abcdef");
        // The wrong code is chosen to differ from the real one: 1111 when the real code is 0000,
        // otherwise 0000. The server rejects it with the code-error toast, and the latest dialog
        // is no longer showing.
        type(reg, R.id.et_code, code.equals("0000") ? "1111" : "0000");
        click(reg, R.id.btn_register);
        waitFor(() -> "验证码错误".equals(lastToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A three-digit code is refused on the device, with the code tip.
        type(reg, R.id.et_code, "123");
        click(reg, R.id.btn_register);
        assertEquals(reg.getString(R.string.code_tip), lastToast());
        synchronized (server) {
            assertFalse(server.members.containsKey(NEW));
        }
        assertFalse(KakaGlobal.isLogin());
    }

    /** Leaving the screen stops it watching the SMS inbox. */
    @Test
    public void leavingStopsWatchingSms() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_register);
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class,
                shadowOf(login).getNextStartedActivity()).setup();
        ShadowContentResolver resolver = shadowOf(controller.get().getContentResolver());
        Uri sms = Uri.parse("content://sms/");
        assertEquals(1, resolver.getContentObservers(sms).size());
        click(controller.get(), R.id.iv_back);
        // After back, pausing, stopping and destroying the activity must leave no observer on that
        // URI.
        controller.pause().stop().destroy();
        assertTrue(resolver.getContentObservers(sms).isEmpty());
    }
}
