/*
 * Screen where the user types a money amount to refuel at a gas station passed in the launching
 * intent, optionally picks a coupon and an invoice title, and then submits an order. On start it
 * registers a broadcast receiver, reads the station, fetches the station's discount tiers into the
 * static mList and, when logged in, fetches the user's coupons into the list view. Each edit of
 * the amount field reruns getAmount, which records the matching tier id in reductionId. AddOrder
 * sends the typed amount, the chosen couponId, the optional invoice and reductionId, and the reply
 * leads to the pay screen, the refuel history or an error toast.
 */
package com.garrato.refuel.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calnerix.android.R;
import com.garrato.refuel.android.BaseApplication;
import com.garrato.refuel.android.adapter.CouponAdapter;
import com.garrato.refuel.android.http.KakaApi;
import com.garrato.refuel.android.http.SingleVolley;
import com.garrato.refuel.android.http.VseaStringRequest;
import com.garrato.refuel.android.model.Coupon;
import com.garrato.refuel.android.model.FixedDiscount;
import com.garrato.refuel.android.model.GasStation;
import com.garrato.refuel.android.model.KakaConstants;
import com.garrato.refuel.android.model.KakaGlobal;
import com.garrato.refuel.android.model.OilGun;
import com.garrato.refuel.android.model.RefuelOrder;
import com.garrato.refuel.android.utils.CheckNetWork;
import com.garrato.refuel.android.utils.DialogHelper;
import com.garrato.refuel.android.utils.IntentBuilder;
import com.garrato.refuel.android.utils.SharedPreferencesUtil;
import com.garrato.refuel.android.utils.ToastComon;
import com.garrato.refuel.android.view.CustomProgressDialog;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

//金额加油
public class RefuelMoneyActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = RefuelActivity.class.getSimpleName();
	public static final String STATION = "station";
	public static final String key = "key";
	/**
	 * Static so other screens can reach it; set from the intent in initView and read by
	 * getFixedDiscount, AddOrder and jumpToPayActivity.
	 */
	public static GasStation mGasStation;
	private OilGun mOilGun;
	private TextView gun_number;

	private TextView resetGun;
	private View iv_coupon;
	private ImageView iv_back;
	private Spinner select_oilNum;
	/**
	 * Holds the discounted value after each edit, but a coupon tap overwrites it with the raw
	 * typed text.
	 */
	private String amount;
	private CustomProgressDialog progressDialog;
	private ToastComon toastCommom;
	private Button btn_amount;
	private EditText et_cost;

	private TextView tv_stationName;
	private TextView cb_coupon;
	private TextView tv_coupon;
	private ArrayList<String> data_list;
	private ArrayAdapter<String> arr_adapter;
	private CheckBox cb_invoice;
	private View invoice;
	private TextView tv_invoice;
	/**
	 * Discount tiers from getFixedDiscount; while null, getAmount applies no tier and returns the
	 * typed amount rounded.
	 */
	public static ArrayList<FixedDiscount> mList;
	private ListView mListView;
	private CouponAdapter mAdapter;
	private LinearLayout ll_no_quan;
	private LinearLayout empty;
	private ImageView iv_select_quan;
	/**
	 * Set only when a tapped coupon passes the amount and date checks; AddOrder sends it only when
	 * non-empty.
	 */
	private String couponId;
	private String reductionId = "";
	private View tv_no_quan;
	private TextView tv_yuan;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.la_activity_refuel_money);
		IntentFilter filter = new IntentFilter();
		filter.addAction(KakaConstants.INTENT_ACTION_MODIFY_INVOICE);
		filter.addAction(KakaConstants.INTENT_ACTION_LOGIN);
		// Registered here and unregistered in onDestroy; both actions only refresh the invoice
		// text.
		registerReceiver(mReceiver, filter);
		// initView must run first: it creates toastCommom and shows the loading dialog that
		// initListView and the coupon reply rely on.
		initView();
		initListView();

	}
	private void initView() {
		// The launching intent must carry a GasStation under STATION; the name is read from it
		// just below.
		mGasStation = (GasStation) getIntent().getExtras().getSerializable(
				STATION);
		// Dismissed by rebindView(String) after the coupon reply, by the coupon error listener, or
		// by initListView when not logged in.
		showLoadingDialog();
		toastCommom = ToastComon.createToastConfig();
		ll_no_quan= (LinearLayout) findViewById(R.id.ll_no_quan);
		empty= (LinearLayout) findViewById(R.id.empty);
		tv_yuan= (TextView) findViewById(R.id.tv_yuan);
		tv_stationName = (TextView) findViewById(R.id.tv_title);
		tv_stationName.setText(mGasStation.getName());

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		et_cost = (EditText) findViewById(R.id.et_cost);
		et_cost.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The currency label is shown only while the field holds text.
				if(s.length()>0){
					tv_yuan.setVisibility(View.VISIBLE);
				}else{
					tv_yuan.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Blank input leaves amount and reductionId as they were; any other text reruns
				// the tier lookup.
				if (!TextUtils.isEmpty(s.toString().trim())) {
					amount = String.valueOf(getAmount(s.toString()));
				}
			}
		});

		btn_amount = (Button) findViewById(R.id.btn_amount);
		iv_select_quan = (ImageView) findViewById(R.id.iv_select_quan);
		btn_amount.setOnClickListener(this);
		tv_invoice = (TextView) findViewById(R.id.tv_invoice);
		tv_no_quan = findViewById(R.id.tv_no_quan);
		cb_invoice = (CheckBox) findViewById(R.id.cb_fapiao);
		cb_invoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Toggling the box shows the stored invoice title or clears it, which decides what
				// AddOrder sends.
				rebindView();
			}
		});

		cb_coupon = (TextView) findViewById(R.id.select_coupon);
		invoice = findViewById(R.id.fapiao);
		invoice.setOnClickListener(this);
		// 优惠卷

		iv_coupon = findViewById(R.id.youhui);
		iv_coupon.setOnClickListener(this);
		tv_coupon = (TextView) findViewById(R.id.tv_coupon);
		// Initial call so the invoice text matches the checkbox state before any toggle.
		rebindView();
		// 燃油折扣
		if (CheckNetWork.isNetwork(RefuelMoneyActivity.this)) {
			getFixedDiscount();
		} else {
			toastCommom.ToastShow(this, Toast.LENGTH_LONG, "未连接网络");
		}
	}
	
	public void initListView() {
		mListView = (ListView) findViewById(R.id.coupon_list);
		mAdapter = new CouponAdapter();
		mListView.setAdapter(mAdapter);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		// Without login the coupon list and item clicks are never set up here; onResume still
		// calls getCouponList.
		if (!KakaGlobal.isLogin()) {
			IntentBuilder.jumpToLoginActivity(this);
			dissMissLoadingDialog();
		} else {
			if (CheckNetWork.isNetwork(RefuelMoneyActivity.this)) {
				getCouponList();

			} else {
				toastCommom.ToastShow(this, Toast.LENGTH_LONG, "未连接网络");
			}
			// Replaces the activity listener set in initView; both paths call finish().
			iv_back.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			mListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							Coupon coupon = mAdapter.getItem(position);
							amount = et_cost.getText().toString();
							SimpleDateFormat df = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							// 当前日期时间
							String date = df.format(new Date());
							// Keeps the integer part of the coupon price, e.g. "20.00" gives "20",
							// for the comparison with the typed amount.
							String quan = StringUtils.substringBefore(
									coupon.price, ".");
							if (amount.equals("")) {
								toastCommom.ToastShow(
										RefuelMoneyActivity.this, Toast.LENGTH_SHORT, "请输入加油金额");
							} else if (Integer.valueOf(amount).intValue() < Integer
									.valueOf(quan).intValue()) {
								toastCommom
										.ToastShow(
												RefuelMoneyActivity.this,
												Toast.LENGTH_SHORT,
												"您输入的加油金额应大于优惠券金额请输入加油金额");
							} else {
								// The coupon counts as usable only strictly between beginTime and
								// endTime; the string comparison orders by time when both sides
								// use the same fixed-width "yyyy-MM-dd HH:mm:ss" form.
								if (coupon.beginTime != null
										&& coupon.beginTime.compareTo(date) < 0
										&& coupon.endTime != null
										&& coupon.endTime.compareTo(date) > 0) {
									Log.i("info", "price === " + coupon.price);
									tv_coupon.setVisibility(View.VISIBLE);
									tv_coupon
											.setText("优惠券金额：" + coupon.price + "元");
									// Stays selected until another valid coupon is tapped; nothing
									// in this class clears it.
									couponId = coupon.id;
									iv_select_quan.setVisibility(View.GONE);
								} else {
									toastCommom.ToastShow(RefuelMoneyActivity.this, Toast.LENGTH_SHORT,
											"您优惠券还未到使用的日期");
								}
							}
						}

					});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_amount:
			// The order is sent only when a network is available.
			if (CheckNetWork.isNetwork(RefuelMoneyActivity.this)) {
				AddOrder();
			} else {
				toastCommom.ToastShow(this, Toast.LENGTH_LONG, "未连接网络");
			}
			break;
		case R.id.fapiao:
			IntentBuilder.jumpToInvoiceActivity(this);
			break;

		default:
			break;
		}
	}

	private void getCouponList() {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		// The token is read from shared preferences each call, so a fresh login is picked up on
		// the next resume.
		hashMap.put("token", (String) SharedPreferencesUtil.getData("token", ""));
		VseaStringRequest request = new VseaStringRequest(KakaApi.ALL_COUPONS,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject job=new JSONObject(response);
							String statusCode = job.getString("status");
							// Status "403" means not logged in; any other status goes to the
							// shared response handler.
							if(statusCode.equals("403")){
								toastCommom.ToastShow(BaseApplication.getInstance(), Toast.LENGTH_SHORT, "请先登录");
							}else{
								DialogHelper.parseResponse(toastCommom, response);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs even when the JSON parse above failed, so the dialog is always
						// dismissed on a reply.
						rebindView(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dissMissLoadingDialog();
					}
				});
		request.setPostParams(hashMap);
		SingleVolley.getInstance(BaseApplication.getInstance())
				.addToRequestQueue(request);
	}

	public void rebindView(String response) {
		dissMissLoadingDialog();
		Log.d("refuel_debug","response===="+response);
		// A null list makes the no-coupon area stay as it was; an empty list hides the list view
		// and shows the empty views.
		ArrayList<Coupon> list = Coupon.parse(response);
		if (list != null) {
			ll_no_quan.setVisibility(View.VISIBLE);
		}
		mAdapter.setData(list);
		if(list != null && list.size()>0){
			tv_no_quan.setVisibility(View.GONE);
			Log.i("info",
					"lisview+lisview4");
		}else{
			Log.i("info",
					"lisview+lisview0");
			mListView.setVisibility(View.GONE);
			Log.i("info",
					"lisview+lisview1");
			empty.setVisibility(View.VISIBLE);
			Log.i("info",
					"lisview+lisview2");
			tv_no_quan.setVisibility(View.VISIBLE);
			
		}
	}
	// 燃油打折
	public void getFixedDiscount() {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		// The tiers are looked up by the station id; errors are ignored, leaving mList unchanged.
		hashMap.put("supId", String.valueOf(mGasStation.getId()));
		VseaStringRequest request = new VseaStringRequest(
				KakaApi.STORE_FIXEDDISCOUNT, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						DialogHelper.parseResponse(toastCommom,
								response);
						mList = FixedDiscount.parse(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		request.setPostParams(hashMap);
		// Tagged with TAG so the request can be found in the shared queue.
		request.setTag(TAG);
		SingleVolley.getInstance(BaseApplication.getInstance()).addToRequestQueue(request);
	}

	/**
	 * Called by the checkbox, the receiver and initView to keep the invoice text in step with the
	 * checkbox.
	 */
	public void rebindView() {
		if (cb_invoice.isChecked()) {
			tv_invoice.setText((String) SharedPreferencesUtil.getData("user_invoice", ""));
		} else {
			tv_invoice.setText("");
		}
	}
    //燃油打折
	private double getAmount(String money) {
		double myMoney = 0;
		try {
			myMoney = Double.valueOf(money);
		} catch (Exception e) {
			e.printStackTrace();
		}
		double realMoney = myMoney;
		// A tier matched by an earlier amount no longer applies.
		reductionId = "";
		if (mList != null) {
			for (int i = 0; i < mList.size(); i++) {
				FixedDiscount item = mList.get(i);
				if (myMoney >= item.priceMin && myMoney < item.priceMax) {
					if (item.type==0) {
						realMoney = item.price * myMoney * 0.1;
					}else {
						realMoney = myMoney-item.price;
					}
					reductionId = item.id;
				}
			}
		}
		return new BigDecimal(realMoney).setScale(2,
				BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	public void AddOrder() {
		// Login is checked before the amount, so an empty amount with no token goes to login
		// without a toast.
		if (TextUtils.isEmpty((String) SharedPreferencesUtil.getData("token", ""))) {
			IntentBuilder.jumpToLoginActivity(RefuelMoneyActivity.this);
			return;
		}
		if(TextUtils.isEmpty(et_cost.getText().toString())){
			toastCommom.ToastShow(this, Toast.LENGTH_SHORT, "请输入加油金额");
			return;
		}
		// 传递所有参数
		showLoadingDialog();
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("supplierId", String.valueOf(mGasStation.getId()));
		// The raw typed amount is sent, not the discounted value held in amount.
		hashMap.put("price", et_cost.getText().toString());
		// The gun number is always "1" here.
		hashMap.put("gunNum", "1");
		if (!TextUtils.isEmpty(couponId)) {
			hashMap.put("couponId", couponId);
		}
		if (cb_invoice.isChecked()) {
			// Sends the displayed invoice text, which rebindView filled from the stored title.
			hashMap.put("invoice",
					String.valueOf(tv_invoice.getText()));
		}
		hashMap.put("token", (String) SharedPreferencesUtil.getData("token", ""));
		Log.d("refuel_debug", "reductionId ==== " + reductionId);
		// Always sent. It is "" when no tier matches the typed amount.
		hashMap.put("reductionId", String.valueOf(reductionId));
		// Both the reply and the error path dismiss the dialog shown above.
		VseaStringRequest request = new VseaStringRequest(KakaApi.ADD_ORDER,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dissMissLoadingDialog();
						jumpToPayActivity(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dissMissLoadingDialog();
					}
				});
		request.setPostParams(hashMap);
		SingleVolley.getInstance(BaseApplication.getInstance()).addToRequestQueue(request);
	}

	private void jumpToPayActivity(String response) {
		RefuelOrder order = RefuelOrder.parse(response);
		// Code 200 opens the pay screen and closes this one; otherwise the raw status is read
		// again below.
		if (order.code == 200) {
			IntentBuilder.jumpToPayActivity(RefuelMoneyActivity.this, order, mGasStation);
			this.finish();
		} else {
			try {
				JSONObject data = new JSONObject(response);
				int code = data.getInt("status");
				// Status 1000 switches the history screen to type 1 and opens it, leaving this
				// screen open.
				if (code == 1000) {
					RefuelHistoryActivity.mType = 1;
					IntentBuilder.jumpToRefuelHistory(RefuelMoneyActivity.this);
				} else {
					DialogHelper.parseResponse(toastCommom, response);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
	
	@Override
	protected void onResume() {
		// Refetches coupons on every resume, including the first one after onCreate, so a fresh
		// start sends two coupon requests.
		getCouponList();
		super.onResume();
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dissMissLoadingDialog();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(mReceiver);
    }

    /**
     * Created with the activity, so it exists before onCreate registers it.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            rebindView();
        }
    };
}
