/*
 * Screen that sends a password-reset SMS code to an eleven-digit phone and then passes the phone
 * and a four-digit code to its ResetPassWordActivity. btn_code checks the phone, starts a
 * sixty-second countdown on that button and posts the phone with authType member_password_reset to
 * KakaApi.FETCH_CODE through the shared queue. btn_next checks the code's length, stores both
 * values on the activity and asks it to switch fragments. onAttach must have run before any click,
 * because every step uses the activity cast there.
 */
package com.garrato.refuel.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calnerix.android.R;
import com.garrato.refuel.android.activity.ResetPassWordActivity;
import com.garrato.refuel.android.http.KakaApi;
import com.garrato.refuel.android.http.SingleVolley;
import com.garrato.refuel.android.http.VseaStringRequest;

import java.util.HashMap;

/**
 * First step of the forgotten password: the phone gets a code by SMS, and the phone and code go to
 * ResetPassWordActivity's username and code for ResetPassWordFragment to send with the new
 * password.
 */
public class FindPassWordFragment extends Fragment implements View.OnClickListener {

	private ImageView iv_back;
	private EditText et_phone, et_code;
	private Button btn_code, btn_next;
	private ResetPassWordActivity mActivity;
	private TimeCount timeCount;
	/**
	 * Set by checkPhone and read by the code request, so checkPhone must run first.
	 */
	private String phomeNumber;

	/* 手机号码的长度 */
	private final int PHONE_LENGTH = 11;

	/* 验证码的长度 */
	private final int CODE_LENGTH = 4;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.la_fragment_find_password, null);
		iv_back = (ImageView) view.findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		et_phone = (EditText) view.findViewById(R.id.et_phone);
		et_code = (EditText) view.findViewById(R.id.et_code);
		btn_code = (Button) view.findViewById(R.id.btn_code);
		btn_code.setOnClickListener(this);
		btn_next = (Button) view.findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast ties this fragment to ResetPassWordActivity; attaching it to any other activity
		// throws ClassCastException.
		mActivity = (ResetPassWordActivity) activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			mActivity.finish();
			break;
		case R.id.btn_code:
			doFetchPhoneCode();
			break;
		case R.id.btn_next:
			next();
			break;
		default:
			break;
		}
	}

	/**
	 * 手机号和验证码交给 ResetPassWordActivity，进入设置新密码
	 */
	private void next() {
		String code = et_code.getText().toString();
		// An empty code also has length zero, so either test rejects it; a code of three or five
		// characters shows the tip and the screen stays.
		if (TextUtils.isEmpty(code) || code.length() != CODE_LENGTH) {
			Toast.makeText(mActivity, getString(R.string.code_tip), Toast.LENGTH_SHORT).show();
		} else {
			mActivity.username = et_phone.getText().toString();
			mActivity.code = code;
			mActivity.jumpResetPassWordFragment();
		}
	}

	/**
	 * 获取验证码
	 */
	private void doFetchPhoneCode() {
		if (checkPhone()) {
			// A new timer starts for each valid request, before the network call, and its first
			// tick comes right away, so the button locks before any reply arrives.
			timeCount = new TimeCount(60000, 1000);
			timeCount.start();

			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("mobile", phomeNumber);
			hashMap.put("authType", "member_password_reset");
			VseaStringRequest stringRequest = new VseaStringRequest(KakaApi.FETCH_CODE, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (mActivity != null) {
						Toast.makeText(mActivity, "请求失败", Toast.LENGTH_SHORT).show();
					}
				}
			});
			stringRequest.setPostParams(hashMap);
			SingleVolley.getInstance(mActivity).addToRequestQueue(stringRequest);
		}
	}

	private boolean checkPhone() {
		boolean isHaveText = false;
		phomeNumber = et_phone.getText().toString();
		// Only the length is tested, so any eleven characters pass; a failing check shows the tip
		// and returns false, so no timer or request starts.
		if (TextUtils.isEmpty(phomeNumber) || phomeNumber.length() != PHONE_LENGTH) {
			Toast.makeText(mActivity, getString(R.string.phone_tip), Toast.LENGTH_SHORT).show();
		} else {
			isHaveText = true;
		}
		return isHaveText;
	}

	/**
	 * 定时器。Ticks go on after the next step replaces this fragment, so strings come from the
	 * activity, not from the detached fragment.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			if (btn_code != null) {
				btn_code.setClickable(true);
				btn_code.setText(mActivity.getString(R.string.get_code));
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (btn_code != null) {
				btn_code.setClickable(false);
				// millisUntilFinished / 1000 truncates, so 59999 ms shows 59; the ticks count down
				// until onFinish unlocks the button and restores its label.
				btn_code.setText(mActivity.getString(R.string.fetch_time, millisUntilFinished / 1000));
			}
		}
	}
}
