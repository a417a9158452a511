/*
 * Compound LinearLayout that inflates its layout into itself and watches one EditText for the
 * password. A listener set through setOnFinishInput is called from afterTextChanged whenever the
 * text is exactly six characters long, and getStrPassword returns the current text for the caller
 * to send.
 */
package com.garrato.refuel.android.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.calnerix.android.R;

/**
 * The whole view of the pay-password reset screen: a title bar with iv_back, a six-digit password
 * entry, the SMS code field et_code with btn_code, and btn_reset. The screen looks those ids up
 * itself; this view answers the password and tells when six digits are in.
 */
public class RestPasswordView extends LinearLayout {

	private static final int PASSWORD_LENGTH = 6;

	private EditText et_pay_password;

	private OnPasswordInputFinish mOnPasswordInputFinish;

	public RestPasswordView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		// Inflating with this view as the root makes the layout's children its own, so
		// findViewById on this view works at once.
		LayoutInflater.from(context).inflate(R.layout.la_view_reset_pay_password, this, true);
		et_pay_password = (EditText) findViewById(R.id.et_pay_password);
		et_pay_password.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Called each time the entry reaches six digits.
				if (s.length() == PASSWORD_LENGTH && mOnPasswordInputFinish != null) {
					mOnPasswordInputFinish.inputFinish();
				}
			}
		});
	}

	public void setOnFinishInput(OnPasswordInputFinish onPasswordInputFinish) {
		mOnPasswordInputFinish = onPasswordInputFinish;
	}

	/**
	 * The digits entered so far.
	 */
	public String getStrPassword() {
		return et_pay_password.getText().toString();
	}
}
