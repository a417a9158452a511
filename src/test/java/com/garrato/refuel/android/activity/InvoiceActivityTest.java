/*
 * Checks the invoice title screen opened from the refuel-amount screen. The refuel screen is
 * started with a GasStation in its "station" extra and the invoice box ticked. The test saves an
 * empty title, then a real one from a second InvoiceActivity. It checks the stored value, the
 * refuel screen's invoice line, and the server's copy.
 */
package com.garrato.refuel.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;

import com.calnerix.android.R;
import com.garrato.refuel.android.AppTestBase;
import com.garrato.refuel.android.model.GasStation;
import com.garrato.refuel.android.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class InvoiceActivityTest extends AppTestBase {

    /** Job 8: the title is saved locally and on the server, and the refuel screen's invoice line shows it; empty: toast. */
    @Test
    public void invoiceTitleFromRefuelScreen() {
        login();
        // Only id 1 and a name are set, which is all this flow needs from the station.
        GasStation station = new GasStation();
        station.setId(1);
        station.setName("站");
        RefuelMoneyActivity refuel = start(RefuelMoneyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RefuelMoneyActivity.class).putExtra("station", station));
        ((CheckBox) refuel.findViewById(R.id.cb_fapiao)).setChecked(true);

        click(refuel, R.id.fapiao);
        InvoiceActivity invoice = next(refuel, InvoiceActivity.class);
        // Completing with an empty title shows the empty-title toast.
        click(invoice, R.id.tv_compelete);
        assertEquals("发票抬头不能为空", lastToast());

        // The second invoice screen is started directly, not from the refuel screen, yet the
        // refuel screen is still expected to show the new title.
        invoice = start(InvoiceActivity.class);
        type(invoice, R.id.et_title, "某某有限公司");
        click(invoice, R.id.tv_compelete);
        assertTrue(invoice.isFinishing());
        assertEquals("某某有限公司", SharedPreferencesUtil.getData("user_invoice", ""));
        assertEquals("某某有限公司", text(refuel, R.id.tv_invoice));
        // The local value and the refuel line are checked before settle(), and the server's member
        // record only after it.
        settle();
        synchronized (server) {
            assertEquals("某某有限公司", server.members.get(PHONE).invoice);
        }
    }
}
