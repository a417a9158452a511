/*
 * Shows the user's coupon count and coin balance above a container that holds either the coupon
 * fragment or the recharge fragment. onCreate reads the launch intent to pick the first fragment.
 * initView requests the coupon list, whose size fills tv_quan_num. onResume requests member info
 * and then refreshes the coin text from stored preferences. The two header tabs swap the fragment
 * and their background colours, and every request carries TAG so onDestroy can cancel it.
 */
package com.garrato.refuel.android.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calnerix.android.R;
import com.garrato.refuel.android.BaseApplication;
import com.garrato.refuel.android.adapter.CouponAdapter;
import com.garrato.refuel.android.fragment.CouponFragment;
import com.garrato.refuel.android.fragment.RechargeFragment;
import com.garrato.refuel.android.http.KakaApi;
import com.garrato.refuel.android.http.SingleVolley;
import com.garrato.refuel.android.http.VseaStringRequest;
import com.garrato.refuel.android.model.Coupon;
import com.garrato.refuel.android.model.KakaConstants;
import com.garrato.refuel.android.model.User;
import com.garrato.refuel.android.utils.CheckNetWork;
import com.garrato.refuel.android.utils.DialogHelper;
import com.garrato.refuel.android.utils.SharedPreferencesUtil;
import com.garrato.refuel.android.utils.ToastComon;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 优惠卷/充值
 */
public class CouponActivity extends BaseActivity implements View.OnClickListener {

    public static String TAG = CouponActivity.class.getSimpleName();
    private ImageView mIvBack;
    private RelativeLayout money1;
    private RelativeLayout recharge1;
    /**
     * Intent extra "type", -1 when absent; any other value opens the coupon fragment first.
     */
    int type;
    /**
     * Both fragments are created once in initView and reused on each tab switch.
     */
    private CouponFragment mCouponFragment;
    private RechargeFragment mRechargeFragment;
    private CouponAdapter mAdapter;
    private ToastComon toastCommom;
    private TextView tv_quan_num;
    private TextView tv_kakab;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.la_activity_coupon);

        // type must be read before initFragment runs, because it picks the first fragment.
        type = getIntent().getIntExtra("type", -1);
        initView();
        // A launch with the MY_WALLET action always starts on the coupon fragment, whatever type
        // holds.
        if (KakaConstants.MY_WALLET.equals(getIntent().getAction())) {
            jumpCouponFragment();
        } else {
            initFragment();
        }
    }

    public void initView() {
        toastCommom = ToastComon.createToastConfig();
        mCouponFragment = new CouponFragment();
        mRechargeFragment = new RechargeFragment();
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setOnClickListener(this);
        money1 = (RelativeLayout) findViewById(R.id.money1);
        money1.setOnClickListener(this);
        recharge1 = (RelativeLayout) findViewById(R.id.recharge1);
        recharge1.setOnClickListener(this);
        tv_quan_num = (TextView) findViewById(R.id.tv_quan_num);
        tv_kakab = (TextView) findViewById(R.id.tv_kakab);

        // The coin text is filled at once from the stored "user_kakab" value, defaulting to an
        // empty string, so it shows before getUserInfo returns.
        tv_kakab.setText(getString(R.string.kaka_coin, (String) SharedPreferencesUtil.getData("user_kakab", "")));
        if (CheckNetWork.isNetwork(this)) {
            getCouponList();
        }else {
            toastCommom.ToastShow(this,Toast.LENGTH_LONG,"未连接网络");
        }
    }

    private void getCouponList() {
        showLoadingDialog();
        HashMap<String,String> hashMap=new HashMap<>();
        hashMap.put("token",(String)SharedPreferencesUtil.getData("token",""));
        VseaStringRequest request=new VseaStringRequest(KakaApi.ALL_COUPONS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The loading dialog opened above is closed in rebindView on a response, or in the
                // error listener.
                DialogHelper.parseResponse(toastCommom,response);
                rebindView(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dissMissLoadingDialog();
            }
        });
        request.setPostParams(hashMap);
        request.setTag(TAG);
        SingleVolley.getInstance(BaseApplication.getInstance()).addToRequestQueue(request);
    }

    public void rebindView(String response) {
        ArrayList<Coupon> list = Coupon.parse(response);
        // A null parse result hides the count; an empty list still shows it, with a count of 0.
        if (list == null) {
            dissMissLoadingDialog();
            tv_quan_num.setVisibility(View.INVISIBLE);
        } else {
            dissMissLoadingDialog();
            tv_quan_num.setText("优惠券：" + list.size() + "张");
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Member info is requested on every resume, so the coin text is refreshed each time this
        // screen returns to the foreground.
        if (CheckNetWork.isNetwork(this)) {
            getUserInfo();
        }else {
            toastCommom.ToastShow(this,Toast.LENGTH_LONG,"未连接网络");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.money1:
                // The selected tab gets a white background and the other tab grey before its
                // fragment is shown.
                money1.setBackgroundColor(getResources().getColor(R.color.white));
                recharge1.setBackgroundColor(getResources().getColor(R.color.grey_f));
                jumpCouponFragment();
                break;
            case R.id.recharge1:
                money1.setBackgroundColor(getResources().getColor(R.color.grey_f));
                recharge1.setBackgroundColor(getResources().getColor(R.color.white));
                jumpRechargeFragment();
                break;
        }
    }

    private void initFragment() {
        // Without the MY_WALLET action, a missing type (-1) starts on recharge and any other value
        // starts on coupons.
        if (type != -1) {
            jumpCouponFragment();
        } else {
            jumpRechargeFragment();
        }

    }


    public void jumpRechargeFragment() {

        Fragment fragment = mRechargeFragment;

        // Returns early when this fragment is already in the container, so tapping the active tab
        // again does nothing.
        if (fragment.isAdded() || fragment == null) {
            return;
        }
        FragmentTransaction trans = getSupportFragmentManager()
                .beginTransaction();
        // Both fragments go into R.id.container under the same TAG, each replacing whatever the
        // container holds.
        trans.replace(R.id.container, fragment, TAG);
        // commitAllowingStateLoss lets the switch go through even after the activity state has
        // been saved, though such a transaction can be lost if that state is restored.
        trans.commitAllowingStateLoss();

    }

    public void jumpCouponFragment() {
        Fragment fragment = mCouponFragment;
        if (fragment.isAdded() || fragment == null) {
            return;
        }
        FragmentTransaction trans = getSupportFragmentManager()
                .beginTransaction();
        trans.replace(R.id.container, fragment, TAG);
        trans.commitAllowingStateLoss();
    }

    public void getUserInfo() {
        HashMap<String,String> hashMap=new HashMap<>();
        hashMap.put("token",(String)SharedPreferencesUtil.getData("token",""));

        VseaStringRequest request=new VseaStringRequest(KakaApi.FIND_MEMBERINFO, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DialogHelper.parseResponse(toastCommom,response);
                // The response goes to User.parseInfo before tv_kakab is refreshed from the stored
                // "user_kakab" value; errors are ignored and leave the previous text.
                User.parseInfo(response);
                tv_kakab.setText(getString(R.string.kaka_coin, (String) SharedPreferencesUtil.getData("user_kakab", "")));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        request.setTag(TAG);
        request.setPostParams(hashMap);
        SingleVolley.getInstance(BaseApplication.getInstance()).addToRequestQueue(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending requests tagged TAG, so their listeners do not run against this
        // destroyed activity.
        SingleVolley.getInstance(BaseApplication.getInstance()).getRequestQueue().cancelAll(TAG);
    }
}
