/*
 * Binds refuel orders to rows showing the station name, a circular station image, the amount, oil
 * number, date, pay status and review badge. Rows come from the constructor, setData or addData.
 * deleteOrder posts a delete request with the order id and stored token. On status 200 it removes
 * the order, refreshes the list and sends UPDATE_LIST to the handler. No row in this adapter calls
 * deleteOrder.
 */
package com.garrato.refuel.android.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calnerix.android.R;
import com.garrato.refuel.android.BaseApplication;
import com.garrato.refuel.android.activity.BaseActivity;
import com.garrato.refuel.android.http.KakaApi;
import com.garrato.refuel.android.http.SingleVolley;
import com.garrato.refuel.android.http.VseaStringRequest;
import com.garrato.refuel.android.model.RefuelOrder;
import com.garrato.refuel.android.utils.SharedPreferencesUtil;
import com.garrato.refuel.android.view.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RefuelHistoryAdapter extends BaseAdapter {
	private Context mContext;
	private Handler mhandler;
	/**
	 * Message code sent to mhandler after a confirmed delete.
	 */
	private static final int UPDATE_LIST = 1;
	
	ArrayList<RefuelOrder> mList;
	/**
	 * Keeps the caller's list by reference. It may be null, which getCount reports as zero rows.
	 */
	public RefuelHistoryAdapter(Context context , ArrayList<RefuelOrder> list, Handler handler) {  
        mContext = context;
        mList=list;
        this.mhandler = handler; 
        
    } 

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public RefuelOrder getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	} 

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		 
		// No view holder is used, so each bind calls findViewById again for every field.
		if(convertView==null){
			 convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.la_view_refuel_history_item, null); 
				
		  } 
		RefuelOrder ro = mList.get(position);
		((TextView)convertView.findViewById(R.id.oil_cost)).setText(mContext.getString(
				R.string.oil_price, ro.amount));
		((TextView)convertView.findViewById(R.id.tv_date)).setText(ro.createTime);
		((TextView)convertView.findViewById(R.id.oil_num)).setText(ro.OilNum);
		((TextView)convertView.findViewById(R.id.status)).setTextColor(mContext.getResources().getColor(R.color.kaka_rea));
		// payStatus 0 shows wait_pay, 2 shows payed in a semi-transparent colour, and any other
		// value shows paying.
		if(ro.payStatus==0){
			((TextView)convertView.findViewById(R.id.status)).setText(R.string.wait_pay);
		}else if(ro.payStatus==2){
			((TextView)convertView.findViewById(R.id.status)).setText(R.string.payed);
			((TextView)convertView.findViewById(R.id.status)).setTextColor(mContext.getResources().getColor(R.color.transparent_semi_ot));
		}else{
			((TextView)convertView.findViewById(R.id.status)).setText(R.string.paying);
		}
		// The waiting-for-review badge needs both commentStatus 0 and payStatus 2. commentStatus 1
		// shows commented whatever the pay status. Any other case, for example pay 0 with comment
		// 0, hides the badge.
		if (ro.commentStatus == 0 && ro.payStatus==2) {
			((TextView) convertView.findViewById(R.id.tv_comment)).setVisibility(View.VISIBLE);
			((TextView) convertView.findViewById(R.id.tv_comment)).setText(R.string.wait_comment);
			((TextView) convertView.findViewById(R.id.tv_comment)).setBackgroundResource(R.drawable.btn_sharp);
			((TextView) convertView.findViewById(R.id.tv_comment)).setTextColor(mContext.getResources().getColor(R.color.wait_comment));
		} else if (ro.commentStatus == 1) {
			((TextView) convertView.findViewById(R.id.tv_comment)).setVisibility(View.VISIBLE);
			((TextView) convertView.findViewById(R.id.tv_comment)).setText(R.string.commented);
			((TextView) convertView.findViewById(R.id.tv_comment)).setBackgroundResource(R.drawable.btn_commented_sharp);
			((TextView) convertView.findViewById(R.id.tv_comment)).setTextColor(mContext.getResources().getColor(R.color.transparent_semi_ot));
		}else {
			((TextView) convertView.findViewById(R.id.tv_comment)).setVisibility(View.GONE);
		}
		((TextView)convertView.findViewById(R.id.name)).setText(ro.supplierName);
		// Image URL is IMAGE_HOST joined directly to supImg. The placeholder shows while loading,
		// and CircleTransform crops the result to a circle.
		Picasso.with(parent.getContext()).load(KakaApi.IMAGE_HOST + ro.supImg)
				.transform(new CircleTransform())
				.placeholder(R.drawable.business_navigation_default_logo)
				.into(((ImageView) convertView.findViewById(R.id.iv_station_pic)));
		
		
		return convertView;
	}
	

   

 
	/**
	 * Replaces the list and invalidates the whole data set.
	 */
	public void setData(ArrayList<RefuelOrder> list) {
		mList = list;
		notifyDataSetInvalidated();
	}
	
	/**
	 * The first call adopts the caller's list. Later calls append into that same object.
	 */
	public void addData(ArrayList<RefuelOrder> list) {
		Log.i("info", "mList=="+(mList == null ? 0 : mList.size()));
		if(mList==null){
			mList = list;
		}else{
			mList.addAll(list);
		}
		notifyDataSetChanged();
	}
	/**
	 * Assumes mContext is a BaseActivity. Unlike the response handlers, this call has no null
	 * check.
	 */
	public void deleteOrder(final int positon){
		((BaseActivity) mContext).showLoadingDialog();
		// Holding the object lets the response remove it by object even if indexes have shifted.
		final RefuelOrder order = mList.get(positon);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("orderid", order.id);
		String token = (String) SharedPreferencesUtil.getData("token", "");
		map.put("token", token);
		VseaStringRequest request = new VseaStringRequest(KakaApi.DELETE_ORDER,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if(mContext!=null)
						((BaseActivity) mContext).dissMissLoadingDialog();
						Log.d("tangjie", "delete response ==== "+response);
						try {
							JSONObject obj = new JSONObject(response);
							int status = obj.getInt("status");
						 
							// Any status other than 200 leaves the list unchanged. A parse failure
							// only prints the stack trace.
							if (status == 200) {
								mList.remove(order);
								notifyDataSetChanged();
								mhandler.sendEmptyMessage(UPDATE_LIST);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {

					// On error only the loading dialog is dismissed.
					@Override
					public void onErrorResponse(VolleyError error) {
						if(mContext!=null)
						((BaseActivity) mContext).dissMissLoadingDialog();
					}

				});
		request.setPostParams(map);
		// 添加请求到RequestQueue
		SingleVolley.getInstance(BaseApplication.getInstance()).addToRequestQueue(request);
	}
	
	 
}
