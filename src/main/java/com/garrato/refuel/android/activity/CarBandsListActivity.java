package com.garrato.refuel.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calnerix.android.R;
import com.garrato.refuel.android.BaseApplication;
import com.garrato.refuel.android.http.KakaApi;
import com.garrato.refuel.android.http.SingleVolley;
import com.garrato.refuel.android.http.VseaStringRequest;
import com.garrato.refuel.android.model.CarBrand;
import com.garrato.refuel.android.utils.CheckNetWork;
import com.garrato.refuel.android.utils.DialogHelper;
import com.garrato.refuel.android.utils.ToastComon;
import com.garrato.refuel.android.view.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CarBandsListActivity extends BaseActivity implements
		View.OnClickListener {
	public static final String TAG = CarBandsListActivity.class.getSimpleName();
	private ImageView iv_back;
	private GridView car_list;
	private List<CarBrand> mCarBands = new ArrayList<CarBrand>();
	private CarBrandsListAdapter mAdapter;
	private ToastComon toastComon;
	private int pageSize = 20;
	private int currentPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.la_activity_car_brands);
		initView();
	}

	public void initView() {
		toastComon = ToastComon.createToastConfig();
		iv_back = (ImageView) findViewById(R.id.iv_back);// 返回按钮
		iv_back.setOnClickListener(this);
		car_list = (GridView) findViewById(R.id.car_list);
		mAdapter = new CarBrandsListAdapter();
		car_list.setAdapter(mAdapter);
		car_list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == (view.getCount() - 1)
						&& mCarBands.size() < CarBrand.total) {
					loadMore();
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		car_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CarBrand brand = mCarBands.get(position);
				Intent intent = new Intent();
				intent.putExtra("brand", brand);
				setResult(Activity.RESULT_FIRST_USER, intent);
				finish();
			}
		});
			if(CheckNetWork.isNetwork(this)){
		getBrands();	
			}else{
		toastComon.ToastShow(this, Toast.LENGTH_LONG, "未连接网络");
			}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}
	}

	public void getBrands() {
		showLoadingDialog();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("pageSize", String.valueOf(pageSize));
		map.put("currentPage", String.valueOf(currentPage));
		VseaStringRequest stringRequest = new VseaStringRequest(KakaApi.CARBRAND,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						dissMissLoadingDialog();
						DialogHelper.parseResponse(toastComon, response);
						rebindView(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dissMissLoadingDialog();
						toastComon.ToastShow(CarBandsListActivity.this, Toast.LENGTH_LONG, "请求失败");
						// 加载失败时页码退回，下次滑到底部重新加载这一页
						if (currentPage > 1) {
							currentPage = currentPage - 1;
						}
					}
				});
		stringRequest.setPostParams(map);
		stringRequest.setTag(TAG);
		SingleVolley.getInstance(BaseApplication.getInstance())
				.addToRequestQueue(stringRequest);
	}

	public void rebindView(String result) {
		if (currentPage == 1) {
			mCarBands = CarBrand.parse(result);
		} else {
			mCarBands.addAll(CarBrand.parse(result));
		}
		mAdapter.notifyDataSetChanged();
	}

	public void loadMore() {
		currentPage = currentPage + 1;
		if (CheckNetWork.isNetwork(this)) {
			getBrands();
		} else {
			currentPage = currentPage - 1;
			toastComon.ToastShow(this, Toast.LENGTH_LONG, "未连接网络");
		}
	}

	// 摧毁页面时取消此次网络连接请求
	@Override
	protected void onDestroy() {
		super.onDestroy();
		SingleVolley.getInstance(this).getRequestQueue().cancelAll(TAG);
	}

	class CarBrandsListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mCarBands != null ? mCarBands.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mCarBands != null ? mCarBands.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CarBandHolder holder = null;
			if (convertView == null) {
				holder = new CarBandHolder();
				convertView = View.inflate(parent.getContext(),
						R.layout.item_car_brands, null);
				holder.mTVCarBandName = (TextView) convertView
						.findViewById(R.id.tv_car_bands_name);
				holder.mCarBandImage = (ImageView) convertView
						.findViewById(R.id.iv_car_bands_image);
				convertView.setTag(holder);
			} else {
				holder = (CarBandHolder) convertView.getTag();
			}
			holder.mTVCarBandName.setText(mCarBands.get(position).name);
			String iamgeurl = KakaApi.CAR_IMAGE_HOST+mCarBands.get(position).logoUrl;
			Picasso.with(parent.getContext()).load(iamgeurl).transform(new CircleTransform()).placeholder(R.drawable.default_car).into(holder.mCarBandImage);
			Log.d("carbrand", "iamgeurl === http://203.0.113.10"+mCarBands.get(position).logoUrl);
			return convertView;
		}
	}

	class CarBandHolder {
		public ImageView mCarBandImage;

		public TextView mTVCarBandName;
	}
}
