/*
 * Opens the settings screen from the mine screen and checks which screen each entry starts, once
 * logged in and once logged out. It also checks what logout clears on the device and on the
 * server, and what the version and about entries do. opened clicks an entry and reads the class
 * name of the next started activity, so each call uses up one started intent.
 */
package com.garrato.refuel.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.calnerix.android.R;
import com.garrato.refuel.android.AppTestBase;
import com.garrato.refuel.android.http.KakaApi;
import com.garrato.refuel.android.model.KakaGlobal;
import com.garrato.refuel.android.utils.SharedPreferencesUtil;

import org.junit.Test;

public class SettingActivityTest extends AppTestBase {

    /**
     * Reached through the mine screen's setting entry; next returns the SettingActivity that click
     * started.
     */
    private static SettingActivity open() {
        MineActivity mine = start(MineActivity.class);
        click(mine, R.id.setting);
        return next(mine, SettingActivity.class);
    }

    private static String opened(Activity a, int id) {
        click(a, id);
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** Job 7, logged in: the entries open their screens; logout drops the token everywhere. */
    @Test
    public void entriesAndLogout() {
        login();
        // Saved before logout so the test can later check that the server dropped this exact
        // token.
        String token = (String) SharedPreferencesUtil.getData("token", "");
        SettingActivity setting = open();
        assertEquals(InvoiceActivity.class.getName(), opened(setting, R.id.fapiao));
        assertEquals(ResetPayPasswordActivity.class.getName(), opened(setting, R.id.reset_password));
        // The password change entry opens the same screen whether or not the user is logged in,
        // while the other two entries depend on login.
        assertEquals(ResetPassWordActivity.class.getName(), opened(setting, R.id.modify_password));

        click(setting, R.id.logout);
        // Logout returns to MineActivity, which now shows the logged-out label.
        MineActivity mine = next(setting, MineActivity.class);
        assertEquals("未登录", text(mine, R.id.tv_login));
        assertFalse(KakaGlobal.isLogin());
        assertEquals("", SharedPreferencesUtil.getData("user_phone", ""));
        // The token is removed by a request, so settle lets that request reach the server before
        // the member's token set is read.
        settle();
        synchronized (server) {
            assertFalse(server.members.get(PHONE).tokens.contains(token));
        }
    }

    /** Job 7, logged out: member entries open login first; version answers; about loads the page. */
    @Test
    public void loggedOutEntriesVersionAndAbout() {
        SettingActivity setting = open();
        // When logged out, the invoice and pay-password entries start LoginActivity instead of
        // their own screens.
        assertEquals(LoginActivity.class.getName(), opened(setting, R.id.fapiao));
        assertEquals(LoginActivity.class.getName(), opened(setting, R.id.reset_password));
        assertEquals(ResetPassWordActivity.class.getName(), opened(setting, R.id.modify_password));

        click(setting, R.id.version);
        assertEquals("没有更新", lastToast());

        click(setting, R.id.about);
        WebViewActivity about = next(setting, WebViewActivity.class);
        WebView web = (WebView) about.findViewById(R.id.webview);
        // The about page loads the KakaApi.ABOUT address into its WebView.
        assertEquals(KakaApi.ABOUT, shadowOf(web).getLastLoadedUrl());
        click(about, R.id.iv_back);
        assertEquals(true, about.isFinishing());
    }
}
