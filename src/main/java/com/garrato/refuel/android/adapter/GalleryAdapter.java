/*
 * Feeds a Gallery with station images that repeat without end: getCount reports Integer.MAX_VALUE,
 * and each position is reduced modulo the list length. When station images are present, each view
 * loads one with Picasso. When there are none, it cycles two built-in logos.
 */
package com.garrato.refuel.android.adapter;

import com.garrato.refuel.android.http.KakaApi;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.calnerix.android.R;
import com.garrato.refuel.android.model.StoreImage;
import com.squareup.picasso.Picasso;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter {
	private Context context = null;
	/**
	 * Fallback drawables, also returned by getItem and getItemId for every position whether or not
	 * myPics has images.
	 */
	private int[] imagePics = { R.drawable.station_default_logo_1,
			R.drawable.station_default_logo_2 };
	private ArrayList<StoreImage> myPics;

	// 构造函数
	public GalleryAdapter(Context context, ArrayList<StoreImage> myPics) {
		this.context = context;
		this.myPics = myPics;
	}

	@Override
	public int getCount() {
		// Lets the gallery scroll practically without limit; the real images repeat through the
		// modulo in getView.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return imagePics[position % imagePics.length];
	}

	@Override
	public long getItemId(int position) {
		return imagePics[position % imagePics.length];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh ImageView is built on each call, and convertView is not reused.
		ImageView image = new ImageView(context);

		// E.g. with 3 images, position 7 loads index 7 % 3 = 1. A null or empty list takes the
		// drawable branch, where even and odd positions alternate between the two logos.
		if (myPics != null && myPics.size() != 0) {
			Picasso.with(context)
					.load(KakaApi.IMAGE_HOST
							+ myPics.get(position % myPics.size()).imgUrl)
					.placeholder(R.drawable.station_default_logo_1)
					.into(image);
			Log.i("info", "url=http://203.0.113.1"
					+ myPics.get(position % myPics.size()).imgUrl);
		} else {
			image.setImageResource(imagePics[position % imagePics.length]);
		}
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		image.setLayoutParams(new Gallery.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return image;
	}

}
