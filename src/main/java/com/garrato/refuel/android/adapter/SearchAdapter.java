/*
 * List adapter over SearchResult hits; setData swaps in the whole list and redraws it, and a null
 * list shows no rows. Each row is inflated once, reused, and then refilled with the name, location
 * and distance of its hit.
 */
package com.garrato.refuel.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnerix.android.R;
import com.garrato.refuel.android.model.SearchResult;

import java.util.ArrayList;

/**
 * Rows of search hits: the station's name, its address and its distance.
 */
public class SearchAdapter extends BaseAdapter {

	private ArrayList<SearchResult> mList;

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public SearchResult getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.la_list_search_item, parent, false);
		}
		// Every text view of a reused row is set again, so no text from the hit it showed before
		// can remain.
		SearchResult item = mList.get(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(item.name);
		((TextView) convertView.findViewById(R.id.tv_location)).setText(item.location);
		// A hit without a distance leaves the distance blank.
		((TextView) convertView.findViewById(R.id.tv_distance)).setText(item.distance == null ? ""
				: parent.getContext().getString(R.string.distance, item.distance));
		return convertView;
	}

	public void setData(ArrayList<SearchResult> list) {
		mList = list;
		// notifyDataSetChanged makes the list call getCount and getView again for the new rows.
		notifyDataSetChanged();
	}
}
