/*
 * Resets the payment password using a verification code. The custom password view saves the digits
 * it has collected once input finishes. The code button posts the stored token to request a code
 * and starts a 60-second countdown on that button. The reset button checks the password and code,
 * then posts them with the token. On status 200 it reopens the pay-password screen when an order
 * came in the extras, and then finishes. All requests carry TAG, so onDestroy can cancel them and
 * stop the countdown.
 */
package com.garrato.refuel.android.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calnerix.android.R;
import com.garrato.refuel.android.BaseApplication;
import com.garrato.refuel.android.http.KakaApi;
import com.garrato.refuel.android.http.SingleVolley;
import com.garrato.refuel.android.http.VseaStringRequest;
import com.garrato.refuel.android.model.GasStation;
import com.garrato.refuel.android.model.RefuelOrder;
import com.garrato.refuel.android.utils.DialogHelper;
import com.garrato.refuel.android.utils.IntentBuilder;
import com.garrato.refuel.android.utils.SharedPreferencesUtil;
import com.garrato.refuel.android.utils.ToastComon;
import com.garrato.refuel.android.view.OnPasswordInputFinish;
import com.garrato.refuel.android.view.RestPasswordView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPayPasswordActivity extends BaseActivity implements
		View.OnClickListener {

	public static final String TAG = ResetPayPasswordActivity.class.getSimpleName();

	private ImageView btn_back;

	private Button btn_code, btn_reset;

	private EditText et_code;

	private RestPasswordView mRestPasswordView;

	/**
	 * Set only when the password view reports finished input, so it stays null until then and
	 * resetPayPassword rejects it.
	 */
	private String password;

	private ToastComon toastCommom;

	/**
	 * Read from the extras in onCreate and left null when they are absent; a null order makes a
	 * successful reset just finish.
	 */
	private RefuelOrder mOrder;
	
	public GasStation mStation;

	private String phomeNumber,code;

	/**
	 * Replaced on every code request; onDestroy cancels whichever instance is current.
	 */
	private TimeCount timeCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to run before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.mRestPasswordView = new RestPasswordView(this);
		
		// If the intent has no extras, getExtras returns null and the exception is swallowed, so
		// both fields stay null.
		try {
		this.mOrder = (RefuelOrder)getIntent().getExtras().get("order");
		this.mStation = (GasStation)getIntent().getExtras().get("station");
		}catch(Exception e){}
		
		setContentView(this.mRestPasswordView);
		// Runs after setContentView because the id lookups in initView search the content view
		// just set.
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_code:
			doFetchPhoneCode();
			break;
		case R.id.btn_reset:
			resetPayPassword();
			break;
		default:
			break;
		}
	}

	private void initView() {
		toastCommom = ToastComon.createToastConfig();
		this.mRestPasswordView.setOnFinishInput(new OnPasswordInputFinish() {
			@Override
			public void inputFinish() {
				password = mRestPasswordView.getStrPassword();
			}
		});
		btn_code = (Button) findViewById(R.id.btn_code);
		btn_code.setOnClickListener(this);
		et_code = (EditText) findViewById(R.id.et_code);

		btn_back = (ImageView) findViewById(R.id.iv_back);
		btn_back.setOnClickListener(this);

		btn_reset = (Button) findViewById(R.id.btn_reset);
		btn_reset.setOnClickListener(this);
	}

	private void resetPayPassword() {

		// Rejects null, empty or shorter input, e.g. "12345"; seven or more characters still pass.
		if (TextUtils.isEmpty(password) || password.length() < 6) {
			toastCommom.ToastShow(ResetPayPasswordActivity.this, Toast.LENGTH_SHORT, "请输入6位密码");
			return;
		}
		code = et_code.getText().toString();
		if (TextUtils.isEmpty(code)) {
			toastCommom.ToastShow(ResetPayPasswordActivity.this, Toast.LENGTH_SHORT, "请输入验证码");
			return;
		}
		showLoadingDialog();
		Map<String, String> map = new HashMap<String, String>();
		map.put("password", password);
		map.put("code",code);
		// The token defaults to an empty string when none is saved, and it is sent either way.
		map.put("token", (String) SharedPreferencesUtil.getData("token", ""));
		VseaStringRequest request = new VseaStringRequest(KakaApi.UPDATE_PAY_PASSWORD,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						dissMissLoadingDialog();
						DialogHelper.parseResponse(toastCommom, response);
						// The status is parsed separately; a reply that is not JSON or lacks
						// "status" only logs the exception and keeps the screen open.
						try {
							JSONObject mJsonObject = new JSONObject(response);
							int retcode = mJsonObject.getInt("status");
							if (200 == retcode) {
								if(mOrder != null){
									IntentBuilder.jumpToPayPasswordActivity(ResetPayPasswordActivity.this, mOrder, mStation);
								}
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dissMissLoadingDialog();
					}
				});
		// The tag lets onDestroy cancel this request if it is still queued.
		request.setTag(TAG);
		request.setPostParams(map);
		SingleVolley.getInstance(BaseApplication.getInstance()).addToRequestQueue(request);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelled requests deliver no callbacks, and cancelling the timer stops further button
		// updates after the screen closes.
		SingleVolley.getInstance(BaseApplication.getInstance()).getRequestQueue().cancelAll(TAG);
		if (timeCount != null) {
			timeCount.cancel();
		}
	}
	
	private void doFetchPhoneCode(){
		showLoadingDialog();
		phomeNumber = (String)SharedPreferencesUtil.getData("user_phone", "");
		// 60000 ms with 1000 ms ticks gives about 60 updates. The timer starts before the request
		// is sent and runs even if the request fails.
		timeCount = new TimeCount(60000, 1000);
		timeCount.start();
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", (String) SharedPreferencesUtil.getData("token", ""));
		VseaStringRequest request = new VseaStringRequest(KakaApi.FETCH_PAY_CODE,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d("zhangsan", "get code response ==="+response);
						dissMissLoadingDialog();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dissMissLoadingDialog();
					}
				});
		request.setTag(TAG);
		request.setPostParams(map);
		SingleVolley.getInstance(this).addToRequestQueue(request);
	}
	
	/**
	 * Inner class, so its callbacks reach the activity's btn_code directly.
	 */
	class TimeCount extends CountDownTimer{
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {//计时完毕时触发
			if (btn_code != null) {
				btn_code.setClickable(true);
				btn_code.setText(getString(R.string.get_code));
			}
		}

		@Override
		public void onTick(long millisUntilFinished){//计时过程显示
			if (btn_code != null) {
				btn_code.setClickable(false);
				// Whole seconds left, e.g. 59400 ms / 1000 = 59, formatted into the fetch_time
				// string.
				btn_code.setText(getString(R.string.fetch_time, millisUntilFinished / 1000));
			}
		}
	}

}
