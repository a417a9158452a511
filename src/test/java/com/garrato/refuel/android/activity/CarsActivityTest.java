/*
 * Checks the account screen's car list. openFromAccount opens MineActivity and follows its
 * car_info tap to a new CarsActivity, which loads the list again. One test checks the empty view
 * when there are no cars, then the rows for two cars with the second marked default. The other
 * deletes the second car from its edit screen and checks the server and the reopened list.
 */
package com.garrato.refuel.android.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.calnerix.android.R;

import org.junit.Test;

public class CarsActivityTest extends CarTestBase {

    static CarsActivity openFromAccount() {
        MineActivity mine = start(MineActivity.class);
        click(mine, R.id.car_info);
        return next(mine, CarsActivity.class);
    }

    @Test
    public void listShowsTheMembersCarsWithTheDefaultMarked() {
        login();
        CarsActivity cars = openFromAccount();
        assertEquals(View.VISIBLE, cars.findViewById(R.id.empty).getVisibility());
        assertEquals(asList(), rows(cars));

        serverCar(900, "京A11111", "奥迪", "A4L", "35 TFSI 时尚型", 0);
        serverCar(901, "粤B22222", "宝马", "X3", "xDrive30i", 1);
        // Reopened so the list is fetched again with the cars just added.
        cars = openFromAccount();
        assertEquals(View.GONE, cars.findViewById(R.id.empty).getVisibility());
        assertEquals(asList("奥迪A4L35 TFSI 时尚型 京A11111", "宝马X3xDrive30i 粤B22222 默认"), rows(cars));
    }

    @Test
    public void deleteRemovesTheCarOnTheServerAndFromTheList() {
        login();
        serverCar(900, "京A11111", "奥迪", "A4L", "35 TFSI 时尚型", 1);
        serverCar(901, "粤B22222", "宝马", "X3", "xDrive30i", 0);
        CarsActivity cars = openFromAccount();
        ListView list = (ListView) cars.findViewById(R.id.car_list);
        // Tapping row 1 opens the edit screen for the second car.
        list.performItemClick(list.getChildAt(1), 1, 0);
        CarModifyActivity modify = next(cars, CarModifyActivity.class);

        click(modify, R.id.delete_car);
        assertEquals("删除车辆成功", lastToast());
        synchronized (server) {
            assertEquals(1, server.cars.size());
            assertEquals(900, server.cars.get(0).id);
        }
        // Deleting returns to CarsActivity, where the remaining default car is the only row.
        assertEquals(asList("奥迪A4L35 TFSI 时尚型 京A11111 默认"), rows(next(modify, CarsActivity.class)));
    }
}
