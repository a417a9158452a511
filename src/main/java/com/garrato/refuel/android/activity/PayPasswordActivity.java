/*
 * Takes the pay password for an order and pays the order from the balance. The password field's
 * watcher calls pay as soon as six characters are typed. pay posts the order id, token, password
 * and any coupon id. On status 200 it saves the remaining balance, broadcasts
 * INTENT_ACTION_PAY_SUCCESS so that PayActivity closes, opens the success screen with the station
 * and finishes. Any other outcome clears the field for another try.
 */
package com.garrato.refuel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calnerix.android.R;
import com.garrato.refuel.android.BaseApplication;
import com.garrato.refuel.android.http.KakaApi;
import com.garrato.refuel.android.http.SingleVolley;
import com.garrato.refuel.android.http.VseaStringRequest;
import com.garrato.refuel.android.model.GasStation;
import com.garrato.refuel.android.model.KakaConstants;
import com.garrato.refuel.android.model.RefuelOrder;
import com.garrato.refuel.android.utils.CheckNetWork;
import com.garrato.refuel.android.utils.DialogHelper;
import com.garrato.refuel.android.utils.IntentBuilder;
import com.garrato.refuel.android.utils.SharedPreferencesUtil;
import com.garrato.refuel.android.utils.ToastComon;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays an order with the balance: the six-digit pay password is sent as soon as it is complete.
 */
public class PayPasswordActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = PayPasswordActivity.class.getSimpleName();
	/**
	 * Only a text length of exactly this value sends a request.
	 */
	private static final int PASSWORD_LENGTH = 6;

	private ImageView iv_back;
	private EditText et_password;
	private TextView tv_forget;
	private ToastComon toastCommom;
	private RefuelOrder mOrder;
	private GasStation mStation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.la_activity_pay_password);
		// These are the order and station that PayActivity passes on. mOrder must be set, because
		// pay reads its id.
		mOrder = (RefuelOrder) getIntent().getSerializableExtra("order");
		mStation = (GasStation) getIntent().getSerializableExtra("station");
		initView();
	}

	private void initView() {
		toastCommom = ToastComon.createToastConfig();
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_forget = (TextView) findViewById(R.id.tv_forget);
		tv_forget.setOnClickListener(this);
		et_password = (EditText) findViewById(R.id.et_password);
		et_password.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit. Clearing the field after a failure gives length 0, so
				// nothing is resent until six characters are typed again.
				if (s.length() == PASSWORD_LENGTH) {
					if (CheckNetWork.isNetwork(PayPasswordActivity.this)) {
						pay(s.toString());
					} else {
						// When offline, the full password stays in the field, and editing it back
						// to six characters retries.
						toastCommom.ToastShow(PayPasswordActivity.this, Toast.LENGTH_LONG, "未连接网络");
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_forget:
			IntentBuilder.jumpToResetPayPassWordActivity(this);
			break;
		default:
			break;
		}
	}

	private void pay(String password) {
		showLoadingDialog();
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("orderid", mOrder.id);
		hashMap.put("token", (String) SharedPreferencesUtil.getData("token", ""));
		// Both platform fields are always sent as "1".
		hashMap.put("tradePlatform", "1");
		hashMap.put("userPlatform", "1");
		hashMap.put("password", password);
		// Sent only when a real coupon id is set, using the same test as PayActivity.hasCoupon.
		if (!TextUtils.isEmpty(mOrder.couponId) && !"null".equals(mOrder.couponId)) {
			hashMap.put("couponId", mOrder.couponId);
		}
		VseaStringRequest request = new VseaStringRequest(KakaApi.ORDER_PAY,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dissMissLoadingDialog();
						try {
							JSONObject json = new JSONObject(response);
							if (json.getInt("status") == 200) {
								// data.kakaB is the balance left after the payment.
								SharedPreferencesUtil.saveData("user_kakab",
										json.getJSONObject("data").getString("kakaB"));
								// 通知其他页面支付成功
								sendBroadcast(new Intent(KakaConstants.INTENT_ACTION_PAY_SUCCESS));
								// Opened before finish, so the success screen replaces this one.
								// The station goes along for its name.
								IntentBuilder.jumpToPaySuccessActivity(PayPasswordActivity.this, mStation);
								finish();
								// Returns so that the failure handling below runs only for a
								// status other than 200 or an unreadable reply.
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Reached on a status other than 200 or on a JSON error, which includes a
						// 200 reply that lacks data.kakaB.
						DialogHelper.parseResponse(toastCommom, response);
						// Clearing the field lets the user retype, and the watcher sees length 0
						// and sends nothing.
						et_password.setText("");
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dissMissLoadingDialog();
						// Network errors also clear the field, so the next six characters send a
						// fresh request.
						et_password.setText("");
					}
				});
		request.setPostParams(hashMap);
		request.setTag(TAG);
		SingleVolley.getInstance(BaseApplication.getInstance()).addToRequestQueue(request);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a pending payment request tagged TAG when the screen goes away.
		SingleVolley.getInstance(BaseApplication.getInstance()).getRequestQueue().cancelAll(TAG);
	}
}
