/*
 * Shows saved stations as rows with a name, a location, a distance, a whole-star rating, a round
 * logo and a delete control. The context must be a CollectActivity: a row's delete click passes
 * that row's Collection to its delete method. removeItem then drops the item from the list and
 * refreshes the rows. setData replaces the list and invalidates the view, while addData appends to
 * the list.
 */
package com.garrato.refuel.android.adapter;

import com.garrato.refuel.android.http.KakaApi;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calnerix.android.R;
import com.garrato.refuel.android.activity.CollectActivity;
import com.garrato.refuel.android.model.Collection;
import com.garrato.refuel.android.view.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CollectionAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<Collection> mList;
	private Context mContext;
	/**
	 * Holds only the item from the latest getView call; each bind overwrites it.
	 */
	private Collection item;

	public CollectionAdapter(Context context, ArrayList<Collection> list) {
		mList = list;
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just the row positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = mInflater
					.inflate(R.layout.la_list_collection_item, null);
			vh = new ViewHolder();
			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			vh.rating = (RatingBar) convertView.findViewById(R.id.rating);
			vh.tv_location = (TextView) convertView
					.findViewById(R.id.tv_location);
			vh.tv_distance = (TextView) convertView
					.findViewById(R.id.tv_distance);
			vh.iv_icon = (ImageView) convertView.findViewById(R.id.station_icon);
			vh.tv_delete = (TextView) convertView
					.findViewById(R.id.delete_collect);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		Log.i("info", "3333333333");
		item = mList.get(position);
		Log.i("info", "44444444444");
		vh.tv_name.setText(item.supplierName);
		vh.tv_location.setText(item.location);
		vh.tv_distance.setText(mContext.getString(R.string.gas_distance,
				item.distance));
		// The score is cut to a whole number before display, e.g. 4.7 becomes 4.0 stars.
		vh.rating.setRating(Double.valueOf(item.score).intValue() * 1.0f);
		Picasso.with(mContext).load(KakaApi.IMAGE_HOST + item.imgurl)
				.transform(new CircleTransform())
				.placeholder(R.drawable.business_navigation_default_logo)
				.into(vh.iv_icon);

		// the row's own item, not the last one bound
		final Collection rowItem = item;
		// A new listener is set on each bind, replacing the one the recycled row had for its
		// previous item.
		vh.tv_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((CollectActivity) mContext).delete(rowItem);

			}
		});
		return convertView;
	}

	public void setData(ArrayList<Collection> list) {
		mList = list;
		// This uses notifyDataSetInvalidated rather than notifyDataSetChanged, so the widget
		// treats the old data as gone.
		notifyDataSetInvalidated();
	}

	public void addData(ArrayList<Collection> list) {
		if (mList == null) {
			// With no list yet, the passed list itself is adopted, so later addData calls append
			// into the caller's list.
			mList = list;
		} else {
			mList.addAll(list);
		}
		notifyDataSetChanged();
	}

	public void removeItem(Collection item) {
		if (mList != null) {
			// remove(Object) matches by equals and drops only the first match; the refresh still
			// runs when nothing was removed or the list is null.
			mList.remove(item);
		}
		notifyDataSetChanged();
	}

	class ViewHolder {
		ImageView iv_icon;
		TextView tv_name;
		RatingBar rating;
		TextView tv_location;
		TextView tv_distance;
		TextView tv_delete;
	}
}
