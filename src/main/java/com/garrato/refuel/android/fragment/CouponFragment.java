/*
 * Shows the user's coupons in a list, first from a local cache and then from the server.
 * onCreateView runs initView, which builds the dialog and toast helper and reads the cached list.
 * getCouponList then posts the stored token to the coupon endpoint. The reply is parsed, written
 * back to the cache under the same key, and handed to getList, which rebuilds the adapter.
 * onDestroyView cancels the tagged request and the dialog.
 */
package com.garrato.refuel.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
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
import com.garrato.refuel.android.utils.CacheManager;
import com.garrato.refuel.android.utils.CheckNetWork;
import com.garrato.refuel.android.utils.DialogHelper;
import com.garrato.refuel.android.utils.SharedPreferencesUtil;
import com.garrato.refuel.android.utils.ToastComon;
import com.garrato.refuel.android.utils.Users;
import com.garrato.refuel.android.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class CouponFragment extends Fragment {

	private CustomProgressDialog progressDialog;
	private ToastComon toastCommom;
	private CouponAdapter mAdapter;
	/**
	 * Tags the coupon request, so that onDestroyView's cancelAll(TAG) drops it.
	 */
	public static String TAG = CouponFragment.class.getSimpleName();
	View mRootView;
	private ListView mListView;
	private ArrayList<Coupon> mList;
	TextView empty;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.la_fragment_packet, null);
		// initView must run before getCouponList, because getCouponList shows progressDialog and
		// uses toastCommom, both of which initView creates.
		initView();
		if ((CheckNetWork.isNetwork(getActivity()))) {
			getCouponList();
		}else{
			toastCommom.ToastShow(getActivity(), Toast.LENGTH_LONG, "未连接网络");
			Intent wifiSettingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
			startActivity(wifiSettingsIntent);
		}		
		return mRootView;

	}

	public  void initView(){
		toastCommom = ToastComon.createToastConfig();
		progressDialog = CustomProgressDialog.createDialog(getActivity());
		progressDialog.setMessage("请求数据中......");
		empty =(TextView) mRootView.findViewById(R.id.empty);
		mListView = (ListView) mRootView.findViewById(R.id.coupon_list);
		// The cache key comes from Users.getInstance().coupon(); getCouponList writes to the same
		// key, so a later visit starts from the last server reply.
		mList = (ArrayList<Coupon>) CacheManager.readObject(Users.getInstance().coupon());
		if ((CheckNetWork.isNetwork(getActivity()))) {
			getList();
		}else{
			toastCommom.ToastShow(getActivity(), Toast.LENGTH_LONG, "未连接网络");
		}
		
	}

	/**
	 * Replaces the adapter with one over mList, creating an empty list if the cache held none. The
	 * empty view shows only when there are no coupons: 0 coupons makes it VISIBLE, 3 make it GONE.
	 */
	private void getList(){
		if(mList == null)
			mList = new ArrayList<Coupon>();
		Log.i("info", "mList.size()=="+mList.size());
		if (mList!=null && mList.size()>0) {
			empty.setVisibility(View.GONE);
		}else{
			empty.setVisibility(View.VISIBLE);
			
		}
		mAdapter = new CouponAdapter();
		mAdapter.setData(mList);
		mListView.setAdapter(mAdapter);

	}
	private void getCouponList() {
		progressDialog.show();
		HashMap<String, String> hashMap = new HashMap<String, String>();
		String token = (String) SharedPreferencesUtil.getData("token", "");
		hashMap.put("token", token);
		VseaStringRequest request = new VseaStringRequest(KakaApi.ALL_COUPONS, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				progressDialog.dismiss();
				progressDialog.cancel();
				DialogHelper.parseResponse(toastCommom, response);
			    // The parsed list replaces the cached one before it is shown.
			    mList=Coupon.parse(response);
			    CacheManager.writeObject(mList, Users.getInstance().coupon());
			    getList();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				progressDialog.dismiss();
				toastCommom.ToastShow(BaseApplication.getInstance(), Toast.LENGTH_LONG, "请求失败");
			}

		});
		request.setPostParams(hashMap);
		request.setTag(TAG);
		SingleVolley.getInstance(BaseApplication.getInstance()).addToRequestQueue(request);
	}

	@Override
	public void onDestroyView() {
		// Cancels the pending coupon request so that its listener is not delivered after the view
		// is gone.
		SingleVolley.getInstance(BaseApplication.getInstance()).getRequestQueue().cancelAll(TAG);
		progressDialog.cancel();
		super.onDestroyView();
	}




}
