/*
 * Lists gas stations, each with the price for the chosen oil type, discount and coupon labels, a
 * rating, a distance, a round logo and a pay button. The oil type comes from the constructor or
 * from setOilType. It is shown as text and is also turned by StringUtil.getOilKey into the key for
 * each station's price, so changing it refreshes every row. The pay button opens the refuel
 * payment screen for its row's station, which needs the context to be an Activity. setData
 * replaces the list and invalidates the view, while addData appends.
 */
package com.garrato.refuel.android.adapter;

import com.garrato.refuel.android.http.KakaApi;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calnerix.android.R;
import com.garrato.refuel.android.model.GasStation;
import com.garrato.refuel.android.utils.IntentBuilder;
import com.garrato.refuel.android.utils.StringUtil;
import com.garrato.refuel.android.view.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class GasStationAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private ArrayList<GasStation> mList;
	/**
	 * Serves both as the label shown in each row and as the source of the price lookup key.
	 */
	private String mOilType;
	private String mSortMode;

	public GasStationAdapter(Context context, ArrayList<GasStation> list,
			String type) {
		mList = list;
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mOilType = type;
	}

	public void setOilType(String type) {
		mOilType = type;
		notifyDataSetChanged();
	}

	public void setSortMode(String type) {
		// Stores the value only; unlike setOilType, it does not trigger a redraw.
		mSortMode = type;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.la_list_station_item, null);
			vh = new ViewHolder();
			vh.station_icon = (ImageView) convertView
					.findViewById(R.id.iv_station_pic);
			vh.station_name = (TextView) convertView
					.findViewById(R.id.tv_station_name);
			vh.station_handsel = (TextView) convertView
					.findViewById(R.id.tv_handsel);
			vh.oil_type = (TextView) convertView.findViewById(R.id.tv_oiltype);
			vh.oil_price = (TextView) convertView
					.findViewById(R.id.tv_oilprice);
			vh.btn_pay = (Button) convertView.findViewById(R.id.btn_pay);
			vh.station_rating = (RatingBar) convertView
					.findViewById(R.id.station_rating);
			vh.rating_count = (TextView) convertView
					.findViewById(R.id.tv_rating_count);
			vh.station_coupon = (TextView) convertView
					.findViewById(R.id.tv_coupon);
			vh.tv_distance = (TextView) convertView
					.findViewById(R.id.station_distance);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Declared final so the pay-button listener below keeps this row's station even after the
		// row is recycled and rebound.
		final GasStation item = mList.get(position);
		vh.station_name.setText(item.getName());
		vh.rating_count.setText(mContext.getString(R.string.rating_count,
				item.getCommentNum()));
		vh.oil_type.setText(mOilType);
		vh.oil_price.setText(mContext.getString(R.string.oil_price,
				String.valueOf(item.getOilPrice(StringUtil.getOilKey(mOilType)))));
		// Both lists must be non-null, since size() is called on them directly. Each branch sets
		// the visibility because a recycled row may still show the labels of its previous station.
		if (item.fixedDiscountList.size() > 0) {
			Log.i("info", "item.fixedDiscountList.get(0).name==="
					+ item.fixedDiscountList.get(0).name);
			vh.station_coupon.setText(item.fixedDiscountList.get(0).name);
			vh.station_coupon.setVisibility(View.VISIBLE);
		} else {
			vh.station_coupon.setVisibility(View.GONE);
		}
		if (item.couponList.size() > 0) {
			// Replaces each 加油 in the first coupon's name with 优惠; StringUtils.replace returns
			// null for a null name.
			String quan = StringUtils.replace(item.couponList.get(0).name,
					"加油", "优惠");
			vh.station_handsel.setText(quan);
			vh.station_handsel.setVisibility(View.VISIBLE);
		} else {
			vh.station_handsel.setVisibility(View.GONE);
		}

		// A new listener is set on each bind, replacing the one the recycled row had for its
		// previous station.
		vh.btn_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentBuilder.jumpToRefuelMoneyActivity((Activity) mContext,
						item);
			}
		});

		Picasso.with(mContext).load(KakaApi.IMAGE_HOST + item.getImage())
				.transform(new CircleTransform())
				.placeholder(R.drawable.station_default_logo_1)
				.into(vh.station_icon);
		// The score is cut to whole stars, e.g. 3.9 becomes 3.0.
		vh.station_rating.setRating(Double.valueOf(item.getScore()).intValue()
				* 1.0f);
		vh.tv_distance.setText(mContext.getString(R.string.distance,
				item.getDistance()));

		return convertView;
	}

	class ViewHolder {
		ImageView station_icon;
		TextView station_name;
		TextView station_coupon;
		TextView station_handsel;
		TextView oil_type;
		TextView oil_price;
		Button btn_pay;
		RatingBar station_rating;
		TextView rating_count;
		TextView tv_distance;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	public void setData(ArrayList<GasStation> list) {
		mList = list;
		// Invalidated rather than changed, so the widget treats the old data as gone.
		notifyDataSetInvalidated();
	}

	public void addData(ArrayList<GasStation> list) {
		Log.i("info", "mList==" + (mList == null ? 0 : mList.size()));
		if (mList == null) {
			// With no list yet, the caller's list itself is adopted, so later appends go into that
			// same object.
			mList = list;
		} else {
			mList.addAll(list);
		}
		notifyDataSetChanged();
	}

}
