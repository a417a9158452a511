/*
 * Base for the app's Robolectric tests. A static initializer starts one KakaServer for the whole
 * JVM and puts its address in the kaka.host system property, and each test starts with that server
 * reset. The helpers drive screens as a user would: start builds an activity and settles it, next
 * follows the intent a screen started, and click taps and settles. waitFor and settle idle the
 * main looper and sleep between idles, so work off the main thread can progress and its replies
 * can be delivered. login, offline and locate set up stored credentials, connectivity and the last
 * known location.
 */
package com.garrato.refuel.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.calnerix.android.R;
import com.garrato.refuel.android.utils.SharedPreferencesUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import kakaserver.KakaServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app under Robolectric against the stand-in server, started once in-process before
 * KakaApi loads and reset to its data before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Phone number that login() signs in with.
     */
    public static final String PHONE = "13800138000";
    public static final String PASSWORD = "123456";
    protected static final KakaServer server;

    static {
        try {
            // Port 0 lets the system pick a free port, which server.port() then reports. A failure
            // to start surfaces as an error while this class loads.
            server = KakaServer.start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("kaka.host", "http://127.0.0.1:" + server.port());
    }

    @Before
    public void resetServer() {
        // Runs before every test, so whatever one test writes on the server is not seen by the
        // next.
        server.reset();
    }

    /** Idles the main looper until the condition holds (the server's reply has been delivered). */
    public static void waitFor(BooleanSupplier condition) {
        // At most 250 rounds of idle plus a 20 ms sleep, about five seconds, before failing. The
        // condition is checked right after each idle, so a reply that is already queued is seen
        // without sleeping.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("timed out waiting");
    }

    /** Lets pending requests finish and their replies be delivered. */
    public static void settle() {
        // Fifteen rounds of idle and a 20 ms sleep, about 0.3 s, with no condition. The final idle
        // runs anything posted during the last sleep.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Activity> T start(Class<T> type) {
        return start(type, null);
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = intent == null ? Robolectric.buildActivity(type)
                : Robolectric.buildActivity(type, intent);
        // setup() runs the activity up to resumed and visible, and settle then lets requests made
        // in those callbacks come back.
        T activity = controller.setup().get();
        settle();
        return activity;
    }

    /** Starts the activity that the given one started last, with the intent it was given. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent from the shadow's queue, so each started
        // intent can be followed only once. A different class fails the test instead of starting
        // the wrong screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " but got " + intent);
        }
        return start(type, intent);
    }

    /** Logs the member in through the server, as the login screen stores it. */
    public static void login() {
        // Storing the server's token and the phone under the keys the app reads makes screens act
        // as logged in without the login screen.
        String token = server.login(PHONE);
        SharedPreferencesUtil.saveData("token", token);
        SharedPreferencesUtil.saveData("user_phone", PHONE);
    }

    /** The text of the latest toast, whether plain or the app's ToastComon view. */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        View view = toast.getView();
        // A custom toast view holds its text in R.id.text. Otherwise the shadow's recorded text of
        // a plain toast is returned.
        if (view != null && view.findViewById(R.id.text) != null) {
            return ((TextView) view.findViewById(R.id.text)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The text is set directly, with no key events.
     */
    public static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    public static void click(Activity activity, int id) {
        // performClick runs the listener synchronously, and settle then lets any request it sent
        // be answered.
        activity.findViewById(id).performClick();
        settle();
    }

    /** Drags the list up with a finger, a screen at a time, until its last row shows; each drag ends at rest. */
    public static void scrollToEnd(android.widget.AbsListView list) {
        // Stops when the last item is visible or after 20 drags. getCount is read again each round
        // because loading more rows raises it.
        for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            long t = android.os.SystemClock.uptimeMillis();
            float x = list.getWidth() / 2f;
            float from = list.getHeight() - 5f;
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, from, 0));
            for (int step = 1; step <= 10; step++) {
                // Ten moves 200 ms apart, from 5 px above the bottom to y = 5. For height 1000 the
                // drag starts at 995, and step 5 is at 995 - 990*5/10 = 500.
                list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + step * 200,
                        android.view.MotionEvent.ACTION_MOVE, x, from - (from - 5f) * step / 10, 0));
            }
            // This last move comes 2000 ms after the final step, at the same y, so the up that
            // follows leaves the list no speed to fling with.
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 4000, android.view.MotionEvent.ACTION_MOVE, x, 5f, 0));
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 4100, android.view.MotionEvent.ACTION_UP, x, 5f, 0));
            settle();
        }
    }

    /** Posts form fields (name, value, ...) to a KakaApi URL as the app does and answers the reply. */
    public static String post(String url, String... fields) {
        StringBuilder body = new StringBuilder();
        // Fields must come in name/value pairs, and only the values are URL-encoded. For example,
        // ("a", "x y") gives a=x+y.
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                    .append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // setDoOutput makes HttpURLConnection send the body as a POST. An error status makes
            // getInputStream throw IOException, which is rethrown unchecked.
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Takes the device off the network. */
    public static void offline() {
        // The connectivity manager then reports no active network.
        shadowOf((android.net.ConnectivityManager) BaseApplication.getInstance()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Puts the device at the given place, where the location stand-in reads it. */
    public static void locate(double lat, double lng) {
        LocationManager manager = (LocationManager) BaseApplication.getInstance()
                .getSystemService(android.content.Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        // Stored as the GPS provider's last known fix, which LocationManager.getLastKnownLocation
        // returns for that provider.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }
}
