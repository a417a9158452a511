/*
 * Shows recharge orders in a swipeable list whose hidden right pane holds a delete button. The
 * owner supplies rows through setData or addData, and getView binds each order's coupon count, pay
 * status, amount, id and time. Tapping delete opens one confirmation dialog that the constructor
 * builds once and every row shares. Confirming removes the row from the SwipeListView and, when a
 * network is present, posts a delete request through deleteOrder. On a server status of 200 the
 * order leaves mList and the handler receives UPDATE_LIST.
 */
package com.garrato.refuel.android.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calnerix.android.R;
import com.garrato.refuel.android.BaseApplication;
import com.garrato.refuel.android.activity.BaseActivity;
import com.garrato.refuel.android.http.KakaApi;
import com.garrato.refuel.android.http.SingleVolley;
import com.garrato.refuel.android.http.VseaStringRequest;
import com.garrato.refuel.android.model.RefuelOrder;
import com.garrato.refuel.android.utils.CheckNetWork;
import com.garrato.refuel.android.utils.SharedPreferencesUtil;
import com.garrato.refuel.android.utils.ToastComon;
import com.garrato.refuel.android.view.swipelistview.SwipeListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeHistoryAdapter extends BaseAdapter {
	private Context mContext;
	private SwipeListView swipeListView;
	private LayoutInflater mInflater;
	/**
	 * Pixel width given to each row's right (delete) pane, as passed to the constructor.
	 */
	private int mRightWidth = 0;
	private ToastComon toastComon;
	private Handler mhandler;
	/**
	 * Message code sent to mhandler after the server confirms a delete.
	 */
	private static final int UPDATE_LIST = 1;
	/**
	 * The dialog views below are shared by all rows, so each delete tap rebinds btnOK and
	 * btnCancel and replaces the listeners an earlier row set.
	 */
	private Button btnCancel;
	private Button btnOK;
	private TextView dialog_msg;
	private AlertDialog dialog;
	private LinearLayout layout;
	private TextView no_history;

	public RechargeHistoryAdapter(Context context, Handler handler,int mRightWidth, SwipeListView swipeListView,ToastComon toastComon ) {  
		
		this.toastComon = toastComon;
		mContext = context;  
        this.mhandler = handler;  
        this.mRightWidth = mRightWidth;  
        this.swipeListView = swipeListView;  
        mInflater = LayoutInflater.from(mContext); 
        
        
    	// Inflated once here and attached to the dialog's window only after show() in the delete
    	// handler.
    	layout = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.dialog, null);
    	
    	btnCancel = (Button) layout.findViewById(R.id.dialog_cancel);
		btnOK = (Button) layout.findViewById(R.id.dialog_ok);
		dialog_msg = (TextView)layout.findViewById(R.id.dialog_msg);	
		dialog = new AlertDialog.Builder(context).create();
    } 

	/**
	 * Null until setData or addData runs; getCount treats null as zero rows. The list is stored by
	 * reference, not copied.
	 */
	ArrayList<RefuelOrder> mList;

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	} 

	@Override
	public RefuelOrder getItem(int position) {
		// Throws for a position outside the list, as ArrayList.get does.
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
  
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		
		// Recycled rows reuse the ViewHolder stored in the tag instead of looking up every view
		// again.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.la_view_recharge_history_item, null);
			holder = new ViewHolder();
			holder.item_left = (LinearLayout) convertView.findViewById(R.id.item_left);
			holder.item_right = (LinearLayout) convertView.findViewById(R.id.item_right);
			holder.order = (TextView) convertView.findViewById(R.id.orderid);
			holder.money = (TextView)convertView.findViewById(R.id.money);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.quan = (TextView) convertView.findViewById(R.id.quan);
			holder.Linear_quan = (LinearLayout) convertView.findViewById(R.id.Linear_quan);
			holder.delete = (TextView) convertView.findViewById(R.id.btn_delete);
			holder.delete.setTag(position);
			holder.payState = (TextView) convertView.findViewById(R.id.paystatus);
			
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		} 
		final View view = convertView;

		// Left part fills the row; the right part (delete button) gets the swipe width
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		holder.item_left.setLayoutParams(lp1);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		holder.item_right.setLayoutParams(lp2);
		
		RefuelOrder order = mList.get(position);
		// The count is a string compared to "0". A null count does not match, so that row still
		// shows the coupon line.
		if("0".equals(order.couponsCount)){
			holder.Linear_quan.setVisibility(View.GONE);
		}else{
			holder.Linear_quan.setVisibility(View.VISIBLE);
			holder.quan.setVisibility(View.VISIBLE);
			holder.quan.setText(mContext.getString(R.string.send_quan, order.couponsCount));
			holder.quan.setTextColor(mContext.getResources().getColor(R.color.blue));
		}
		// payStatus 0 gets a red literal label, 2 gets the green paid label, and any other value,
		// such as 1, gets the blue paying label.
		if(order.payStatus==0){
			holder.payState.setText("未支付");
			holder.payState.setTextColor(mContext.getResources().getColor(R.color.evl_red));
		}else if(order.payStatus==2){
			holder.payState.setText(R.string.payed);
			holder.payState.setTextColor(mContext.getResources().getColor(R.color.green_light));
		}else{
			holder.payState.setText(R.string.paying);
			holder.payState.setTextColor(mContext.getResources().getColor(R.color.blue));
		}
		holder.money.setText(mContext.getString(R.string.refuel_money, order.amount));
		holder.order.setText(order.id);
		holder.date.setText(order.createTime);
		
		// A new listener on each bind captures this row's position and view, so a recycled row
		// does not act on the order it showed before.
		holder.delete.setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
		 
						btnCancel.setVisibility(View.VISIBLE);
						dialog.setCancelable(false);
						dialog.show();
						// The custom layout replaces the window content only after show(), once
						// the dialog has created its window.
						dialog.getWindow().setContentView(layout);
						dialog.setCancelable(true);
						dialog_msg.setText("确定删除该订单");
			
						btnOK.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {

												// The row leaves the swipe list before the network
												// check, so this happens even offline. mList itself
												// changes only after a 200 response.
												swipeListView.deleteItem(view);
												if (CheckNetWork
														.isNetwork(mContext)) {
													deleteOrder(position);
												} else {
													toastComon.ToastShow(
															mContext,
															Toast.LENGTH_LONG,
															"未连接网络");
												}
												dialog.dismiss();
					 
											}
										});

								btnCancel.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// Closes the dialog and leaves both the row and mList
											// as they are.
											dialog.cancel();
											dialog.dismiss();
										}
								});
									} 
				});
		return convertView;
	}
	
	class ViewHolder {
		LinearLayout item_left;
		LinearLayout item_right;
		TextView order;
		LinearLayout Linear_quan;
		TextView quan;
		TextView money;
		TextView delete;
		TextView date;
		TextView tvContent;
		TextView payState;
	}
 
	/**
	 * Swaps in a new list and invalidates the whole data set.
	 */
	public void setData(ArrayList<RefuelOrder> list) {
		mList = list;
		notifyDataSetInvalidated();
	}
	
	/**
	 * The first call adopts the caller's list. Later calls append into that same list object.
	 */
	public void addData(ArrayList<RefuelOrder> list) {
		if(mList==null){
			mList = list;
		}else{
			mList.addAll(list);
		}
		notifyDataSetChanged();
	}
	/**
	 * Takes the order object now so the response removes it by object, not by index, even if
	 * positions shift while the request is in flight.
	 */
	public void deleteOrder(final int position){
		// Requires the context to be a BaseActivity, or the cast throws.
		if(mContext!=null)
		((BaseActivity)mContext).showLoadingDialog();
		final RefuelOrder order = mList.get(position);
		HashMap<String, String> map = new HashMap<String, String>();
		// Token from shared preferences, with an empty string as the default.
		String token = (String) SharedPreferencesUtil.getData("token", "");
		map.put("token", token);
		map.put("orderid", order.id);

		VseaStringRequest request = new VseaStringRequest(KakaApi.DELETE_RECHARGE,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("tangjie", "delete his===="+response);
						if(mContext!=null)
						((BaseActivity)mContext).dissMissLoadingDialog();
						try {
							JSONObject obj = new JSONObject(response);
							int status = obj.getInt("status");
							// Only status 200 removes the order. Other statuses or unparsable JSON
							// leave the list unchanged, though the loading dialog has already been
							// dismissed.
							if (status == 200) {
								mList.remove(order);
								notifyDataSetChanged();
								mhandler.sendEmptyMessage(UPDATE_LIST);
							}
						} catch (JSONException e) {
						} 
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network or server error only the loading dialog closes, and the
						// list is untouched.
						if(mContext!=null)
						((BaseActivity)mContext).dissMissLoadingDialog();
					}

				});

		request.setPostParams(map);
		// 添加请求到RequestQueue
		SingleVolley.getInstance(BaseApplication.getInstance())
				.addToRequestQueue(request);
	}
}
