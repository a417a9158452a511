/*
 * Form screen for adding a car. The user picks a brand, then a series, then a type through picker
 * activities, whose results arrive in onActivityResult. Dialogs choose the province and city plate
 * prefixes, and the rest of the plate number is typed. Saving posts the form to ADD_CARS on the
 * shared Volley queue; on status 200 the screen opens the car activity and finishes. Series and
 * type choices are gated in onClick by null checks on mBrand and mSeries.
 */
package com.garrato.refuel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calnerix.android.R;
import com.garrato.refuel.android.http.KakaApi;
import com.garrato.refuel.android.http.SingleVolley;
import com.garrato.refuel.android.http.VseaStringRequest;
import com.garrato.refuel.android.model.CarBrand;
import com.garrato.refuel.android.model.CarType;
import com.garrato.refuel.android.model.Carseriel;
import com.garrato.refuel.android.utils.CheckNetWork;
import com.garrato.refuel.android.utils.DialogHelper;
import com.garrato.refuel.android.utils.IntentBuilder;
import com.garrato.refuel.android.utils.SharedPreferencesUtil;
import com.garrato.refuel.android.utils.ToastComon;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCarActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set on every request this screen queues, so onDestroy can cancel them all by tag.
     */
    public static String TAG = AddCarActivity.class.getSimpleName();

    private ImageView iv_back;

    private Button btn_save;

    private View select_brand;
    private View select_seriel;
    private View select_type;

    private ToastComon toastComon;

    private EditText et_plateNum;

    /**
     * Current picker selections, filled only by onActivityResult; each stays null until chosen and
     * is cleared when a parent choice changes.
     */
    private CarBrand mBrand;
    private Carseriel mSeries;
    private CarType mType;

    private TextView tv_brand;
    private TextView tv_seriel;
    private TextView tv_type;
    /**
     * Hold the plate prefix parts from the dialogs; saveCars puts their text in front of the typed
     * plate number.
     */
    private TextView tv_province;
    private TextView tv_city;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.la_activity_add_cars);
        initView();
    }

    private void initView() {

        toastComon = ToastComon.createToastConfig();

        iv_back = (ImageView) this.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        btn_save = (Button) findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);

        select_brand = findViewById(R.id.select_brand);
        select_brand.setOnClickListener(this);

        select_seriel = findViewById(R.id.select_seriel);
        select_seriel.setOnClickListener(this);

        select_type = findViewById(R.id.select_type);
        select_type.setOnClickListener(this);

        et_plateNum = (EditText) findViewById(R.id.car_number);

        tv_province = (TextView) findViewById(R.id.tv_province);
        tv_province.setOnClickListener(this);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_city.setOnClickListener(this);

        tv_brand = (TextView) findViewById(R.id.tv_brand);
        tv_seriel = (TextView) findViewById(R.id.tv_seriel);
        tv_type = (TextView) findViewById(R.id.tv_type);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Back opens the car activity explicitly and then finishes this screen.
                IntentBuilder.jumpToCarActivity(AddCarActivity.this);
                this.finish();
                break;
            case R.id.select_brand:
                IntentBuilder.jumpToSelectBrandActivity(AddCarActivity.this);
                break;
            case R.id.select_seriel:
                // The series picker needs the chosen brand, so without mBrand only a toast is
                // shown.
                if (mBrand != null) {
                    IntentBuilder.jumpToSelectSerielActivity(AddCarActivity.this,
                            mBrand);
                } else {
                    toastComon.ToastShow(this, Toast.LENGTH_LONG, "请先选择品牌");
                }
                break;
            case R.id.select_type:
                if (mSeries != null) {
                    // A non-null mSeries always belongs to the current mBrand, because a new brand
                    // result clears mSeries in onActivityResult.
                    IntentBuilder.jumpToSelectTypeActivity(AddCarActivity.this,
                            mBrand, mSeries);
                } else {
                    toastComon.ToastShow(this, Toast.LENGTH_LONG, "请先选择车系");
                }
                break;
            case R.id.tv_province:
                // The dialog callback writes the chosen name straight into the TextView, which
                // saveCars reads later.
                DialogHelper.showProvinceDialog(this, new DialogHelper.ChangeCarListener() {
                    @Override
                    public void change(String name) {
                        tv_province.setText(name);
                    }
                });
                break;
            case R.id.tv_city:
                DialogHelper.showCityDialog(this, new DialogHelper.ChangeCarListener() {
                    @Override
                    public void change(String name) {
                        tv_city.setText(name);
                    }
                });
                break;
            case R.id.btn_save:
                // The network check runs before validation, so an empty plate with no network
                // shows only the network toast.
                if (CheckNetWork.isNetwork(this)) {
                    saveCars();
                } else {
                    toastComon.ToastShow(this, Toast.LENGTH_LONG, "未连接网络");
                }
                break;
            default:
                break;
        }
    }

    public void saveCars() {
        // Only the typed part of the plate is validated. Province, city, brand, series and type
        // are sent as whatever text their views hold, even empty.
        if (TextUtils.isEmpty(et_plateNum.getEditableText().toString())) {
            toastComon.ToastShow(this, Toast.LENGTH_LONG, "车牌号不能为空");
        } else {
            showLoadingDialog();
            // Example: province text A, city text B and typed 12345 give plateNum AB12345.
            final String plateNum = tv_province.getText().toString() + tv_city.getText() +
                    et_plateNum.getEditableText().toString();

            HashMap<String, String> hashMap = new HashMap<String, String>();
            // The stored token is read with an empty-string default, so a missing token is sent as
            // an empty value.
            hashMap.put("token", (String) SharedPreferencesUtil.getData("token", ""));
            hashMap.put("plateNum", plateNum);
            hashMap.put("brand", tv_brand.getText().toString());
            hashMap.put("carSeries", tv_seriel.getText().toString());
            hashMap.put("carType", tv_type.getText().toString());
            // logoUrl is sent only when a picked brand carries one; every other key is always
            // sent.
            if (mBrand != null && mBrand.logoUrl != null) {
                hashMap.put("logoUrl", mBrand.logoUrl);
            }

            VseaStringRequest request = new VseaStringRequest(KakaApi.ADD_CARS, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("AppDebug", "response ==== " + response);
                    // The dialog closes before parsing, so it is dismissed on any response, even
                    // one that fails to parse.
                    dissMissLoadingDialog();
                    if (response != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only status 400 (toast the server message if it is non-empty) and
                            // 200 (open the car activity, finish) are handled. Other codes and
                            // JSON errors leave the form open with no feedback.
                            int code = jsonObject.getInt("status");

                            if (code == 400) {
                                String message = jsonObject.getString("message");
                                if (!TextUtils.isEmpty(message)) {
                                    toastComon.ToastShow(AddCarActivity.this, Toast.LENGTH_LONG, message);
                                }
                            } else if (code == 200) {
                                IntentBuilder.jumpToCarActivity(AddCarActivity.this);
                                AddCarActivity.this.finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                // Network or server failures only close the dialog; no message is shown.
                @Override
                public void onErrorResponse(VolleyError error) {
                    dissMissLoadingDialog();
                }
            });

            request.setPostParams(hashMap);
            request.setTag(TAG);
            SingleVolley.getInstance(this).addToRequestQueue(request);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is never checked; only the presence of extras gates an update. requestCode 1
        // is read as a brand, 2 as a series, and any other code as a type.
        if (data != null && data.getExtras() != null) {
            if (requestCode == 1) {
                mBrand = (CarBrand) data.getExtras().getSerializable("brand");
                tv_brand.setText(mBrand.name);
                // A new brand clears the series and type chosen under the old one.
                mSeries = null;
                tv_seriel.setText("");
                mType = null;
                tv_type.setText("");
            } else if (requestCode == 2) {
                mSeries = (Carseriel) data.getExtras().getSerializable("series");
                tv_seriel.setText(mSeries.name);
                // A new series clears the type chosen under the old one.
                mType = null;
                tv_type.setText("");
            } else {
                mType = (CarType) data.getExtras().getSerializable("type");
                tv_type.setText(mType.name);
            }
            // super is called only when extras were present.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling by tag keeps the callbacks of pending requests from running against this
        // destroyed activity.
        SingleVolley.getInstance(this).getRequestQueue().cancelAll(TAG);
    }
}
