/*
 * Checks the edit screen for a member's second car. Its fields start from that car, and choosing a
 * brand clears series and type so the type picker refuses to open. Saving with the default box
 * ticked writes the new brand and moves the default mark from the first car to this one, both on
 * the server and in the reopened list.
 */
package com.garrato.refuel.android.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.calnerix.android.R;

import kakaserver.KakaServer;

import org.junit.Test;

public class CarModifyActivityTest extends CarTestBase {

    @Test
    public void changeStartsFromTheCarANewBrandClearsSeriesAndTypeAndDefaultIsSaved() {
        login();
        serverCar(900, "京A11111", "奥迪", "A4L", "35 TFSI 时尚型", 1);
        serverCar(901, "粤B22222", "宝马", "X3", "xDrive30i", 0);
        CarsActivity cars = CarsActivityTest.openFromAccount();
        ListView list = (ListView) cars.findViewById(R.id.car_list);
        // Row 1 is the second car added, 粤B22222, as the fields asserted below show.
        list.performItemClick(list.getChildAt(1), 1, 0);
        CarModifyActivity modify = next(cars, CarModifyActivity.class);
        assertEquals(asList("粤", "B", "22222", "宝马", "X3", "xDrive30i"), asList(text(modify, R.id.tv_province),
                text(modify, R.id.tv_city), text(modify, R.id.car_number), text(modify, R.id.tv_brand),
                text(modify, R.id.tv_seriel), text(modify, R.id.tv_type)));

        click(modify, R.id.select_brand);
        choose(modify, next(modify, CarBandsListActivity.class), R.id.car_list, 0);
        assertEquals(asList("奥迪", "", ""), asList(text(modify, R.id.tv_brand),
                text(modify, R.id.tv_seriel), text(modify, R.id.tv_type)));
        click(modify, R.id.select_type);
        assertEquals("请先选择车系", lastToast());

        CheckBox makeDefault = (CheckBox) modify.findViewById(R.id.cb_default);
        assertEquals(View.VISIBLE, makeDefault.getVisibility());
        // Ticking the box makes this car the default, so the other car loses its mark on save.
        makeDefault.performClick();
        click(modify, R.id.btn_save);
        assertEquals("修改车辆信息成功", lastToast());
        synchronized (server) {
            KakaServer.Car old = server.cars.get(0), changed = server.cars.get(1);
            // old is the first car, now unmarked. changed holds the new brand, empty series and
            // type, and the default mark.
            assertEquals(asList(0, "奥迪", "", "", 1), asList(old.markDefault, changed.brand,
                    changed.carSeries, changed.carType, changed.markDefault));
        }
        // A car with empty series and type lists as its brand alone.
        assertEquals(asList("奥迪A4L35 TFSI 时尚型 京A11111", "奥迪 粤B22222 默认"),
                rows(CarsActivityTest.openFromAccount()));
    }
}
