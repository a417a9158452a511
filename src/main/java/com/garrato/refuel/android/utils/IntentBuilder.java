/*
 * Static helpers that open each screen of the app by building an explicit Intent for its Activity
 * class, attaching the data that screen gets as extras or an action string, and starting it.
 * Methods that start for a result cast the context to Activity and use request codes 1, 2 or 3, so
 * the result comes back to that Activity's onActivityResult. The rest call context.startActivity
 * and set no FLAG_ACTIVITY_NEW_TASK, so an Activity context is expected there too. The coupon
 * methods check KakaGlobal.isLogin first and open the login screen instead when it returns false.
 */
package com.garrato.refuel.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.amap.api.maps.model.LatLng;
import com.dtr.zxing.activity.CaptureActivity;
import com.garrato.refuel.android.activity.AddCarActivity;
import com.garrato.refuel.android.activity.AliveCouponActivity;
import com.garrato.refuel.android.activity.BoundtelnumActivity;
import com.garrato.refuel.android.activity.CarBandsListActivity;
import com.garrato.refuel.android.activity.CarModifyActivity;
import com.garrato.refuel.android.activity.CarSeriesListActivity;
import com.garrato.refuel.android.activity.CarTypeListActivity;
import com.garrato.refuel.android.activity.CarsActivity;
import com.garrato.refuel.android.activity.CollectActivity;
import com.garrato.refuel.android.activity.CouponActivity;
import com.garrato.refuel.android.activity.GasListActivity;
import com.garrato.refuel.android.activity.InvoiceActivity;
import com.garrato.refuel.android.activity.LoginActivity;
import com.garrato.refuel.android.activity.MineActivity;
import com.garrato.refuel.android.activity.PayActivity;
import com.garrato.refuel.android.activity.PayForRechargeActivity;
import com.garrato.refuel.android.activity.PayPasswordActivity;
import com.garrato.refuel.android.activity.PaySuccessActivity;
import com.garrato.refuel.android.activity.RechargeHistoryActivity;
import com.garrato.refuel.android.activity.RefuelHistoryActivity;
import com.garrato.refuel.android.activity.RefuelMoneyActivity;
import com.garrato.refuel.android.activity.RefuelOrderDetail;
import com.garrato.refuel.android.activity.RegisterActivity;
import com.garrato.refuel.android.activity.ReportActivity;
import com.garrato.refuel.android.activity.ResetPassWordActivity;
import com.garrato.refuel.android.activity.ResetPayPasswordActivity;
import com.garrato.refuel.android.activity.SearchActivity;
import com.garrato.refuel.android.activity.SettingActivity;
import com.garrato.refuel.android.activity.StationDetailActivity;
import com.garrato.refuel.android.activity.UserInfoActivity;
import com.garrato.refuel.android.activity.WebViewActivity;
import com.garrato.refuel.android.activity.WriteCommentActivity;
import com.garrato.refuel.android.activity.nav.BasicNaviActivity;
import com.garrato.refuel.android.model.Car;
import com.garrato.refuel.android.model.CarBrand;
import com.garrato.refuel.android.model.Carseriel;
import com.garrato.refuel.android.model.GasStation;
import com.garrato.refuel.android.model.KakaConstants;
import com.garrato.refuel.android.model.KakaGlobal;
import com.garrato.refuel.android.model.RechargeOrder;
import com.garrato.refuel.android.model.RefuelOrder;

import java.util.ArrayList;

public class IntentBuilder {

    /**
     * Passes the station list under "list", the map point under "latlng" and the int type under
     * "type". No putExtra overload takes an ArrayList itself, so the list goes through the
     * Serializable overload, and every GasStation in it must be serializable for the intent to be
     * delivered.
     */
    public static void jumpToGasListActivity(Context context, ArrayList<GasStation> list, int type, LatLng latLng) {
        Intent intent = new Intent(context, GasListActivity.class);
        intent.putExtra("list", list);
        intent.putExtra("latlng", latLng);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * Opens the login screen with no extras; the coupon methods fall back to this when
     * KakaGlobal.isLogin returns false.
     */
    public static void jumpToLoginActivity(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * Opens the phone-binding screen with no action set, which is how it differs from
     * jumpToBindingtelnumActivity_pay below.
     */
    public static void jumpToBindingtelnumActivity(Context context) {
        Intent intent = new Intent(context, BoundtelnumActivity.class);
        context.startActivity(intent);
    }

    /**
     * 从加油界面绑定电话号码
     */
    public static void jumpToBindingtelnumActivity_pay(Context context) {
        Intent intent = new Intent(context, BoundtelnumActivity.class);
        // The action is the only difference from jumpToBindingtelnumActivity, so the binding
        // screen can tell this entry point apart by calling getAction.
        intent.setAction(KakaConstants.INTENT_ACTION_PAY);
        context.startActivity(intent);
    }

    public static void jumpToRechargeHistoryActivity(Context context) {
        Intent intent = new Intent(context, RechargeHistoryActivity.class);
        context.startActivity(intent);
    }

    public static void jumpToCarActivity(Context context) {
        Intent intent = new Intent(context, CarsActivity.class);
        context.startActivity(intent);

    }

    public static void jumpToRegisterActivity(Context context) {
        Intent intent = new Intent(context, RegisterActivity.class);
        context.startActivity(intent);
    }

    /**
     * Starts the zxing capture screen for a result with request code 1; the cast needs an Activity
     * context, and that Activity's onActivityResult receives whatever the capture screen sets as
     * its result.
     */
    public static void jumpToScanActivity(Context context) {
        Intent intent = new Intent(context, com.dtr.zxing.activity.CaptureActivity.class);
        ((Activity) context).startActivityForResult(intent, 1);
    }

    public static void jumpToInvoiceActivity(Context context) {
        Intent intent = new Intent(context, InvoiceActivity.class);
        context.startActivity(intent);
    }

    /**
     * The amount travels as a String under "amount", not as a number; the coupon screen's result
     * comes back with request code 1.
     */
    public static void jumpToAliveCouponActivity(Context context, String amount) {
        Intent intent = new Intent(context, AliveCouponActivity.class);
        intent.putExtra("amount", amount);
        ((Activity) context).startActivityForResult(intent, 1);
    }

    /**
     * Request code 1 is shared with the scan, coupon, car modify, report and order detail calls,
     * so a caller that starts more than one of these must tell the results apart some other way.
     */
    public static void jumpToAddCarActivity(Context context) {
        Intent it = new Intent(context, AddCarActivity.class);
        ((Activity) context).startActivityForResult(it, 1);
    }

    /**
     * 跳转到修改支付密码
     * @param context
     */
    public static void jumpToResetPayPassWordActivity(Context context) {

        // Opens the pay-password screen with no extras; jumpToSetPayPassWordActivity opens the
        // same class, and the presence of "order" and "station" is the only difference between the
        // two calls.
        Intent it = new Intent(context, ResetPayPasswordActivity.class);
        ((Activity) context).startActivity(it);
    }

    /**
     * 跳转到修改支付密码
     * @param context
     */
    public static void jumpToSetPayPassWordActivity(Context context, RefuelOrder order, GasStation station) {

        // Same target class as jumpToResetPayPassWordActivity; here the order and station go under
        // "order" and "station", the same keys the PayActivity and PayPasswordActivity calls use.
        Intent it = new Intent(context, ResetPayPasswordActivity.class);
        it.putExtra("order", order);
        it.putExtra("station", station);
        ((Activity) context).startActivity(it);
    }

    /**
     * 跳转到支付密码
     * @param context
     */
    public static void jumpToPayPasswordActivity(Context context, RefuelOrder order, GasStation station) {
        Intent it = new Intent(context, PayPasswordActivity.class);
        it.putExtra("order", order);
        it.putExtra("station", station);
        ((Activity) context).startActivity(it);
    }

    /**
     * 跳转到导航页面
     * @param context
     */
    public static void jumpToBasicNavActivity(Context context, LatLng start ,LatLng end){
        // Both route points are passed as extras under "start" and "end"; the cast limits this to
        // an Activity context even though no result is awaited.
        Intent it = new Intent(context, BasicNaviActivity.class);
        it.putExtra("start", start);
        it.putExtra("end", end);
        ((Activity) context).startActivity(it);
    }

    /**
     * 跳转到车辆修改界面
     * @param context
     * @param car
     */
    public static void jumpToCarModifyActivity(Context context,Car car){
        // Puts the car under "car" and starts for a result with code 1.
        Intent intent = new Intent(context,CarModifyActivity.class);
        intent.putExtra("car",car);
        ((Activity) context).startActivityForResult(intent,1);
    }

    /**
     * 跳转到选择车辆品牌界面
     * @param context
     */
    public static void jumpToSelectBrandActivity(Context context){
        // Brand, series and type pickers use request codes 1, 2 and 3, so one Activity that starts
        // all three can tell in onActivityResult which picker returned.
        Intent it = new Intent(context,CarBandsListActivity.class);
        ((Activity)context).startActivityForResult(it,1);
    }

    /**
     * 跳转到选择车辆系列表界面
     * @param context
     */
    public static void jumpToSelectSerielActivity(Context context, CarBrand brand){
        Intent it = new Intent(context,CarSeriesListActivity.class);
        it.putExtra("brand",brand);
        ((Activity)context).startActivityForResult(it,2);
    }

    /**
     * 跳转到选择车辆型号界面
     * @param context
     */
    public static void jumpToSelectTypeActivity(Context context, CarBrand brand, Carseriel carSeriel){
        // The type picker gets both earlier choices, the brand under "brand" and the series under
        // "seriel", while the series picker gets only the brand.
        Intent it = new Intent(context, CarTypeListActivity.class);
        it.putExtra("brand",brand);
        it.putExtra("seriel",carSeriel);
        ((Activity)context).startActivityForResult(it, 3);
    }

    public static void jumpToReportActivity(Context context) {
        Intent intent = new Intent(context, ReportActivity.class);
        ((Activity) context).startActivityForResult(intent, 1);
    }

    /**
     * The station is identified only by its id string under "id", unlike
     * jumpToRefuelMoneyActivity, which passes the whole GasStation object.
     */
    public static void jumpToStationDetailActivity(Context context, String id) {
        Intent intent = new Intent(context, StationDetailActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);

    }

    public static void jumpToSearchActivity(Context context) {

        Intent intent = new Intent(context, SearchActivity.class);
        context.startActivity(intent);
    }

    public static void jumpToCouponActivity(Context context, String Type) {
        // When not logged in, the login screen opens instead and this method does not reopen the
        // coupon screen afterwards. This overload marks the intent with the MY_WALLET action.
        if (KakaGlobal.isLogin()) {
            Intent intent = new Intent(context, CouponActivity.class);
            intent.setAction(KakaConstants.MY_WALLET);
            context.startActivity(intent);
        } else {
            jumpToLoginActivity(context);
        }
    }

    public static void jumpToCouponActivity(Context context) {
        // Same login gate, but with no action and no extra, so the coupon screen sees neither
        // MY_WALLET nor a "type".
        if (KakaGlobal.isLogin()) {
            Intent intent = new Intent(context, CouponActivity.class);
            context.startActivity(intent);
        } else {
            jumpToLoginActivity(context);
        }
    }

    /**
     * The order goes under "order" and any result comes back with request code 1.
     */
    public static void jumpToRefuelOrderDetailActivity(Context context, RefuelOrder order) {
        Intent intent = new Intent(context, RefuelOrderDetail.class);
        intent.putExtra("order", order);
        ((Activity) context).startActivityForResult(intent, 1);

    }

    /**
     * 跳转到优惠券页
     * @param context
     * @param type
     */
    public static void jumpToCouponActivity(Context context, int type) {
        // Same login gate; the int type goes under "type", the extra that the other two overloads
        // never set.
        if (KakaGlobal.isLogin()) {
            Intent intent = new Intent(context, CouponActivity.class);
            intent.putExtra("type", type);
            context.startActivity(intent);
        } else {
            jumpToLoginActivity(context);
        }
    }

    /**
     * Passes the full GasStation under "station", so it must survive marshalling into the intent.
     */
    public static void jumpToRefuelMoneyActivity(Context context, GasStation station) {

        Intent intent = new Intent(context, RefuelMoneyActivity.class);
        intent.putExtra("station", station);
        context.startActivity(intent);
    }

    public static void jumpToUserInfoActivity(Context context) {

        Intent intent = new Intent(context, UserInfoActivity.class);
        context.startActivity(intent);
    }

    public static void jumpToMineActivity(Context context) {

        Intent intent = new Intent(context, MineActivity.class);
        context.startActivity(intent);
    }

    /**
     * Starts normally, not for a result, with the order and station pair that the pay-password
     * methods also carry.
     */
    public static void jumpToPayActivity(Context context, RefuelOrder order, GasStation station) {

        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("order", order);
        intent.putExtra("station", station);
        context.startActivity(intent);
    }

    /**
     * Only the station is passed here, not the order.
     */
    public static void jumpToPaySuccessActivity(Context context,GasStation station) {

        Intent intent = new Intent(context, PaySuccessActivity.class);
        intent.putExtra("station",station);
        context.startActivity(intent);

    }

    /**
     * The recharge order goes under "rechargeorder" with request code 1, while the refuel overload
     * below uses the REFUEL_ORDER_CODE action, the key "refuelorders" and a plain start; the
     * target can tell the two apart by the action or by which key is present.
     */
    public static void jumpToPayForRechargeActivity(Context context,RechargeOrder rechargeorder) {

        Intent intent = new Intent(context, PayForRechargeActivity.class);
        intent.putExtra("rechargeorder",rechargeorder);
        ((Activity)context).startActivityForResult(intent,1);
    }

    public static void jumpToPayForRechargeActivity(Context context,RefuelOrder refuelorder){
        Intent intent = new Intent(context,PayForRechargeActivity.class);
        intent.setAction(KakaConstants.REFUEL_ORDER_CODE);
        intent.putExtra("refuelorders",refuelorder);
        context.startActivity(intent);
    }


    public static void jumpToWriteCommentActivity(Context context) {

        Intent intent = new Intent(context, WriteCommentActivity.class);
        context.startActivity(intent);
    }
    /**
     * Passes the id under "id" and the order id under "orderid"; the no-argument overload above
     * sends neither.
     */
    public static void jumpToWriteCommentActivity(Context context, String id, String orderid) {

        Intent intent = new Intent(context, WriteCommentActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("orderid", orderid);
        context.startActivity(intent);
    }

    public static void jumpToRefuelHistory(Context context) {

        Intent intent = new Intent(context, RefuelHistoryActivity.class);
        context.startActivity(intent);


    }
    public static void jumpToCollectActivity(Context context) {

        Intent intent = new Intent(context, CollectActivity.class);
        context.startActivity(intent);

    }

    public static void jumpToResetPassWordActivity(Context context) {

        Intent intent = new Intent(context, ResetPassWordActivity.class);
        context.startActivity(intent);

    }

    /**
     * Does the same as jumpToWebViewActivity below: both open the web view with no extras.
     */
    public static void jumpTowebViewActivity(Context context) {

        Intent intent = new Intent(context, WebViewActivity.class);
        context.startActivity(intent);

    }
    public static void jumpToSettingActivity(Context context) {

        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);

    }

    public static void jumpToWebViewActivity(Context context) {

        Intent intent = new Intent(context, WebViewActivity.class);
        context.startActivity(intent);

    }

}
