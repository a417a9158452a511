/*
 * Confirms a finished payment, naming the station when one is given, and offers to write a
 * comment. The comment button opens the comment screen and closes this one.
 */
package com.garrato.refuel.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnerix.android.R;
import com.garrato.refuel.android.model.GasStation;
import com.garrato.refuel.android.utils.IntentBuilder;

/**
 * Tells that the payment at the station succeeded and offers to comment on the order, which
 * WriteCommentActivity takes from PayActivity.
 */
public class PaySuccessActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_back;
	private TextView tv_station_name;
	private Button btn_comment;
	private GasStation mStation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.la_activity_pay_success);
		mStation = (GasStation) getIntent().getSerializableExtra("station");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_station_name = (TextView) findViewById(R.id.tv_station_name);
		// Without a station, the name view keeps the text from the layout.
		if (mStation != null) {
			tv_station_name.setText(getString(R.string.station_name, mStation.getName()));
		}
		btn_comment = (Button) findViewById(R.id.btn_comment);
		btn_comment.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_comment:
			// Only this context is passed, and no order. finish keeps this screen out of the back
			// stack, so back from the comment screen skips it.
			IntentBuilder.jumpToWriteCommentActivity(this);
			finish();
			break;
		default:
			break;
		}
	}
}
