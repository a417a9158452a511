/*
 * serverCar writes cars straight into the server's list under its lock, all owned by member 205.
 * rows reads back each visible row's name, plate and default mark. choose taps a picker's row and
 * requires the picker to have finished. It then hands the picker's result code and intent to the
 * calling screen through Robolectric's receiveResult, as the system would on return.
 */
package com.garrato.refuel.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.calnerix.android.R;
import com.garrato.refuel.android.AppTestBase;

import java.util.ArrayList;
import java.util.List;

import kakaserver.KakaServer;

/** What the car screens' tests share: cars on the server, the list's rows, and the pickers. */
abstract class CarTestBase extends AppTestBase {

    static void serverCar(long id, String plate, String brand, String series, String type, int markDefault) {
        synchronized (server) {
            KakaServer.Car c = new KakaServer.Car();
            c.id = id;
            // The member id that BindPhoneTest sees for the logged-in member.
            c.memberId = 205;
            c.plateNum = plate;
            c.brand = brand;
            c.carSeries = series;
            c.carType = type;
            c.markDefault = markDefault;
            server.cars.add(c);
        }
    }

    /** The list's rows as the user sees them: name, plate, and "默认" where marked. */
    static List<String> rows(CarsActivity cars) {
        ListView list = (ListView) cars.findViewById(R.id.car_list);
        List<String> out = new ArrayList<>();
        // Only child views are read, that is, rows laid out on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            out.add(((TextView) row.findViewById(R.id.name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.number)).getText()
                    + (row.findViewById(R.id.iv_default).getVisibility() == View.VISIBLE ? " 默认" : ""));
        }
        return out;
    }

    /** Taps the picker's row and hands the result it finished with back to the screen. */
    static void choose(Activity from, Activity picker, int listId, int row) {
        AbsListView list = (AbsListView) picker.findViewById(listId);
        list.performItemClick(null, row, 0);
        // A picker that did not finish on the tap fails here, before its result is used.
        assertEquals(true, picker.isFinishing());
        // The picker's own intent is the request the screen sent, and receiveResult matches it to
        // find the request code.
        shadowOf(from).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        settle();
    }
}
