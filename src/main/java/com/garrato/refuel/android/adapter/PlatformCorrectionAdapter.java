/*
 * List adapter over PlatformCorrection items that fills each row's tv_name from the item's name.
 * setData swaps in the whole list and redraws it; until then the list is null and the adapter
 * reports no rows.
 */
package com.garrato.refuel.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnerix.android.R;
import com.garrato.refuel.android.model.PlatformCorrection;

import java.util.ArrayList;

/**
 * Rows of the platform's recharge promotions, each showing its name.
 */
public class PlatformCorrectionAdapter extends BaseAdapter {

	private ArrayList<PlatformCorrection> mList;

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public PlatformCorrection getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so a new row is inflated only when the list offers none to reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.la_list_platform_correction_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_name)).setText(mList.get(position).name);
		return convertView;
	}

	public void setData(ArrayList<PlatformCorrection> list) {
		mList = list;
		notifyDataSetChanged();
	}
}
