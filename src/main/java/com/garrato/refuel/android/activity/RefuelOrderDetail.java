/*
 * Shows one refuelling order passed in the launching intent under "order", and lets the user pay
 * for it, comment on it, delete it or open its station. onCreate reads the order, registers a
 * receiver for the pay-success broadcast, and then initView fills the views from the order and
 * picks a layout from payStatus and commentStatus. Network requests through SingleVolley then fill
 * in what the intent does not carry: getStoreDetail sets the address and the gasStation field, and
 * getOrderDetail sets pay time and car number. The receiver registered in onCreate is unregistered
 * in onDestroy.
 */
package com.garrato.refuel.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calnerix.android.R;
import com.garrato.refuel.android.http.KakaApi;
import com.garrato.refuel.android.http.SingleVolley;
import com.garrato.refuel.android.http.VseaStringRequest;
import com.garrato.refuel.android.model.GasStation;
import com.garrato.refuel.android.model.KakaConstants;
import com.garrato.refuel.android.model.RefuelOrder;
import com.garrato.refuel.android.utils.CheckNetWork;
import com.garrato.refuel.android.utils.IntentBuilder;
import com.garrato.refuel.android.utils.SharedPreferencesUtil;
import com.garrato.refuel.android.utils.ToastComon;
import com.garrato.refuel.android.view.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 订单详情Activity
 */
public class RefuelOrderDetail extends BaseActivity implements
		View.OnClickListener {

	private ImageView iv_station_pic;
	private ImageView iv_back;
	private TextView tv_name;
	private TextView tv_state;
	private TextView tv_address;
	private TextView tv_date;
	private TextView tv_pay;
	private TextView tv_orderCodes;
	private TextView tv_price;
	private TextView tv_car;
	private TextView tv_comment;
	/**
	 * Order read from the intent extra in onCreate; every other method reads it, so it must be set
	 * before initView runs.
	 */
	RefuelOrder mOrder;
	private ToastComon toastComon;
	private TextView tv_pay_date;
	private RelativeLayout iv_station_detail;
	private View pay_parent;
	private View cancel_parent;
	private View comment_parent;
	private View order_date_parent;
	/**
	 * Stays null until the store-detail response is parsed, so the station row does nothing before
	 * then.
	 */
	private GasStation gasStation;
	/**
	 * Every request here is tagged with this value, so all three requests share one tag.
	 */
	public String TAG = RefuelOrder.class.getSimpleName();
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.la_activity_order_detail);
		// Read before initView because initView dereferences mOrder at once; a missing extra would
		// fail there.
		mOrder = (RefuelOrder) getIntent().getSerializableExtra("order");
		// 检测是否支付成功
		IntentFilter filter = new IntentFilter();
		filter.addAction(KakaConstants.INTENT_ACTION_PAY_SUCCESS);
		// Registered before the views are built but only touches them on a broadcast; onDestroy
		// undoes this registration.
		registerReceiver(mReceiver, filter);
		initView();

	}

	/**
	 * 初始化View
	 */
	private void initView() {

		toastComon = ToastComon.createToastConfig();
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		iv_station_detail = (RelativeLayout) findViewById(R.id.iv_station_detail);
		iv_station_detail.setOnClickListener(this);
		iv_station_pic = (ImageView) findViewById(R.id.iv_station_pic);
		Picasso.with(RefuelOrderDetail.this)
				.load(KakaApi.IMAGE_HOST + mOrder.supImg).transform(new CircleTransform())
				.placeholder(R.drawable.business_navigation_default_logo)
				.into(iv_station_pic);
		tv_name = (TextView) findViewById(R.id.name);
		tv_name.setText(mOrder.supplierName);
		tv_address = (TextView) findViewById(R.id.address);
		// The address is the only order field not carried by the intent, so it is fetched whenever
		// a network is present.
		if (CheckNetWork.isNetwork(RefuelOrderDetail.this)) {
			getStoreDetail();
		} else {
			toastComon.ToastShow(RefuelOrderDetail.this, Toast.LENGTH_LONG, "未连接网络");
		}
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_price.setText(mOrder.price + "元");
		tv_orderCodes = (TextView) findViewById(R.id.orderCodes);
		tv_orderCodes.setText(mOrder.id);
		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_pay_date = (TextView) findViewById(R.id.order_date);
		order_date_parent = this.findViewById(R.id.order_date_parent);
		tv_date = (TextView) findViewById(R.id.tv_date);
		//订单创建时间
		tv_date.setText(mOrder.createTime);
		tv_car = (TextView) findViewById(R.id.tv_car);
		//actual pay
		tv_pay = (TextView) findViewById(R.id.order_price);
		tv_pay.setText(mOrder.amount + "元");
		tv_comment = (TextView) findViewById(R.id.comment);
		comment_parent = findViewById(R.id.comment_parent);
		pay_parent = findViewById(R.id.pay_parent);
		pay_parent.setOnClickListener(this);
		cancel_parent = findViewById(R.id.cancel_parent);
		cancel_parent.setOnClickListener(this);
		
		//支付状态（未支付）
		if (mOrder.payStatus == 0) {
			tv_state.setText(R.string.wait_pay);
			tv_state.setTextColor(getResources().getColor(
					android.R.color.holo_red_light));
			// 未支付
			order_date_parent.setVisibility(View.GONE);
			comment_parent.setVisibility(View.VISIBLE);
		}
		//支付成功
		else if (mOrder.payStatus == 2
				&& mOrder.commentStatus == 0) {
			//评论状态(未评论)
			tv_state.setText(R.string.payed);
			tv_state.setTextColor(getResources().getColor(
					android.R.color.holo_green_light));
			tv_comment.setText(R.string.wait_comment);
			cancel_parent.setVisibility(View.GONE);
			if (CheckNetWork.isNetwork(RefuelOrderDetail.this)) {

				getStoreDetail();
				getOrderDetail();
			}

			else {
				toastComon.ToastShow(RefuelOrderDetail.this, Toast.LENGTH_LONG, "未连接网络");
			}

		} else {
			//已支付
			tv_state.setText(R.string.payed);
			order_date_parent.setVisibility(View.VISIBLE);
			tv_state.setTextColor(getResources().getColor(
					android.R.color.holo_green_light));
			comment_parent.setVisibility(View.GONE);
			if (CheckNetWork.isNetwork(RefuelOrderDetail.this)) {
				getStoreDetail();
				// 请求订单详情
				getOrderDetail();
			} else {
				toastComon.ToastShow(RefuelOrderDetail.this, Toast.LENGTH_LONG, "未连接网络");
			}
		}
	}

	public void rebindView() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.iv_back:
			this.finish();
			break;
		case R.id.iv_station_detail:
			// 加油站详情尚未加载完成时不跳转
			if (gasStation != null) {
				IntentBuilder.jumpToStationDetailActivity(
						RefuelOrderDetail.this, String.valueOf(gasStation.getId()));
			}
			break;
		case R.id.cancel_parent:
			if (CheckNetWork.isNetwork(RefuelOrderDetail.this)) {
				deleteOrder();
			} else {
				toastComon.ToastShow(RefuelOrderDetail.this, Toast.LENGTH_LONG, "未连接网络");
			}

			break;
		case R.id.pay_parent:
			// Same status test as initView: unpaid goes to payment, paid and uncommented goes to
			// writing a comment, and any other state ignores the click.
			if (mOrder.payStatus == 0) {
				// 未支付
				GasStation station = new GasStation();
				station.setName(mOrder.supplierName);
				station.setId(Long.valueOf(mOrder.supplierId));
				IntentBuilder.jumpToPayActivity(RefuelOrderDetail.this,
						mOrder, station);
				// Finished so that returning from the pay or comment screen does not land on this
				// now outdated detail view.
				this.finish();

			} else if (mOrder.payStatus == 2
					&& mOrder.commentStatus == 0) {
				// 状态(已支付)
				IntentBuilder.jumpToWriteCommentActivity(
						RefuelOrderDetail.this, mOrder.supplierId, mOrder.id);
				this.finish();
			}

			break;
		}
	}
	
	
	/**
	 * 根据加油站ID取出加油站详情
	 */
	void getStoreDetail() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", mOrder.supplierId);
		// Uses the shared location from RefuelActivity, so that location must already be set or
		// this line fails.
		params.put("lat", String.valueOf(RefuelActivity.mLatLng.latitude));
		params.put("lng", String.valueOf(RefuelActivity.mLatLng.longitude));
		VseaStringRequest request = new VseaStringRequest(KakaApi.STORE_DETAIL,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (response != null) {

							gasStation = GasStation.parse(response);
							tv_address.setText(gasStation.getLocation());

						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						// No loading dialog is shown here; the dismiss matters when this call runs
						// beside getOrderDetail, which shows one.
						dissMissLoadingDialog();
					}
				});

		request.setPostParams(params);
		request.setTag(TAG);
		SingleVolley.getInstance(this).addToRequestQueue(request);
	}
	
	
	
	
	/**
	 * 根据订单ID取出订单详情
	 */
	public void getOrderDetail() {
		// Shown here and dismissed by either listener, so the spinner covers both this request and
		// the parallel store request.
		showLoadingDialog();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("orderId", mOrder.id);
		// Sends the saved token, or an empty string when none is stored.
		params.put("token",
				(String) SharedPreferencesUtil.getData("token", ""));
		VseaStringRequest request = new VseaStringRequest(
				KakaApi.GET_ODER_DETAIL, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (response != null) {
							RefuelOrder order = RefuelOrder
									.parseDetail(response);
							Log.d("devlog", "order detail ==" + response);
							Log.i("info", "支付时间===" + order.paytime);
							Log.i("info", "车牌号===" + order.carNum);
							// Empty values keep whatever the layout already shows instead of
							// blanking the field.
							if (!TextUtils.isEmpty(order.paytime)) {
								tv_pay_date.setText(order.paytime);
							}
							if (!TextUtils.isEmpty(order.carNum)) {
								tv_car.setText(order.carNum);
							}

							dissMissLoadingDialog();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						dissMissLoadingDialog();
					}
				});

		request.setPostParams(params);
		request.setTag(TAG);
		SingleVolley.getInstance(this).addToRequestQueue(request);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	/**
	 * 广播form 支付页面
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			//支付成功
			tv_state.setText(R.string.payed);
			tv_state.setTextColor(getResources().getColor(
					android.R.color.holo_green_light));
			order_date_parent.setVisibility(View.VISIBLE);
			comment_parent.setVisibility(View.GONE);
		}
	};

	/**
	 * 删除订单
	 */

	public void deleteOrder() {
		HashMap<String, String> params = new HashMap<String, String>();
		// The key is "orderid" here but "orderId" in getOrderDetail; each matches its own
		// endpoint.
		params.put("orderid", mOrder.id);
		params.put("token",
				(String) SharedPreferencesUtil.getData("token", ""));
		VseaStringRequest request = new VseaStringRequest(KakaApi.DELETE_ORDER,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dissMissLoadingDialog();
						Log.d("devlog", "delete response ==== " + response);
						try {
							JSONObject obj = new JSONObject(response);
							if (obj.getInt("status") == 200) {
								// RESULT_FIRST_USER tells the launching activity that the order
								// was deleted, so it can refresh its list; any other status leaves
								// the result unset.
								RefuelOrderDetail.this.setResult(RESULT_FIRST_USER);
							}
						} catch (JSONException e) {
							dissMissLoadingDialog();
							e.printStackTrace();
							toastComon.ToastShow(RefuelOrderDetail.this, Toast.LENGTH_SHORT, "请求失败");
						}
						// Reached after any parsed response and after a JSON error alike, so the
						// screen closes once the server answers; only a network error keeps it
						// open.
						RefuelOrderDetail.this.finish();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the user sees a short toast and stays on the screen so they
						// can retry the cancel.
						dissMissLoadingDialog();
						toastComon.ToastShow(RefuelOrderDetail.this, Toast.LENGTH_SHORT, "请求失败");
					}
				});

		request.setPostParams(params);
		request.setTag(TAG);
		SingleVolley.getInstance(this).addToRequestQueue(request);
	}

}
