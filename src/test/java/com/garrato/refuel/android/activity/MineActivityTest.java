/*
 * Checks the account screen in both states. opened() clicks an entry and returns the class name of
 * the activity it started. Logged out, every member entry leads to LoginActivity. Logged in, the
 * server serves a JPEG avatar, and the test advances the main looper clock until the image view
 * holds a PicassoDrawable. It then checks each entry's target screen. Native graphics mode makes
 * the bitmap really encode and decode.
 */
package com.garrato.refuel.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.calnerix.android.R;
import com.garrato.refuel.android.AppTestBase;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineActivityTest extends AppTestBase {

    private static String opened(MineActivity mine, int id) {
        click(mine, id);
        return shadowOf(mine).getNextStartedActivity().getComponent().getShortClassName();
    }

    /** Job 5, logged out: "未登录", and every member entry opens login. */
    @Test
    public void loggedOutEntriesOpenLogin() {
        MineActivity mine = start(MineActivity.class);
        assertEquals("未登录", text(mine, R.id.tv_login));
        for (int id : new int[] {R.id.recharge, R.id.userinfo, R.id.car_info, R.id.history,
                R.id.recharge_history, R.id.collect}) {
            assertEquals(LoginActivity.class.getName(), opened(mine, id));
        }
    }

    /** Job 5, logged in: the member's name and avatar, and each entry opens its screen. */
    @Test
    public void loggedInShowsMemberAndOpensScreens() {
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        // The source image is 40 wide and 30 high, compressed as JPEG at quality 90.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpg);
        synchronized (server) {
            // The upload is stored under the same path the member record points to, so the avatar
            // request finds these bytes.
            server.uploads.put("/upload/head/205_1.jpg", jpg.toByteArray());
            server.members.get(PHONE).imageUrl = "/upload/head/205_1.jpg";
        }
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_phone, PHONE);
        type(login, R.id.et_password, PASSWORD);
        click(login, R.id.btn_login);
        waitFor(login::isFinishing);

        MineActivity mine = start(MineActivity.class);
        assertEquals(PHONE, text(mine, R.id.tv_login));
        ImageView face = (ImageView) mine.findViewById(R.id.user_face);
        // Picasso delivers its batch after a delay: let the clock run.
        waitFor(() -> {
            // Each poll moves the clock on by 50 ms, so delayed delivery gets its turn without a
            // real wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return face.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
        });
        Drawable d = face.getDrawable();
        // Expects a width of 30, the source's shorter side, not its width of 40.
        assertEquals(30, ((BitmapDrawable) d).getBitmap().getWidth());

        // ids and screens are parallel arrays: entry i must open screens[i], so an added entry
        // needs a matching class at the same index.
        int[] ids = {R.id.recharge, R.id.userinfo, R.id.car_info, R.id.history, R.id.recharge_history,
                R.id.collect, R.id.setting, R.id.advice};
        Class<?>[] screens = {CouponActivity.class, UserInfoActivity.class, CarsActivity.class,
                RefuelHistoryActivity.class, RechargeHistoryActivity.class, CollectActivity.class,
                SettingActivity.class, ReportActivity.class};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(screens[i].getName(), opened(mine, ids[i]));
        }
    }
}
