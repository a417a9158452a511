/*
 * Opens DialogHelper's dialogs over BNGuideActivity and checks their size, their list rows and the
 * value a tapped row hands to the callback. The callback values are collected in chosen. It also
 * checks which responses parseResponse turns into a toast.
 */
package com.garrato.refuel.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;

import com.calnerix.android.R;
import com.garrato.refuel.android.AppTestBase;
import com.garrato.refuel.android.activity.BNGuideActivity;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DialogHelperTest extends AppTestBase {
    /**
     * An instance field, so each test starts with an empty list; callbacks append to it in the
     * order they are called.
     */
    private final List<String> chosen = new ArrayList<>();

    private static ListView list() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The list is the first child of the dialog's content frame.
        return (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static void choose(ListView list, int position) {
        // Builds the row view from the adapter and passes position as both the position and the
        // id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void warnDialogHasTheWarningSize() {
        Activity host = start(BNGuideActivity.class);
        DialogHelper.showWarnDialog(host);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The window's width and height come from the warn_dialog dimensions, in pixels.
        assertEquals(host.getResources().getDimensionPixelOffset(R.dimen.warn_dialog_width), lp.width);
        assertEquals(host.getResources().getDimensionPixelOffset(R.dimen.warn_dialog_height), lp.height);
    }

    /** Rows are province.json's names with their abbreviations; a tap hands on the abbreviation alone. */
    @Test
    public void provinceDialogHandsOnTheAbbreviation() throws Exception {
        Activity host = start(BNGuideActivity.class);
        InputStream in = host.getAssets().open("province.json");
        // The asset is read here so that each row can be compared with its entry.
        JSONArray provinces = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        DialogHelper.showProvinceDialog(host, chosen::add);
        ListView list = list();
        assertEquals(provinces.length(), list.getCount());
        int guangdong = -1;
        for (int i = 0; i < provinces.length(); i++) {
            JSONObject p = provinces.getJSONObject(i);
            // Each row is the name followed by its short form in full-width brackets.
            assertEquals(p.getString("name") + "（" + p.getString("simple") + "）", list.getItemAtPosition(i));
            if (p.getString("name").equals("广东省")) {
                guangdong = i;
            }
        }
        choose(list, guangdong);
        // Only the short form reaches the callback, and the dialog closes after the tap.
        assertEquals("[粤]", chosen.toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Each row of the city dialog hands on its letter, A to Z. */
    @Test
    public void cityDialogHandsOnTheChosenLetter() {
        Activity host = start(BNGuideActivity.class);
        for (int i = 0; i < 26; i++) {
            // A new dialog opens each round; row i hands on the letter 'A' + i, so row 25 gives
            // "Z".
            DialogHelper.showCityDialog(host, chosen::add);
            choose(list(), i);
            assertEquals(String.valueOf((char) ('A' + i)), chosen.get(i));
        }
    }

    @Test
    public void parseResponseToastsOnlyAMessage() {
        ToastComon toast = ToastComon.createToastConfig();
        // Neither a status 200 answer nor text that isn't JSON shows a toast.
        DialogHelper.parseResponse(toast, "{\"status\":200}");
        DialogHelper.parseResponse(toast, "<html>");
        assertNull(ShadowToast.getLatestToast());
        // An answer with another status and a message toasts that message.
        DialogHelper.parseResponse(toast, "{\"status\":400,\"message\":\"余额不足\"}");
        assertEquals("余额不足", lastToast());
    }
}
