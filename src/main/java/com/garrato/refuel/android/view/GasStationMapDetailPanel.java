/*
 * Shows a bottom detail card for one gas station: setGasStation fills in the name, a formatted
 * distance and a round logo loaded by Picasso. showUI and dismissUI slide the inner root view in
 * and out, while the outer LinearLayout stays where it is. The card starts hidden, so
 * setGasStation has to run before showUI shows anything useful. Taps on the card body and on the
 * right-hand view are passed to an onNavigationClickListener as detail and navigation clicks; if
 * no listener is set they are dropped. The animating flag links the two animation methods so that
 * a show or hide can take over from one already running.
 */
package com.garrato.refuel.android.view;

import com.garrato.refuel.android.http.KakaApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnerix.android.R;
import com.garrato.refuel.android.model.GasStation;
import com.squareup.picasso.Picasso;

public class GasStationMapDetailPanel extends LinearLayout implements
		View.OnClickListener {
	public static final int MAP_DETAIL_PANNEL_IMAGE = 0x89;
	private GasStation mGasStation;
	private Context mContext;
	private View mRootView;
	private TextView tvName, tvDistance;
	private View ivRight;
	public onNavigationClickListener mListener;
	private ImageView ivCompare;
	/**
	 * Set when dismissUI starts and cleared when its slide-out ends or when showUI runs; while it
	 * is set, both methods act even when visibility alone says there is nothing to do.
	 */
	private boolean animating; // 滑出动画进行中
	
	private Animation inAnimation, outAnimation;
	private ImageView face;

	public GasStationMapDetailPanel(Context context) {
		super(context);
		init(context);
	}

	public GasStationMapDetailPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void setListener(onNavigationClickListener listener) {
		mListener = listener;
	}

	private void init(Context context) {
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the root attaches the layout's children directly to the panel;
		// only mRootView inside it is animated and hidden.
		inflater.inflate(R.layout.la_view_gas_station_detail_item, this);
		mRootView = findViewById(R.id.gas_map_detail_out_ll);
		mRootView.setOnClickListener(this);
		// Starting GONE keeps the card invisible until the first showUI.
		mRootView.setVisibility(View.GONE);
		tvName = (TextView) findViewById(R.id.station_name);
		tvDistance = (TextView) findViewById(R.id.station_distance);
		ivRight = findViewById(R.id.right);
		ivRight.setOnClickListener(this);
		ivCompare = (ImageView) findViewById(R.id.iv_compare);
		face = (ImageView) findViewById(R.id.icon);
	}

	public void dismissUI() {
		// Runs when the card is showing or a slide-out is already running, so a repeated call
		// restarts the slide-out. The card is set GONE only in onAnimationEnd, which keeps it
		// drawn while it slides away.
		if (animating || mRootView.getVisibility() != View.GONE) {
			animating = true;
			outAnimation = AnimationUtils.loadAnimation(getContext(),
					R.anim.translate_from_buttom_out);
			outAnimation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					mRootView.setVisibility(View.GONE);
					animating = false;
				}
			});
			mRootView.startAnimation(outAnimation);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gas_map_detail_out_ll:
			if (mListener != null)
				mListener.onDetailClick();
			break;
		case R.id.right:
			if (mListener != null)
				mListener.onNavigationClick();
			break;
		default:
			break;
		}
	}

	/**
	 * 设置当前的加油站
	 * 
	 * @param item
	 */
	public void setGasStation(GasStation item) {
		mGasStation = item;
		// item is dereferenced at once, so it must not be null.
		tvName.setText(mGasStation.getName());
		tvDistance.setText(mContext.getString(R.string.gas_distance,
				item.getDistance()));
		// The image path is appended to KakaApi.IMAGE_HOST; the default logo shows until the load
		// finishes, and CircleTransform crops the result round.
		Picasso.with(mContext).load(KakaApi.IMAGE_HOST + mGasStation.getImage())
				.transform(new CircleTransform())
				.placeholder(R.drawable.business_navigation_default_logo)
				.into(face);
	}

	public void showUI() {
		// Runs when the card is hidden or a slide-out is running. Clearing animating and making
		// the card VISIBLE before the slide-in lets a show interrupt a hide. A call while the card
		// is already visible and idle does nothing.
		if (animating || mRootView.getVisibility() != View.VISIBLE) {
			animating = false;
			mRootView.setVisibility(View.VISIBLE);
			inAnimation = AnimationUtils.loadAnimation(getContext(),
					R.anim.translate_from_buttom_in);
			mRootView.startAnimation(inAnimation);
		}
	}

	/**
	 * onDetailClick fires for taps on the card body, onNavigationClick for taps on the right-hand
	 * view.
	 */
	public interface onNavigationClickListener {
		void onDetailClick();

		void onNavigationClick();
	}
}
