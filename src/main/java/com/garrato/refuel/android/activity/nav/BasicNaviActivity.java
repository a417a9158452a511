/*
 * Map screen that marks the optional "start" and "end" LatLng extras of its intent and frames the
 * camera on them. The MapView keeps its own lifecycle, which the overrides below forward to it
 * from onCreate through onDestroy, each after the activity's super call.
 */
package com.garrato.refuel.android.activity.nav;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.calnerix.android.R;
import com.garrato.refuel.android.activity.BaseActivity;

/**
 * 导航页：在地图上标出起点（"start"）和终点（"end"），镜头移到两点中间。
 */
public class BasicNaviActivity extends BaseActivity implements View.OnClickListener {

	private MapView mMapView;
	private AMap mAMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.la_activity_basic_navi);
		findViewById(R.id.tv_back).setOnClickListener(this);

		mMapView = (MapView) findViewById(R.id.navi_map);
		// getMap below relies on the MapView having been created with the saved state first.
		mMapView.onCreate(savedInstanceState);
		mAMap = mMapView.getMap();

		LatLng start = getIntent().getParcelableExtra("start");
		LatLng end = getIntent().getParcelableExtra("end");
		if (start != null) {
			mAMap.addMarker(new MarkerOptions().position(start).title("起点"));
		}
		if (end != null) {
			mAMap.addMarker(new MarkerOptions().position(end).title("终点"));
		}
		if (start != null && end != null) {
			// 缩放到能同时看到两点的级别
			double span = Math.max(Math.abs(start.latitude - end.latitude),
					Math.abs(start.longitude - end.longitude));
			// Each zoom level halves the degrees shown, so this picks the largest level whose
			// 180/2^zoom still covers the gap: a span of 0.5 gives log2(360), about 8.49, floored
			// to 8. Equal points (span 0) fall back to 15.
			float zoom = span > 0 ? (float) Math.floor(Math.log(180 / span) / Math.log(2)) : 15;
			// Clamped to 3..17, so a span above 22.5 degrees still shows level 3 and a very small
			// span comes no closer than 17.
			mAMap.moveCamera(CameraUpdateFactory.zoomTo(Math.max(3, Math.min(17, zoom))));
			LatLng mid = new LatLng((start.latitude + end.latitude) / 2,
					(start.longitude + end.longitude) / 2);
			mAMap.moveCamera(CameraUpdateFactory.changeLatLng(mid));
		} else if (start != null || end != null) {
			// With only one point the camera centres on it and keeps its current zoom.
			mAMap.moveCamera(CameraUpdateFactory.changeLatLng(start != null ? start : end));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}
}
