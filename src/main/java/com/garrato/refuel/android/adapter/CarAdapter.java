/*
 * Shows Car records as rows of the la_list_car_item layout. setData swaps in the list and asks for
 * a redraw. getView inflates or recycles a row, caches its child views in a ViewHolder tag, and
 * fills in the name, the plate, a round logo loaded by Picasso and a default-car badge.
 */
package com.garrato.refuel.android.adapter;

import com.garrato.refuel.android.http.KakaApi;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnerix.android.R;
import com.garrato.refuel.android.model.Car;
import com.garrato.refuel.android.view.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CarAdapter extends BaseAdapter {

	private ArrayList<Car> mList;

	@Override
	public int getCount() {
		// A null list, as before the first setData call, reports zero rows, so getView is not
		// asked for any row.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Car getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(),
					R.layout.la_list_car_item, null);
			vh = new ViewHolder();
			vh.mTvName = (TextView) convertView.findViewById(R.id.name);
			vh.mIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
			vh.mDefault = (TextView) convertView.findViewById(R.id.iv_default);
			vh.mTvNumber = (TextView) convertView.findViewById(R.id.number);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		Car item = mList.get(position);
		// Brand, series and type are joined with no separator, e.g. "A" + "B" + "C" gives "ABC".
		vh.mTvName
				.setText(item.brand + item.carSeries + item.carType);
		vh.mTvNumber.setText(item.plateNum);
		Picasso.with(parent.getContext())
				.load(KakaApi.CAR_IMAGE_HOST + item.logoUrl)
				.transform(new CircleTransform())
				.placeholder(R.drawable.default_car).into(vh.mIcon);
		// Both branches set the visibility because a recycled row may still show the badge from
		// its previous car.
		if (item.markDefault == 1) {
			vh.mDefault.setVisibility(View.VISIBLE);
		} else {
			vh.mDefault.setVisibility(View.GONE);
		}
		return convertView;
	}

	public void setData(ArrayList<Car> list) {
		mList = list;
		notifyDataSetChanged();
	}

	class ViewHolder {
		ImageView mIcon;
		TextView mTvName;
		TextView mDefault;
		TextView mTvNumber;
	}
}
