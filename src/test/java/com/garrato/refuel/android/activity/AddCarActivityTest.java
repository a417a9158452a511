/*
 * Drives the add-car screen through its pickers. Province and city come from dialogs, and brand,
 * series and type come from list screens whose results CarTestBase.choose feeds back. The first
 * test builds a car and reselects a brand after the brand grid loads more rows on scrolling. It
 * checks that series and type are cleared, saves, and checks the stored plate and the car list.
 * The second test checks the refusals for an empty plate, for a series before a brand, and for a
 * plate already on the server.
 */
package com.garrato.refuel.android.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;

import com.calnerix.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AddCarActivityTest extends CarTestBase {

    /** Taps a row of the dialog that the screen just showed. */
    private static void dialogRow(int row) {
        // The list is found by following first children down from the decor view, so it must lie
        // on that chain, or the cast to ViewGroup fails.
        View view = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        while (!(view instanceof AbsListView)) {
            view = ((ViewGroup) view).getChildAt(0);
        }
        ((AbsListView) view).performItemClick(null, row, 0);
        settle();
    }

    @Test
    public void addCarWithProvinceCityPlateBrandSeriesAndTypeANewBrandClearingSeriesAndType() {
        login();
        CarsActivity cars = start(CarsActivity.class);
        click(cars, R.id.add_car);
        AddCarActivity add = next(cars, AddCarActivity.class);

        click(add, R.id.tv_province);
        // Row 25 of the province dialog and row 1 of the city dialog must yield the 粤B prefix
        // asserted after saving.
        dialogRow(25);
        click(add, R.id.tv_city);
        dialogRow(1);
        type(add, R.id.car_number, "12345");

        click(add, R.id.select_brand);
        choose(add, next(add, CarBandsListActivity.class), R.id.car_list, 0);
        click(add, R.id.select_seriel);
        choose(add, next(add, CarSeriesListActivity.class), R.id.car_seriel, 0);
        click(add, R.id.select_type);
        choose(add, next(add, CarTypeListActivity.class), R.id.car_seriel, 0);

        click(add, R.id.select_brand);
        CarBandsListActivity brands = next(add, CarBandsListActivity.class);
        GridView grid = (GridView) brands.findViewById(R.id.car_list);
        // The grid holds 20 brands at first and 24 once scrolled to its end, so row 21 exists only
        // after the scroll.
        assertEquals(20, grid.getCount());
        scrollToEnd(grid);
        assertEquals(24, grid.getCount());
        choose(add, brands, R.id.car_list, 21);
        // A new brand leaves series and type empty.
        assertEquals(asList("沃尔沃", "", ""), asList(text(add, R.id.tv_brand), text(add, R.id.tv_seriel),
                text(add, R.id.tv_type)));

        click(add, R.id.select_seriel);
        choose(add, next(add, CarSeriesListActivity.class), R.id.car_seriel, 0);
        click(add, R.id.select_type);
        choose(add, next(add, CarTypeListActivity.class), R.id.car_seriel, 0);
        assertEquals("S60", text(add, R.id.tv_seriel));
        assertEquals("B4 智逸", text(add, R.id.tv_type));

        click(add, R.id.btn_save);
        synchronized (server) {
            // Read under the server's monitor, as every test here does when it touches the
            // server's collections.
            assertEquals("粤B12345", server.cars.get(0).plateNum);
        }
        // Saving starts CarsActivity, whose single row joins brand, series and type, then the
        // plate and the default mark.
        assertEquals(asList("沃尔沃S60B4 智逸 粤B12345 默认"), rows(next(add, CarsActivity.class)));
    }

    @Test
    public void addCarRefusesAnEmptyPlateASeriesBeforeTheBrandAndAPlateAlreadyHeld() {
        login();
        // A car with the same plate already on the server, for the duplicate check at the end.
        serverCar(900, "粤B12345", "奥迪", "A4L", "35 TFSI 时尚型", 1);
        AddCarActivity add = start(AddCarActivity.class);

        click(add, R.id.btn_save);
        assertEquals("车牌号不能为空", lastToast());

        click(add, R.id.select_seriel);
        assertEquals("请先选择品牌", lastToast());
        // With no brand chosen, no picker screen was started.
        assertNull(shadowOf(add).getNextStartedActivity());

        // Province and city are typed straight into their fields, without the dialogs.
        type(add, R.id.tv_province, "粤");
        type(add, R.id.tv_city, "B");
        type(add, R.id.car_number, "12345");
        click(add, R.id.btn_save);
        assertEquals("该车牌号已添加", lastToast());
        synchronized (server) {
            // The refused save left only the car added above.
            assertEquals(1, server.cars.size());
        }
    }
}
