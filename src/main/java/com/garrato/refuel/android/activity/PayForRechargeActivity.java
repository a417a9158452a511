/*
 * Shows the amount of a recharge order and any coupons tied to it, then pays it through WeChat.
 * onCreate picks the source by the Intent action. REFUEL_ORDER_CODE means a RefuelOrder extra that
 * carries only a coupon count. Any other action means a RechargeOrder, whose inner order and
 * coupon list are used. Either way, mOrder ends up holding the order that the pay button sends.
 */
package com.garrato.refuel.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calnerix.android.R;
import com.garrato.refuel.android.model.Coupon;
import com.garrato.refuel.android.model.KakaConstants;
import com.garrato.refuel.android.model.RechargeOrder;
import com.garrato.refuel.android.model.RefuelOrder;
import com.garrato.refuel.android.utils.CheckNetWork;
import com.garrato.refuel.android.utils.ToastComon;
import com.garrato.refuel.android.wxapi.PayWXUtils;

/**
 * Pays a recharge order through WeChat. A new order comes as a RechargeOrder under
 * "rechargeorder" with the coupons given with it; an unpaid one from the recharge history comes
 * with the action "refuel_order_code" as a RefuelOrder under "refuelorders", which carries only
 * the number of its coupons.
 */
public class PayForRechargeActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_back;
	private TextView tv_amount, tv_coupons;
	private Button btn_pay;
	private RefuelOrder mOrder;
	private ToastComon toastCommom;
	private PayWXUtils mPayWXUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.la_activity_pay_recharge);
		toastCommom = ToastComon.createToastConfig();
		mPayWXUtils = new PayWXUtils(this);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_amount = (TextView) findViewById(R.id.tv_amount);
		tv_coupons = (TextView) findViewById(R.id.tv_coupons);
		btn_pay = (Button) findViewById(R.id.btn_pay);
		btn_pay.setOnClickListener(this);

		StringBuilder coupons = new StringBuilder();
		if (KakaConstants.REFUEL_ORDER_CODE.equals(getIntent().getAction())) {
			mOrder = (RefuelOrder) getIntent().getSerializableExtra("refuelorders");
			// A null or "0" count adds no line, so tv_coupons is hidden below.
			if (mOrder.couponsCount != null && !"0".equals(mOrder.couponsCount)) {
				coupons.append(getString(R.string.send_quan, mOrder.couponsCount));
			}
		} else {
			RechargeOrder rechargeOrder = (RechargeOrder) getIntent().getSerializableExtra("rechargeorder");
			mOrder = rechargeOrder.mOrder;
			if (rechargeOrder.mCouponlist != null) {
				for (Coupon coupon : rechargeOrder.mCouponlist) {
					// Separates coupon lines with newlines, with none before the first. Example:
					// coupons A and B give two lines, each made of the name, two spaces and the
					// formatted price.
					if (coupons.length() > 0) {
						coupons.append("\n");
					}
					coupons.append(coupon.name).append("  ").append(getString(R.string.refuel_money, coupon.price));
				}
			}
		}
		tv_amount.setText(getString(R.string.refuel_money, mOrder.amount));
		// When nothing was collected, the coupon view is hidden rather than left empty.
		if (coupons.length() > 0) {
			tv_coupons.setText(coupons);
		} else {
			tv_coupons.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_pay:
			if (CheckNetWork.isNetwork(this)) {
				// The fixed label "充值" takes the place the station name has in PayActivity, and
				// the order id fills two of the arguments.
				mPayWXUtils.payOrder("充值", mOrder.id, mOrder.amount, mOrder.id);
			} else {
				toastCommom.ToastShow(this, Toast.LENGTH_LONG, "未连接网络");
			}
			break;
		default:
			break;
		}
	}
}
