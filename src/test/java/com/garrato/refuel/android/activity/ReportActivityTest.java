/*
 * Tests the feedback screen, opened from the Mine screen's advice entry after login. One test
 * sends feedback and checks what the fake server stored. The other registers a dialer for the
 * hotline's call intent and checks that the dialog's OK starts that call.
 */
package com.garrato.refuel.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.calnerix.android.R;
import com.garrato.refuel.android.AppTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ReportActivityTest extends AppTestBase {

    private static ReportActivity open() {
        login();
        MineActivity mine = start(MineActivity.class);
        click(mine, R.id.advice);
        return next(mine, ReportActivity.class);
    }

    /** Job 9: feedback reaches the server; empty: toast. */
    @Test
    public void sendFeedback() {
        ReportActivity report = open();
        // Empty content is refused with a toast before anything is sent.
        click(report, R.id.tv_submit);
        assertEquals("内容不能为空", lastToast());

        type(report, R.id.et_content, "油枪坏了");
        click(report, R.id.tv_submit);
        // The screen finishes after the server accepts the text. The stored entry carries that
        // content and memberId 205.
        waitFor(report::isFinishing);
        assertEquals(report.getString(R.string.do_success), lastToast());
        synchronized (server) {
            assertEquals(1, server.feedback.size());
            assertEquals("油枪坏了", server.feedback.get(0).content);
            assertEquals(205, server.feedback.get(0).memberId);
        }
    }

    /** Job 9: the hotline dialog shows the number and its OK places the call. */
    @Test
    public void hotlineOffersCall() {
        ReportActivity report = open();
        Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000123456"));
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "dialer";
        dialer.activityInfo.name = "Dialer";
        // A ResolveInfo is registered for exactly this ACTION_CALL intent, so the package manager
        // has an activity that can take the call.
        shadowOf(report.getPackageManager()).addResolveInfoForIntent(call, dialer);

        // The hotline row opens a dialog showing the number. Its OK button starts ACTION_CALL with
        // tel:4000123456, which the last two asserts check.
        click(report, R.id.ll_callNum);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("4000123456", ((TextView) dialog.findViewById(R.id.dialog_msg1)).getText().toString());
        dialog.findViewById(R.id.dialog_ok).performClick();
        Intent started = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, started.getAction());
        assertEquals("tel:4000123456", started.getDataString());
    }
}
