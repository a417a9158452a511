/*
 * Lists the coupons usable for the amount passed in the starting intent and returns the tapped
 * coupon to the caller. initView wires the list and, if the network is up, posts the stored token
 * and amount to ENABLE_COUPONS. Coupon.parse turns the response into adapter data. The empty view
 * shows when the list is empty or the request fails.
 */
package com.garrato.refuel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calnerix.android.R;
import com.garrato.refuel.android.BaseApplication;
import com.garrato.refuel.android.adapter.CouponAdapter;
import com.garrato.refuel.android.http.KakaApi;
import com.garrato.refuel.android.http.SingleVolley;
import com.garrato.refuel.android.http.VseaStringRequest;
import com.garrato.refuel.android.model.Coupon;
import com.garrato.refuel.android.utils.CheckNetWork;
import com.garrato.refuel.android.utils.DialogHelper;
import com.garrato.refuel.android.utils.SharedPreferencesUtil;
import com.garrato.refuel.android.utils.ToastComon;

import java.util.ArrayList;
import java.util.HashMap;

public class AliveCouponActivity extends BaseActivity{

    public static final String TAG =AliveCouponActivity.class.getSimpleName();
    private ImageView iv_back;

    private ListView mListView;

    private CouponAdapter mAdapter;

    private ToastComon toastCommom;

    private View empty;

    /**
     * Read in onCreate before initView, because getCouponList sends it. It is null if the caller
     * passed no amount extra.
     */
    private String amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.la_activity_alivecoupon);

        amount = getIntent().getStringExtra("amount");

        initView();
    }

    public void initView() {
        toastCommom = ToastComon.createToastConfig();
        empty = findViewById(R.id.empty);
        mListView = (ListView) findViewById(R.id.coupon_list);
        mAdapter = new CouponAdapter();
        mListView.setAdapter(mAdapter);

        iv_back = (ImageView) this.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AliveCouponActivity.this.finish();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The coupon goes back under the extra key coupon with RESULT_FIRST_USER rather
                // than RESULT_OK, so the caller has to test for that code.
                Coupon coupon = mAdapter.getItem(position);
                Log.d("AppDebug" , "price === " + coupon.price);
                Intent it = new Intent();
                it.putExtra("coupon", coupon);
                setResult(RESULT_FIRST_USER, it);
                finish();
            }
        });
        // Without a network only a toast is shown; the list and empty view are left as the layout
        // defines them.
        if (CheckNetWork.isNetwork(this)) {
            getCouponList();
        } else {
            toastCommom.ToastShow(AliveCouponActivity.this, Toast.LENGTH_LONG, "未连接网络");
        }
    }

    private void getCouponList() {
        showLoadingDialog();
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("token", (String) SharedPreferencesUtil.getData("token", ""));
        hashMap.put("amount",amount);
        VseaStringRequest request = new VseaStringRequest(KakaApi.ENABLE_COUPONS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("info", "responseAliveCoupon=" + response);
                        dissMissLoadingDialog();
                        // The raw response goes to DialogHelper.parseResponse with the toast
                        // helper, and the list is rebound afterwards whatever that call does.
                        DialogHelper.parseResponse(toastCommom, response);
                        rebindView(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request shows the empty view instead of leaving a blank list.
                empty.setVisibility(View.VISIBLE);
                dissMissLoadingDialog();
            }
        });
        request.setPostParams(hashMap);
        request.setTag(TAG);
        SingleVolley.getInstance(BaseApplication.getInstance()).addToRequestQueue(request);
    }

    public void rebindView(String content) {
        Log.d("AppDebug" , "response====" + content);
        // The parsed list replaces the adapter data. For example, zero coupons for the amount
        // gives size 0, which shows the empty view.
        ArrayList<Coupon> list = Coupon.parse(content);
        mAdapter.setData(list);
        if(list.size() > 0){
            empty.setVisibility(View.GONE);
        } else{
            empty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending coupon requests tagged with TAG are cancelled so their callbacks do not touch
        // this finished screen.
        SingleVolley.getInstance(this).getRequestQueue().cancelAll(TAG);
    }
}
