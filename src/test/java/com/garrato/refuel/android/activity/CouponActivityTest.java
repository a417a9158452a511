/*
 * Checks the wallet screen reached from the account screen and from the map. The first test adds a
 * third coupon for member 205 on the server. It then checks the balance, the coupon count, the
 * dated and undated coupon rows, and that both tabs keep three entries. The second test taps the
 * cheap-station entry while logged out, which opens login. After logging in, the same tap on the
 * still-open map opens the wallet on its recharge tab.
 */
package com.garrato.refuel.android.activity;

import static com.garrato.refuel.android.activity.RefuelHistoryTest.row;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.calnerix.android.R;
import com.garrato.refuel.android.AppTestBase;

import kakaserver.KakaServer;

import org.junit.Test;

public class CouponActivityTest extends AppTestBase {

    @Test
    public void walletFromAccountScreen() {
        login();
        // The server already holds two coupons for member 205, as walletFromMap shows, so this one
        // raises the expected count to 3.
        synchronized (server) {
            KakaServer.Coupon free = new KakaServer.Coupon();
            free.id = 999;
            free.memberId = 205;
            free.price = 5;
            free.name = "5元加油券";
            free.channel = "平台赠送";
            free.beginTime = free.endTime = "";
            server.coupons.add(free);
        }
        MineActivity mine = start(MineActivity.class);
        click(mine, R.id.recharge);
        CouponActivity wallet = next(mine, CouponActivity.class);
        assertEquals("500卡卡币", text(wallet, R.id.tv_kakab));
        assertEquals("优惠券：3张", text(wallet, R.id.tv_quan_num));
        ListView coupons = (ListView) wallet.findViewById(R.id.coupon_list);
        assertEquals(3, coupons.getAdapter().getCount());
        assertEquals("10", row(coupons, 0, R.id.iv_icon));
        String begin;
        String end;
        // The dates are read back from the server rather than written out, so the row-0 date text
        // follows whatever the server seeded.
        synchronized (server) {
            begin = server.coupons.get(0).beginTime;
            end = server.coupons.get(0).endTime;
        }
        assertEquals("有效期：" + begin + "至" + end, row(coupons, 0, R.id.tv_date));
        assertEquals("无使用期限", row(coupons, 2, R.id.tv_date));

        // The two tab headers swap the contents of the same coupon_list view, so it is looked up
        // again after each click; both tabs hold three entries.
        click(wallet, R.id.recharge1);
        ListView promotions = (ListView) wallet.findViewById(R.id.coupon_list);
        assertEquals(3, promotions.getAdapter().getCount());
        click(wallet, R.id.money1);
        assertEquals(3, ((ListView) wallet.findViewById(R.id.coupon_list)).getAdapter().getCount());
    }

    @Test
    public void walletFromMap() {
        // A location is set before the map starts; this test does not use RefuelActivity.mLatLng
        // directly.
        locate(22.5627, 113.9523);
        RefuelActivity map = start(RefuelActivity.class);
        // Still logged out, so the tap opens login instead of the wallet; the map activity stays,
        // and the second tap after login reaches the wallet.
        click(map, R.id.ll_station_cheap);
        next(map, LoginActivity.class);
        login();
        click(map, R.id.ll_station_cheap);
        CouponActivity wallet = next(map, CouponActivity.class);
        assertEquals("优惠券：2张", text(wallet, R.id.tv_quan_num));
        // The map opens the recharge tab.
        ListView promotions = (ListView) wallet.findViewById(R.id.coupon_list);
        assertEquals("充值满100元送10元优惠券", row(promotions, 0, R.id.tv_name));
    }
}
