/*
 * Edits the profile on the user info screen, which is reached through the mine screen. Nickname
 * and sex go through a dialog fragment tagged "dialog", the birthday goes through wheels, and the
 * avatar goes through camera or album, then crop, then upload. The camera and crop are never run;
 * the test writes the files they would write and answers their intents itself with receiveResult.
 * After each flow the member record is read under synchronized (server) to check that the change
 * arrived. Native graphics mode lets Bitmap really encode and decode JPEGs, which the avatar width
 * checks rely on.
 */
package com.garrato.refuel.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnerix.android.R;
import com.garrato.refuel.android.AppTestBase;
import com.garrato.refuel.android.utils.SharedPreferencesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kakaserver.KakaServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserInfoActivityTest extends AppTestBase {

    /**
     * The phone's media scanner: for an app that targets SDK 22, Android has it index a camera's
     * file:// output and gives the camera the content URI it answers, which names that file.
     */
    public static class MediaScanner extends ContentProvider {
        /**
         * Static, so the list outlives provider instances; a URI's number is the one-based order
         * in which its path was added.
         */
        static final List<String> files = new ArrayList<>();

        /**
         * Maps a content URI back to its file through the last path segment; ".../file/3" gives
         * files.get(2).
         */
        static File file(Uri uri) {
            return new File(files.get(Integer.parseInt(uri.getLastPathSegment()) - 1));
        }

        @Override public Bundle call(String method, String path, Bundle extras) {
            files.add(path);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + files.size()));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        /**
         * The other operations do nothing and answer null or 0.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static UserInfoActivity open() {
        login();
        MineActivity mine = start(MineActivity.class);
        click(mine, R.id.userinfo);
        UserInfoActivity info = next(mine, UserInfoActivity.class);
        // Drops any activities the screen started while opening, so later reads of started
        // activities see only what the test triggers.
        shadowOf(info).clearNextStartedActivities();
        return info;
    }

    /** The view of the dialog the screen shows (nickname or sex). */
    private static View dialog(UserInfoActivity info) {
        // Both the nickname and sex dialogs use the tag "dialog", so this finds whichever one is
        // open; f is null when none is.
        Fragment f = info.getSupportFragmentManager().findFragmentByTag("dialog");
        return f.getView();
    }

    private static void tapBelowMiddle(View wheel) {
        long t = SystemClock.uptimeMillis();
        // Press and release at the same instant at x=10, y=1000, low in the wheel. editProfile
        // relies on one such tap each on year and month producing 1997-02-01.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 1000, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 1000, 0));
    }

    /** Job 6: nickname (empty: toast), sex and birthday from the wheel reach the server and the screen. */
    @Test
    public void editProfile() {
        UserInfoActivity info = open();
        click(info, R.id.modify_name);
        ((TextView) dialog(info).findViewById(R.id.et_name)).setText(" ");
        dialog(info).findViewById(R.id.btn_ok).performClick();
        assertEquals("昵称不能为空", lastToast());

        click(info, R.id.modify_name);
        ((TextView) dialog(info).findViewById(R.id.et_name)).setText("小明");
        dialog(info).findViewById(R.id.btn_ok).performClick();
        waitFor(() -> "小明".equals(text(info, R.id.tv_nick)));

        click(info, R.id.modify_sex);
        dialog(info).findViewById(R.id.sex_female).performClick();
        waitFor(() -> info.getString(R.string.female).equals(text(info, R.id.user_sex)));

        click(info, R.id.modify_date);
        tapBelowMiddle(info.findViewById(R.id.year));
        tapBelowMiddle(info.findViewById(R.id.month));
        // Clicking the title is what puts the chosen date on the screen and on the server here.
        click(info, R.id.title);
        waitFor(() -> "1997-02-01".equals(text(info, R.id.user_date)));
        synchronized (server) {
            assertEquals("小明", server.members.get(PHONE).nickname);
            // Female is stored as "2"; sexDialogSurvivesRotation shows male stored as "1".
            assertEquals("2", server.members.get(PHONE).sex);
            assertEquals("1997-02-01", server.members.get(PHONE).birthday);
        }
    }

    /** The sex dialog is still there after the screen turns, and its choice still reaches the server. */
    @Test
    public void sexDialogSurvivesRotation() {
        login();
        MineActivity mine = start(MineActivity.class);
        click(mine, R.id.userinfo);
        // Built from the intent MineActivity started, so that recreate can rebuild the screen with
        // that same intent.
        ActivityController<UserInfoActivity> controller = Robolectric.buildActivity(UserInfoActivity.class,
                shadowOf(mine).getNextStartedActivity()).setup();
        settle();
        click(controller.get(), R.id.modify_sex);
        // recreate destroys and rebuilds the activity, so the dialog found afterwards is one the
        // fragment manager restored; info is the new instance.
        UserInfoActivity info = controller.recreate().get();
        settle();
        dialog(info).findViewById(R.id.sex_male).performClick();
        waitFor(() -> info.getString(R.string.male).equals(text(info, R.id.user_sex)));
        synchronized (server) {
            assertEquals("1", server.members.get(PHONE).sex);
        }
    }

    private static void writeJpeg(File file, int size) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a blank square of the given side as a JPEG at quality 90; the avatar checks
            // read that side back as the bitmap width.
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static IntentForResult choose(UserInfoActivity info, int item) {
        click(info, R.id.user_face);
        // Tapping the avatar opens a popup window, and the chosen item is clicked inside its
        // content view.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(item).performClick();
        return shadowOf(info).getNextStartedActivityForResult();
    }

    /** Job 6: the avatar from the camera, then the crop, is uploaded and shown; the album leads to the crop. */
    @Test
    public void avatarFromCameraAndAlbum() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registered under the media store authority, so calls there reach MediaScanner and record
        // the camera's output path.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        UserInfoActivity info = open();

        IntentForResult camera = choose(info, R.id.choose_cam);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // A cancelled camera result starts no crop.
        shadowOf(info).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(info).getNextStartedActivityForResult());

        camera = choose(info, R.id.choose_cam);
        // EXTRA_OUTPUT holds a MediaScanner URI, and file maps it back to the path the screen
        // gave; the test writes the camera's 200-pixel picture there.
        File photo = MediaScanner.file((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        writeJpeg(photo, 200);
        shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);
        IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop is started on the photo's own file path.
        assertEquals(photo.getPath(), crop.intent.getData().getPath());
        // The crop's "output" URI names a file path, and a 24-pixel JPEG written there acts as the
        // crop's result. Its width of 24, not 200, shows that the cropped image is what gets
        // uploaded and shown.
        writeJpeg(new File(((Uri) crop.intent.getParcelableExtra("output")).getPath()), 24);
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, null);
        waitFor(() -> "修改图片成功".equals(lastToast()));
        ImageView face = (ImageView) info.findViewById(R.id.user_face);
        assertEquals(24, ((BitmapDrawable) face.getDrawable()).getBitmap().getWidth());
        synchronized (server) {
            String url = server.members.get(PHONE).imageUrl;
            assertTrue(url, url.startsWith("/upload/head/205_"));
            // The first stored byte is 0xFF, as in a JPEG's start marker, so the upload carried
            // the image bytes.
            assertEquals((byte) 0xFF, server.uploads.get(url)[0]);
        }

        click(info, R.id.iv_back);
        MineActivity mine = next(info, MineActivity.class);
        face = (ImageView) mine.findViewById(R.id.user_face);
        // The mine screen shows the same 24-pixel avatar after going back.
        assertEquals(24, ((BitmapDrawable) face.getDrawable()).getBitmap().getWidth());

        UserInfoActivity again = start(UserInfoActivity.class);
        IntentForResult album = choose(again, R.id.choose_album);
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The album returns its pick as the intent data, and the crop is then started on that same
        // URI.
        shadowOf(again).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
        crop = shadowOf(again).getNextStartedActivityForResult();
        assertEquals(picked, crop.intent.getData());
    }

    /** A crop that gives no picture uploads nothing; an upload that the server fails says so. */
    @Test
    public void badCropOrFailedUpload() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UserInfoActivity info = open();
        IntentForResult album = choose(info, R.id.choose_album);
        shadowOf(info).receiveResult(album.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        File output = new File(((Uri) crop.intent.getParcelableExtra("output")).getPath());
        output.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(output)) {
            // Bytes that are not an image; when the crop result arrives, nothing is uploaded.
            out.write("no picture".getBytes());
        }
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, null);
        settle();
        synchronized (server) {
            assertTrue(server.uploads.isEmpty());
            // A broken member record ahead of the member: the server answers the upload with HTTP 500.
            KakaServer.Member member = server.members.remove(PHONE);
            server.members.put("", null);
            server.members.put(PHONE, member);
        }
        writeJpeg(output, 24);
        // The same crop intent is answered again, now with a real picture, so an upload is tried
        // and the server fails it.
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, null);
        waitFor(() -> "修改图片失败".equals(lastToast()));
    }
}
