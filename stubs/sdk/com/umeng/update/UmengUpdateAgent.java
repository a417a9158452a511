// Stand-in for the Umeng update SDK's UmengUpdateAgent (an update service, not rebuilt): the setters
// keep their values (setDefault restores the defaults and drops the listener); there is no newer
// release to offer, so update(Context) answers "no update" (status 1) to the listener, posted on
// the main thread; showUpdateDialog shows the response's text in an AlertDialog.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UmengUpdateAgent {
    private static final int STATUS_NO_UPDATE = 1;

    /**
     * The update check never reads these flags, so it never answers status 2 (no Wi-Fi), as the
     * real agent can when updates are limited to Wi-Fi.
     */
    private static boolean deltaUpdate = true;
    private static boolean updateOnlyWifi = true;
    private static boolean updateAutoPopup = true;
    private static UmengUpdateListener updateListener;

    private UmengUpdateAgent() {
    }

    public static void setDefault() {
        deltaUpdate = true;
        updateOnlyWifi = true;
        updateAutoPopup = true;
        updateListener = null;
    }

    public static void setDeltaUpdate(boolean delta) {
        deltaUpdate = delta;
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        updateOnlyWifi = onlyWifi;
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
        updateAutoPopup = autoPopup;
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    public static void update(Context context) {
        final UmengUpdateListener listener = updateListener;
        final UpdateResponse response = new UpdateResponse(false, null, null);
        // With no update there is nothing to pop up, whatever updateAutoPopup says.
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onUpdateReturned(STATUS_NO_UPDATE, response);
                }
            });
        }
    }

    public static void showUpdateDialog(Context context, UpdateResponse response) {
        new AlertDialog.Builder(context)
                .setTitle(response.version != null ? "发现新版本 " + response.version : "发现新版本")
                .setMessage(response.updateLog)
                .setPositiveButton("确定", null)
                .show();
    }
}
