/*
 * Shows the amounts of a refuel order at a station and starts payment either from the balance or
 * through WeChat. onCreate stores the "order" and "station" extras in the static fields, registers
 * for INTENT_ACTION_PAY_SUCCESS and fills the views. The balance button runs getPasswordStatus,
 * which opens either the password entry or the set-password screen with the same order and
 * station. A coupon chosen on the coupon screen comes back through onActivityResult, which writes
 * its id onto mOrder so that later payment screens send it. onDestroy unregisters the receiver and
 * cancels requests tagged TAG.
 */
package com.garrato.refuel.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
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
import com.garrato.refuel.android.model.Coupon;
import com.garrato.refuel.android.model.GasStation;
import com.garrato.refuel.android.model.KakaConstants;
import com.garrato.refuel.android.model.RefuelOrder;
import com.garrato.refuel.android.utils.CheckNetWork;
import com.garrato.refuel.android.utils.DialogHelper;
import com.garrato.refuel.android.utils.IntentBuilder;
import com.garrato.refuel.android.utils.SharedPreferencesUtil;
import com.garrato.refuel.android.utils.ToastComon;
import com.garrato.refuel.android.wxapi.PayWXUtils;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付中心: shows the order placed at a station and pays it with the balance (behind the pay
 * password) or through WeChat. The order and station stay in the static fields after this screen
 * closes, because WriteCommentActivity comments on them.
 */
public class PayActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = PayActivity.class.getSimpleName();
	/**
	 * Overwritten by every onCreate, so it holds the order of the pay screen opened most recently.
	 */
	public static RefuelOrder mOrder;
	public static GasStation mStation;

	private ImageView iv_back;
	private TextView tv_station_name, tv_price, tv_discount, tv_amount, tv_balance, tv_coupon;
	private View coupon_parent;
	private Button btn_pay_balance, btn_pay_wx;
	private ToastComon toastCommom;
	private PayWXUtils mPayWXUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.la_activity_pay);
		// Both extras are needed, because initView reads mStation.getName and several mOrder
		// fields without null checks.
		mOrder = (RefuelOrder) getIntent().getSerializableExtra("order");
		mStation = (GasStation) getIntent().getSerializableExtra("station");
		// 支付成功后关闭支付中心
		IntentFilter filter = new IntentFilter();
		filter.addAction(KakaConstants.INTENT_ACTION_PAY_SUCCESS);
		registerReceiver(mReceiver, filter);
		initView();
	}

	private void initView() {
		toastCommom = ToastComon.createToastConfig();
		mPayWXUtils = new PayWXUtils(this);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_station_name = (TextView) findViewById(R.id.tv_station_name);
		tv_station_name.setText(mStation.getName());
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_price.setText(getString(R.string.refuel_money, mOrder.price));
		tv_discount = (TextView) findViewById(R.id.tv_discount);
		tv_discount.setText(getString(R.string.refuel_money, mOrder.discountPrice));
		tv_amount = (TextView) findViewById(R.id.tv_amount);
		tv_amount.setText(getString(R.string.refuel_money, mOrder.amount));
		tv_balance = (TextView) findViewById(R.id.tv_balance);
		// The balance comes from the stored "user_kakab" value, which PayPasswordActivity updates
		// after a balance payment. It is empty when nothing is stored.
		tv_balance.setText(getString(R.string.kaka_coin, (String) SharedPreferencesUtil.getData("user_kakab", "")));
		tv_coupon = (TextView) findViewById(R.id.tv_coupon);
		coupon_parent = findViewById(R.id.coupon_parent);
		coupon_parent.setOnClickListener(this);
		// An order placed with a coupon keeps it; only an order without one may take one here.
		if (hasCoupon(mOrder)) {
			coupon_parent.setVisibility(View.GONE);
		}
		btn_pay_balance = (Button) findViewById(R.id.btn_pay_balance);
		btn_pay_balance.setOnClickListener(this);
		btn_pay_wx = (Button) findViewById(R.id.btn_pay_wx);
		btn_pay_wx.setOnClickListener(this);
	}

	private static boolean hasCoupon(RefuelOrder order) {
		// An empty or null id and the literal text "null" all count as no coupon.
		return !TextUtils.isEmpty(order.couponId) && !"null".equals(order.couponId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.coupon_parent:
			// Passes the order amount along to the coupon screen.
			IntentBuilder.jumpToAliveCouponActivity(this, mOrder.amount);
			break;
		case R.id.btn_pay_balance:
			// The phone check comes first. Without a saved "user_phone" the user is sent to bind
			// one, even when offline.
			if (TextUtils.isEmpty((String) SharedPreferencesUtil.getData("user_phone", ""))) {
				IntentBuilder.jumpToBindingtelnumActivity_pay(this);
			} else if (CheckNetWork.isNetwork(this)) {
				getPasswordStatus();
			} else {
				toastCommom.ToastShow(this, Toast.LENGTH_LONG, "未连接网络");
			}
			break;
		case R.id.btn_pay_wx:
			if (CheckNetWork.isNetwork(this)) {
				// The station name is the first argument, and the order id fills both the second
				// and the fourth.
				mPayWXUtils.payOrder(mStation.getName(), mOrder.id, mOrder.amount, mOrder.id);
			} else {
				toastCommom.ToastShow(this, Toast.LENGTH_LONG, "未连接网络");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After the base call, acts only on request code 1 with RESULT_FIRST_USER and a non-null
		// Intent. Any other result leaves the order untouched.
		super.onActivityResult(requestCode, resultCode, data);
		// AliveCouponActivity answers RESULT_FIRST_USER with the chosen coupon under "coupon".
		if (requestCode == 1 && resultCode == RESULT_FIRST_USER && data != null) {
			Coupon coupon = (Coupon) data.getSerializableExtra("coupon");
			if (coupon != null) {
				// Stored on the shared order, so PayPasswordActivity, which receives mOrder, sends
				// it as couponId.
				mOrder.couponId = coupon.id;
				tv_coupon.setText("优惠券金额：" + coupon.price + "元");
				// Only the shown amount changes; mOrder.amount keeps the full value.
				tv_amount.setText(getString(R.string.refuel_money, subtract(mOrder.amount, coupon.price)));
			}
		}
	}

	/**
	 * The amount less the coupon's price, never below 0, to two places.
	 */
	private static String subtract(String amount, String price) {
		try {
			// Example: amount "100" and price "15.5" give 84.5, shown as "84.50". A price of "120"
			// gives -20, which is clamped to 0 and shown as "0.00".
			BigDecimal left = new BigDecimal(amount).subtract(new BigDecimal(price));
			if (left.signum() < 0) {
				left = BigDecimal.ZERO;
			}
			return left.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
		} catch (Exception e) {
			// Any parse failure, such as null or non-numeric text, falls back to the unchanged
			// amount.
			return amount;
		}
	}

	/**
	 * Asks whether the member has a pay password: 1 leads to the password entry, 0 to setting one
	 * first (which then leads to the entry).
	 */
	private void getPasswordStatus() {
		showLoadingDialog();
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("token", (String) SharedPreferencesUtil.getData("token", ""));
		VseaStringRequest request = new VseaStringRequest(KakaApi.GET_PASSWORD_STATUS,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dissMissLoadingDialog();
						try {
							JSONObject json = new JSONObject(response);
							// data is read as a number only when status is 200. Any value other
							// than 1 leads to setting a password.
							if (json.getInt("status") == 200) {
								if (json.getInt("data") == 1) {
									IntentBuilder.jumpToPayPasswordActivity(PayActivity.this, mOrder, mStation);
								} else {
									IntentBuilder.jumpToSetPayPassWordActivity(PayActivity.this, mOrder, mStation);
								}
							} else {
								// Any status other than 200 is handed to
								// DialogHelper.parseResponse with the raw reply.
								DialogHelper.parseResponse(toastCommom, response);
							}
						} catch (JSONException e) {
							// A malformed reply is only logged. The dialog is already closed and
							// the user stays on this screen.
							e.printStackTrace();
						}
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
		SingleVolley.getInstance(BaseApplication.getInstance()).getRequestQueue().cancelAll(TAG);
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Closes this screen when a payment succeeds elsewhere, so pressing back does not
			// return to a paid order.
			finish();
		}
	};
}
