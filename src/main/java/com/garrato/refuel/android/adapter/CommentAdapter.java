/*
 * Lists station comments, each with a masked phone number, its text, a modify time and a rating.
 * The constructor takes the first list. addData appends to that list and setData replaces it, and
 * each of them refreshes the rows.
 */
package com.garrato.refuel.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calnerix.android.R;
import com.garrato.refuel.android.model.GasComments;

import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<GasComments> mList;

	public CommentAdapter(Context context, ArrayList<GasComments> list) {
		mList = list;
		mInflater = LayoutInflater.from(context);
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
			convertView = mInflater.inflate(R.layout.la_list_comment_item, null);
			vh = new ViewHolder();
			vh.phoneTextView = (TextView) convertView
					.findViewById(R.id.phoneTextView);
			vh.rating = (RatingBar) convertView.findViewById(R.id.rating);
			vh.timeTextView = (TextView) convertView
					.findViewById(R.id.timeTextView);
			vh.contentTextView = (TextView) convertView
					.findViewById(R.id.contentTextView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		GasComments item = mList.get(position);
		// The title is passed through hideNumber, so an 11-digit value shows with its middle four
		// digits starred.
		vh.phoneTextView.setText(hideNumber(item.title));
		vh.contentTextView.setText(item.content);
		vh.timeTextView.setText(item.modifyTime);
		// The score goes straight to the RatingBar with no rounding.
		vh.rating.setRating(item.score);
		return convertView;
	}

	class ViewHolder {
		TextView phoneTextView;
		RatingBar rating;
		TextView timeTextView;
		TextView contentTextView;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	public void addData(ArrayList<GasComments> list) {
		// The list must not be null here, because addAll is called on it directly.
		mList.addAll(list);
		notifyDataSetChanged();
	}

	public void setData(ArrayList<GasComments> list) {
		mList = list;
		notifyDataSetChanged();
	}

	/**
	 * 隐藏手机中间4位
	 * 
	 * @param origin
	 * @return the masked number, or origin if it cannot be masked
	 */
	private String hideNumber(String origin) {
		// Trace: "13812345678" gives "138" + "****" + "5678". Input shorter than 7 characters
		// throws in substring, and null throws on the call. The catch then leaves hide equal to
		// origin, so such input comes back unchanged. Input of exactly 7 characters keeps only its
		// first three characters plus "****".
		String hide = origin;
		try {
			hide = origin.substring(0, 3) + "****" + origin.substring(7);
		} catch (Exception e) {
		}
		return hide;
	}
}
