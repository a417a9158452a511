/*
 * Checks the push alias. At app start, JPushUtils sets the device id as the alias and stores it
 * under jpush_user_id, and login passes it to the server as registerId. PhoneApp sets the device
 * id before BaseApplication.onCreate runs, so the alias work done at start sees it. If the lookup
 * throws, the stored alias is "11".
 */
package com.garrato.refuel.android.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.calnerix.android.R;
import com.garrato.refuel.android.AppTestBase;
import com.garrato.refuel.android.BaseApplication;
import com.garrato.refuel.android.activity.LoginActivity;
import com.garrato.refuel.android.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * The app starts on a phone with a device id (Robolectric's TelephonyManager has none unless given one,
 * and getDeviceId then answers null).
 */
@Config(application = JPushUtilsTest.PhoneApp.class)
public class JPushUtilsTest extends AppTestBase {
    static final String IMEI = "861234567890123";

    public static class PhoneApp extends BaseApplication {
        @Override
        public void onCreate() {
            // Must come before super.onCreate because the alias is set during the base start.
            shadowOf(telephony(this)).setDeviceId(IMEI);
            super.onCreate();
        }
    }

    static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String recorded() {
        return (String) SharedPreferencesUtil.getData("jpush_user_id", "");
    }

    /** The start sets the device id as alias and records it; login sends it as registerId. */
    @Test
    public void startRecordsAliasAndLoginSendsIt() {
        // Lets the alias work done at start finish before the stored value is read.
        settle();
        assertEquals(IMEI, recorded());
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_phone, PHONE);
        type(login, R.id.et_password, PASSWORD);
        click(login, R.id.btn_login);
        waitFor(login::isFinishing);
        synchronized (server) {
            assertEquals(IMEI, server.members.get(PHONE).registerId);
        }
    }

    /** Once recorded the alias is not set again; a lookup that throws gives the alias "11". */
    @Test
    public void aliasIsSetOnceAndFallsBackWhenTheLookupThrows() {
        settle();
        BaseApplication app = BaseApplication.getInstance();
        // A new device id is given, yet setAlias keeps the recorded IMEI: once stored, the alias
        // is not replaced.
        shadowOf(telephony(app)).setDeviceId("869999999999999");
        new JPushUtils(app).setAlias();
        settle();
        assertEquals(IMEI, recorded());

        // After reset no alias is recorded, so the next setAlias does the lookup again.
        SharedPreferencesUtil.reset();
        // Without the phone-state permission the device-id lookup throws, which takes the fallback
        // path. The finally block restores the permission so later code gets a working lookup.
        shadowOf(telephony(app)).setReadPhoneStatePermission(false);
        try {
            new JPushUtils(app).setAlias();
            settle();
        } finally {
            shadowOf(telephony(app)).setReadPhoneStatePermission(true);
        }
        assertEquals("11", recorded());
    }
}
