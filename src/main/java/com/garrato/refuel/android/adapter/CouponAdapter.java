/*
 * Shows coupons as rows, each with a whole-number price and a validity-date line. There is no view
 * holder: each bind looks up both TextViews with findViewById on the inflated or recycled row.
 */
package com.garrato.refuel.android.adapter;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnerix.android.R;
import com.garrato.refuel.android.model.Coupon;

import java.util.ArrayList;

public class CouponAdapter extends BaseAdapter {

	private ArrayList<Coupon> mList;

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Coupon getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// All rows report id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
			convertView = mInflater
					.inflate(R.layout.la_list_coupon_item, null);
		}
		Coupon item = mList.get(position);
		Log.d("coupon", "pirce ==== " + item.price);
		// An empty price and the literal text "null" both show "0". Any other price is parsed and
		// cut to a whole number, e.g. "25.8" shows "25". A non-numeric price throws
		// NumberFormatException from Double.valueOf.
		if (!TextUtils.isEmpty(item.price) && !item.price.equals("null")) {
			((TextView) convertView.findViewById(R.id.iv_icon)).setText(String
					.valueOf(Double.valueOf(item.price).intValue()));
		} else {
			((TextView) convertView.findViewById(R.id.iv_icon)).setText("0");
		}
		// Only beginTime is checked. When it is set, beginTime and endTime fill the coupon_date
		// format; otherwise the no_limit text is shown.
		if (!TextUtils.isEmpty(item.beginTime) && !item.beginTime.equals("null")) {
			((TextView) convertView.findViewById(R.id.tv_date))
					.setText(parent.getContext().getString(R.string.coupon_date,
							item.beginTime, item.endTime));
		} else {
			((TextView) convertView.findViewById(R.id.tv_date))
			.setText(parent.getContext().getString(R.string.no_limit));
		}
		return convertView;
	}

	public void setData(ArrayList<Coupon> list) {
		mList = list;
		notifyDataSetChanged();
	}
}
