/*
 * Drives the forgotten-password flow against the in-process test server. codeSent walks from login
 * to the reset screen and asks for a code. newPassword fills in the code and then the new
 * password, in two steps. The tests then check the screen, the toast and the server's member
 * record. Reads of server state run inside synchronized (server), the same lock the other tests
 * take when they change it. Success is judged by the screen finishing; failure is judged by the
 * screen staying open and the old PASSWORD surviving on the server.
 */
package com.garrato.refuel.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.calnerix.android.R;
import com.garrato.refuel.android.AppTestBase;
import com.garrato.refuel.android.model.KakaGlobal;

import org.junit.Test;

public class ResetPasswordTest extends AppTestBase {

    /** From login to the code step; answers the screen with the phone typed and the code sent. */
    private ResetPassWordActivity codeSent() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_forget_password);
        ResetPassWordActivity reset = next(login, ResetPassWordActivity.class);
        type(reset, R.id.et_phone, PHONE);
        click(reset, R.id.btn_code);
        // Returns only once the server holds a code for PHONE, so callers can read
        // server.lastCode(PHONE) and never get null.
        waitFor(() -> server.lastCode(PHONE) != null);
        return reset;
    }

    private void newPassword(ResetPassWordActivity reset, String code, String password) {
        type(reset, R.id.et_code, code);
        // btn_next moves from the code step to the password step, so the password fields are typed
        // only after it; findStepChecksPhoneAndCode shows et_confirm_password is absent before
        // that step.
        click(reset, R.id.btn_next);
        type(reset, R.id.et_password, password);
        type(reset, R.id.et_confirm_password, password);
        click(reset, R.id.btn_confirm);
    }

    /** Job 3: phone and code, the new password twice: the server changed it and login works. */
    @Test
    public void resetThenLogin() {
        ResetPassWordActivity reset = codeSent();
        Button code = (Button) reset.findViewById(R.id.btn_code);
        // Right after the code request, the button shows the fetch_time text formatted with 60 and
        // stops taking clicks.
        assertEquals(reset.getString(R.string.fetch_time, 60L), code.getText().toString());
        assertFalse(code.isClickable());
        newPassword(reset, server.lastCode(PHONE), "654321");
        waitFor(reset::isFinishing);
        assertEquals("修改密码成功", lastToast());
        synchronized (server) {
            assertEquals("654321", server.members.get(PHONE).password);
        }

        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_phone, PHONE);
        type(login, R.id.et_password, "654321");
        click(login, R.id.btn_login);
        waitFor(login::isFinishing);
        assertTrue(KakaGlobal.isLogin());
    }

    /** A wrong code: the server refuses and keeps the old password. */
    @Test
    public void wrongCodeIsRefused() {
        ResetPassWordActivity reset = codeSent();
        String code = server.lastCode(PHONE);
        // Picks whichever of the two fixed codes differs from the real one, so the code sent is
        // certain to be wrong.
        newPassword(reset, code.equals("0000") ? "1111" : "0000", "654321");
        // Lets the refused request come back before the checks; without it the asserts could pass
        // only because no answer had arrived yet.
        settle();
        assertFalse(reset.isFinishing());
        assertNotEquals("修改密码成功", lastToast());
        synchronized (server) {
            assertEquals(PASSWORD, server.members.get(PHONE).password);
        }
    }

    /** The code step checks the phone (11 digits) and the code (4 characters). */
    @Test
    public void findStepChecksPhoneAndCode() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_forget_password);
        ResetPassWordActivity reset = next(login, ResetPassWordActivity.class);
        // Ten digits, one short of the eleven the check wants.
        type(reset, R.id.et_phone, "1380013800");
        click(reset, R.id.btn_code);
        assertEquals(reset.getString(R.string.phone_tip), lastToast());
        settle();
        // The rejected phone never reaches the server, so no code is stored for it.
        assertNull(server.lastCode("1380013800"));

        // Three characters, one short of four, so the screen stays on the code step and
        // et_confirm_password is not found.
        type(reset, R.id.et_code, "123");
        click(reset, R.id.btn_next);
        assertEquals(reset.getString(R.string.code_tip), lastToast());
        assertNull(reset.findViewById(R.id.et_confirm_password));
    }
}
