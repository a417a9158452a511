/*
 * Shows one station's details with its comments as a paged list, and offers favourite, share,
 * navigation, refuel and gun selection. onCreate reads the station id, builds the views and
 * registers for INTENT_ACTION_COMMENT. When online, it then requests the details and page 1 of
 * comments side by side. getStoreDetail sets mStation, and bindStation shows it in the list
 * header. Until that reply arrives, every action except back and closing the share panel is
 * ignored. Comments load page by page as the list is scrolled to its end, and the comment
 * broadcast reloads them from page 1. onDestroy unregisters the receiver and cancels all requests
 * tagged TAG.
 */
package com.garrato.refuel.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calnerix.android.R;
import com.garrato.refuel.android.BaseApplication;
import com.garrato.refuel.android.adapter.CommentAdapter;
import com.garrato.refuel.android.adapter.GalleryAdapter;
import com.garrato.refuel.android.http.KakaApi;
import com.garrato.refuel.android.http.SingleVolley;
import com.garrato.refuel.android.http.VseaStringRequest;
import com.garrato.refuel.android.model.Coupon;
import com.garrato.refuel.android.model.FixedDiscount;
import com.garrato.refuel.android.model.GasComments;
import com.garrato.refuel.android.model.GasStation;
import com.garrato.refuel.android.model.KakaConstants;
import com.garrato.refuel.android.model.KakaGlobal;
import com.garrato.refuel.android.utils.CheckNetWork;
import com.garrato.refuel.android.utils.DialogHelper;
import com.garrato.refuel.android.utils.IntentBuilder;
import com.garrato.refuel.android.utils.SharedPreferencesUtil;
import com.garrato.refuel.android.utils.ToastComon;
import com.garrato.refuel.android.view.ShareView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加油站详情：油站信息、图片、评论，收藏、分享、导航、加油和油枪。
 * Started with the station's id under "id"; the position comes from RefuelActivity.mLatLng.
 */
public class StationDetailActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = StationDetailActivity.class.getSimpleName();

	/** Extra key under which the station is handed to SelectGunActivity. */
	public static final String STATION = "station";

	/**
	 * Comments asked for per page.
	 */
	private int pageSize = 10;
	/**
	 * 1-based page of comments last requested. The scroll listener raises it and the comment
	 * broadcast resets it to 1.
	 */
	private int mCurrentPageNo = 1;

	/**
	 * Station id from the "id" extra. It is sent as "id" for the details and as "supId" for
	 * comments.
	 */
	private String mId;
	/**
	 * Null until the detail reply is parsed. onClick checks it before any station action.
	 */
	private GasStation mStation;
	/** Set once the favourite add succeeds; the next press removes it. */
	private boolean mCollected = false;

	private TextView tv_name, tv_address, tv_comment_count, tv_oil92, tv_oil95, tv_oil98, tv_oil0,
			tv_coupons, tv_discounts, tv_collect;
	private RatingBar rating;
	private Gallery gallery;
	private ListView lv_comments;
	private CommentAdapter mCommentAdapter;
	private ShareView mShareView;
	private View mShareParent;
	private ToastComon toastCommom;

	/** 评论提交后刷新评论 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Going back to page 1 makes getComments replace the list instead of appending to the
			// older pages.
			mCurrentPageNo = 1;
			getComments();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.la_activity_station_detail);
		mId = getIntent().getStringExtra("id");
		initView();

		IntentFilter filter = new IntentFilter();
		filter.addAction(KakaConstants.INTENT_ACTION_COMMENT);
		registerReceiver(mReceiver, filter);

		// Details and comments are requested at the same time. Comments need no position, so they
		// can arrive first or load alone.
		if (CheckNetWork.isNetwork(this)) {
			getStoreDetail();
			getComments();
		} else {
			toastCommom.ToastShow(this, Toast.LENGTH_LONG, "未连接网络");
		}
	}

	private void initView() {
		toastCommom = ToastComon.createToastConfig();
		lv_comments = (ListView) findViewById(R.id.lv_comments);
		// 油站信息作为评论列表的头部，随评论一起滚动
		View header = LayoutInflater.from(this).inflate(R.layout.la_view_station_detail_header,
				lv_comments, false);
		tv_name = (TextView) header.findViewById(R.id.tv_name);
		tv_address = (TextView) header.findViewById(R.id.tv_address);
		rating = (RatingBar) header.findViewById(R.id.rating);
		tv_comment_count = (TextView) header.findViewById(R.id.tv_comment_count);
		tv_oil92 = (TextView) header.findViewById(R.id.tv_oil92);
		tv_oil95 = (TextView) header.findViewById(R.id.tv_oil95);
		tv_oil98 = (TextView) header.findViewById(R.id.tv_oil98);
		tv_oil0 = (TextView) header.findViewById(R.id.tv_oil0);
		tv_coupons = (TextView) header.findViewById(R.id.tv_coupons);
		tv_discounts = (TextView) header.findViewById(R.id.tv_discounts);
		gallery = (Gallery) header.findViewById(R.id.gallery);
		// Added as a non-selectable header before setAdapter, as older Android versions require.
		// The header counts in list positions and getCount: with 10 comments, getCount is 11.
		lv_comments.addHeaderView(header, null, false);

		// Starts empty, and the first comment page fills it through setData.
		mCommentAdapter = new CommentAdapter(this, new ArrayList<GasComments>());
		lv_comments.setAdapter(mCommentAdapter);
		lv_comments.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滑到底部且还有下一页时加载下一页
				if (scrollState == SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1
						&& mCurrentPageNo < GasComments.totalPage) {
					// Raised before the request. Comparing with the static GasComments.totalPage
					// stops loading at the last page. Example: with totalPage 3, stopping at the
					// bottom on pages 1 and 2 loads pages 2 and 3. On page 3 nothing more is
					// requested.
					mCurrentPageNo++;
					getComments();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});

		findViewById(R.id.tv_back).setOnClickListener(this);
		tv_collect = (TextView) findViewById(R.id.tv_collect);
		tv_collect.setOnClickListener(this);
		findViewById(R.id.tv_share).setOnClickListener(this);
		findViewById(R.id.tv_nav).setOnClickListener(this);
		findViewById(R.id.tv_refuel).setOnClickListener(this);
		findViewById(R.id.tv_gun).setOnClickListener(this);

		// Tapping the share parent closes the panel through mShareView.dissmiss in onClick.
		mShareParent = findViewById(R.id.share_parent);
		mShareParent.setOnClickListener(this);
		mShareView = (ShareView) findViewById(R.id.share_view);
		mShareView.setParent(mShareParent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			return;
		case R.id.share_parent:
			mShareView.dissmiss();
			return;
		default:
			break;
		}
		// The remaining actions need the loaded station.
		if (mStation == null) {
			// Details not loaded yet (offline, no position, or a failed request), so the tap does
			// nothing.
			return;
		}
		switch (v.getId()) {
		case R.id.tv_collect:
			// Favourites need a login. Otherwise the login screen opens, and the user must tap
			// again after returning.
			if (KakaGlobal.isLogin()) {
				collect();
			} else {
				IntentBuilder.jumpToLoginActivity(this);
			}
			break;
		case R.id.tv_share:
			// Hands the whole loaded station to the share panel.
			mShareView.show(mStation);
			break;
		case R.id.tv_nav:
			// Navigation runs from RefuelActivity's last position to the station's coordinates.
			// Without a position, only a location-failed toast is shown.
			if (RefuelActivity.mLatLng != null) {
				IntentBuilder.jumpToBasicNavActivity(this, RefuelActivity.mLatLng,
						new LatLng(mStation.getLat(), mStation.getLng()));
			} else {
				toastCommom.ToastShow(this, Toast.LENGTH_SHORT, "定位失败");
			}
			break;
		case R.id.tv_refuel:
			IntentBuilder.jumpToRefuelMoneyActivity(this, mStation);
			break;
		case R.id.tv_gun:
			// The station goes under STATION to SelectGunActivity. The other actions go through
			// IntentBuilder.
			Intent intent = new Intent(this, SelectGunActivity.class);
			intent.putExtra(STATION, mStation);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取加油站详细信息
	 */
	private void getStoreDetail() {
		// Without a position from RefuelActivity, no details are requested, so mStation stays null
		// and the station actions do nothing. Comments still load.
		if (RefuelActivity.mLatLng == null) {
			toastCommom.ToastShow(this, Toast.LENGTH_SHORT, "定位失败");
			return;
		}
		showLoadingDialog();
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("id", mId);
		hashMap.put("lat", String.valueOf(RefuelActivity.mLatLng.latitude));
		hashMap.put("lng", String.valueOf(RefuelActivity.mLatLng.longitude));
		VseaStringRequest request = new VseaStringRequest(KakaApi.STORE_DETAIL,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dissMissLoadingDialog();
						// Replaces the station outright. bindStation then reads it without a null
						// check.
						mStation = GasStation.parse(response);
						bindStation();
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

	private void bindStation() {
		// Runs only from the detail reply, after mStation is set. Every header view it fills was
		// looked up in initView.
		tv_name.setText(mStation.getName());
		tv_address.setText(mStation.getLocation());
		rating.setRating((float) mStation.getScore());
		tv_comment_count.setText(getString(R.string.rating_count, mStation.getCommentNum()));
		// Each grade's line is filled in even when the visibility step below hides it.
		tv_oil92.setText("92#(93#)  " + getString(R.string.oil_price,
				String.valueOf(mStation.getOilPrice("oil92"))));
		tv_oil95.setText("95#(97#)  " + getString(R.string.oil_price,
				String.valueOf(mStation.getOilPrice("oil95"))));
		tv_oil98.setText("98#  " + getString(R.string.oil_price,
				String.valueOf(mStation.getOilPrice("oil98"))));
		tv_oil0.setText("0#  " + getString(R.string.oil_price,
				String.valueOf(mStation.getOilPrice("oil0"))));
		// 只显示油站有售（有价格）的油号
		tv_oil92.setVisibility(mStation.getOilPrice("oil92") > 0 ? View.VISIBLE : View.GONE);
		tv_oil95.setVisibility(mStation.getOilPrice("oil95") > 0 ? View.VISIBLE : View.GONE);
		tv_oil98.setVisibility(mStation.getOilPrice("oil98") > 0 ? View.VISIBLE : View.GONE);
		tv_oil0.setVisibility(mStation.getOilPrice("oil0") > 0 ? View.VISIBLE : View.GONE);

		// Lists coupon names one per line. Example: coupons A and B give "优惠券：\nA\nB", and no
		// coupons give "优惠券：无".
		StringBuilder coupons = new StringBuilder();
		if (mStation.couponList != null) {
			for (Coupon c : mStation.couponList) {
				coupons.append(coupons.length() > 0 ? "\n" : "").append(c.name);
			}
		}
		tv_coupons.setText("优惠券：" + (coupons.length() > 0 ? "\n" + coupons : "无"));

		// Fixed discounts are listed the same way under "立减：", with "无" when there are none.
		StringBuilder discounts = new StringBuilder();
		if (mStation.fixedDiscountList != null) {
			for (FixedDiscount f : mStation.fixedDiscountList) {
				discounts.append(discounts.length() > 0 ? "\n" : "").append(f.name);
			}
		}
		tv_discounts.setText("立减：" + (discounts.length() > 0 ? "\n" + discounts : "无"));

		// A new adapter is set on every bind, built from the station's image list.
		gallery.setAdapter(new GalleryAdapter(this, mStation.images));
	}

	/**
	 * 获取评论，第1页替换列表，其后的页追加
	 */
	private void getComments() {
		// Unlike the other requests, this one shows no loading dialog, so comment pages load
		// quietly while scrolling.
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("supId", mId);
		hashMap.put("pageNo", String.valueOf(mCurrentPageNo));
		hashMap.put("pageSize", String.valueOf(pageSize));
		// Captures the page this request is for, so the reply still knows whether to replace or
		// append if mCurrentPageNo changes while the request is in flight.
		final int pageNo = mCurrentPageNo;
		VseaStringRequest request = new VseaStringRequest(KakaApi.GET_COMMENTS,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						ArrayList<GasComments> list = GasComments.parse(response);
						if (pageNo == 1) {
							mCommentAdapter.setData(list);
						} else {
							mCommentAdapter.addData(list);
						}
					}
				}, new Response.ErrorListener() {
					// A failed page leaves the list as it was and shows nothing.
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		request.setPostParams(hashMap);
		request.setTag(TAG);
		SingleVolley.getInstance(BaseApplication.getInstance()).addToRequestQueue(request);
	}

	/**
	 * 收藏，已收藏时取消收藏
	 */
	private void collect() {
		showLoadingDialog();
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("token", (String) SharedPreferencesUtil.getData("token", ""));
		// Sends the loaded station's own id rather than mId.
		hashMap.put("supId", String.valueOf(mStation.getId()));
		// The endpoint follows mCollected: false adds the favourite and true removes it. Since
		// mCollected starts false, the first press on a fresh screen always adds.
		VseaStringRequest request = new VseaStringRequest(
				mCollected ? KakaApi.REMOVE_COLLECION : KakaApi.ADD_COLLECION,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dissMissLoadingDialog();
						// Stays 0 when the reply is not JSON, which leads into the error branch
						// below.
						int status = 0;
						try {
							status = new JSONObject(response).getInt("status");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (status == 200) {
							// Flipped only on status 200, so a failed call leaves both the state
							// and the label as they were.
							mCollected = !mCollected;
							tv_collect.setText(mCollected ? "取消收藏" : "收藏");
							toastCommom.ToastShow(StationDetailActivity.this, Toast.LENGTH_SHORT,
									mCollected ? "收藏成功" : "已取消收藏");
						} else {
							DialogHelper.parseResponse(toastCommom, response);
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded to ShareView.authSSO, whatever its request code.
		ShareView.authSSO(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistered here to match registerReceiver in onCreate.
		unregisterReceiver(mReceiver);
		SingleVolley.getInstance(BaseApplication.getInstance()).getRequestQueue().cancelAll(TAG);
	}
}
