/*
 * Lets the user enter a top-up amount and place a recharge order, and lists platform offers below.
 * The root view is built once and kept, so initView and getCorrectionList run only on the first
 * onCreateView. The offer list is shown from the cache first and replaced when the server reply
 * arrives. A click on the button runs doRecharge, which posts the amount and token; a successful
 * order reply leads to the payment screen through jumpToPayForRecharge.
 */
package com.garrato.refuel.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calnerix.android.R;
import com.garrato.refuel.android.BaseApplication;
import com.garrato.refuel.android.activity.BaseActivity;
import com.garrato.refuel.android.adapter.PlatformCorrectionAdapter;
import com.garrato.refuel.android.http.KakaApi;
import com.garrato.refuel.android.http.SingleVolley;
import com.garrato.refuel.android.http.VseaStringRequest;
import com.garrato.refuel.android.model.PlatformCorrection;
import com.garrato.refuel.android.model.RechargeOrder;
import com.garrato.refuel.android.utils.CacheManager;
import com.garrato.refuel.android.utils.DialogHelper;
import com.garrato.refuel.android.utils.IntentBuilder;
import com.garrato.refuel.android.utils.SharedPreferencesUtil;
import com.garrato.refuel.android.utils.ToastComon;
import com.garrato.refuel.android.utils.Users;
import com.garrato.refuel.android.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.math.NumberUtils;

public class RechargeFragment extends Fragment implements View.OnClickListener{
	private CustomProgressDialog mProgressDialog;

	private PlatformCorrectionAdapter mAdapter;
	public static String TAG = RechargeFragment.class.getSimpleName();
	View  mRootView;
	private ListView mListView;
	private ArrayList<PlatformCorrection> mList;
	Button btn_next;
	EditText et_money;
	private String money;
	private ToastComon toastCommom;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(mRootView==null)
		{
			mRootView = inflater.inflate(R.layout.la_fragment_recharge,null);
			initView();
			getCorrectionList();
		} else {
			// A kept view may still be attached to the container of an earlier view. A View can
			// have only one parent, so it is detached before being returned.
			ViewGroup parent = (ViewGroup) mRootView.getParent();
			if (parent != null) {
				parent.removeView(mRootView);
			}
		}
		return mRootView;
	}

	public  void initView(){

		toastCommom = ToastComon.createToastConfig();
		mProgressDialog = CustomProgressDialog.createDialog(getActivity());
		mProgressDialog.setMessage("获取订单中...");

		btn_next =  (Button) mRootView.findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
		et_money = (EditText) mRootView.findViewById(R.id.et_money);
		mListView = (ListView) mRootView.findViewById(R.id.coupon_list);
		mList = (ArrayList<PlatformCorrection>) CacheManager.readObject(Users.getInstance().recharge());
		getList();
	}

	/**
	 * Rebuilds the adapter over mList, falling back to an empty list when neither the cache nor
	 * the server supplied one.
	 */
	private void getList(){
		if(mList ==null)
			mList = new ArrayList<PlatformCorrection>();
		Log.i("info", "mList.size()=="+mList.size());
		mAdapter = new PlatformCorrectionAdapter();
		mAdapter.setData(mList);
		mListView.setAdapter(mAdapter);

	}
	public void doRecharge(){
		// Empty input is rejected here; other text that is no number, such as ".", counts as 0
		// for the limit, and the server turns the order down.
		if(et_money.getText().toString().equals("")){
			toastCommom.ToastShow(getActivity(), Toast.LENGTH_SHORT, "请输入金额");
		}else if(NumberUtils.toDouble(et_money.getText().toString())>30000){
			toastCommom.ToastShow(getActivity(), Toast.LENGTH_SHORT, "单日充值限额30000元，请重新输入金额");
		}else{
			mProgressDialog.show();
			HashMap<String, String> hashMap = new HashMap<String, String>();
			// The raw text is sent as the price, not the parsed number.
			String money=	et_money.getEditableText().toString();
			hashMap.put("price", money);
			String token = (String) SharedPreferencesUtil.getData("token", "");
			hashMap.put("token", token);
			VseaStringRequest request = new VseaStringRequest(KakaApi.RECHARGE_ORDER, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					mProgressDialog.dismiss();
					DialogHelper.parseResponse(toastCommom, response);
					Log.d("devuser", "recharge ===== "+response);
					// The reply is parsed again into a RechargeOrder, and navigation depends on
					// its code.
					jumpToPayForRecharge(response);

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					mProgressDialog.dismiss();
					toastCommom.ToastShow(BaseApplication.getInstance(), Toast.LENGTH_LONG, "下单失败");

				}
			});
			request.setPostParams(hashMap);
			request.setTag(TAG);
			SingleVolley.getInstance(BaseApplication.getInstance()).addToRequestQueue(request);
		}

	}

	@Override
	public void onClick(View v) {
		doRecharge();

	}

	/**
	 * Fetches the offers without a token and shows no progress dialog. It sets no tag, so
	 * cancelAll(TAG) in onDestroyView does not cancel it.
	 */
	private void getCorrectionList() {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		VseaStringRequest request = new VseaStringRequest(KakaApi.PLATFORM_ACTIVITY, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				
				DialogHelper.parseResponse(toastCommom, response);
				mList=PlatformCorrection.parse(response);
				 // The fresh list overwrites the cache under Users.getInstance().recharge(), the
				 // key that initView reads.
				 CacheManager.writeObject(mList, Users.getInstance().recharge());
				getList();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Skipped once the fragment has left its activity.
				if(RechargeFragment.this.getActivity()!=null){
					((BaseActivity)RechargeFragment.this.getActivity()).dissMissLoadingDialog();
				}
			}
		});
		request.setPostParams(hashMap);
		SingleVolley.getInstance(BaseApplication.getInstance()).addToRequestQueue(request);
	}

	@Override
	public void onDestroyView() {
		SingleVolley.getInstance(BaseApplication.getInstance()).getRequestQueue().cancelAll(TAG);
		// mRootView stays in the field after this, so the next onCreateView reuses it instead of
		// inflating a new one.
		mProgressDialog.dismiss();
		super.onDestroyView();
	}

	/**
	 * Does nothing once the fragment is detached. Otherwise it opens the payment screen when the
	 * reply's code is 200 and shows an error toast for any other code.
	 */
	public void jumpToPayForRecharge(String response){
		if(RechargeFragment.this.getActivity()!=null){
			RechargeOrder order= RechargeOrder.parse(response);
			if(order.code==200){
				IntentBuilder.jumpToPayForRechargeActivity(RechargeFragment.this.getActivity(), order);	
			}else{
				toastCommom.ToastShow(BaseApplication.getInstance(), Toast.LENGTH_SHORT, "请求出错");
			}
		}
	}
}
