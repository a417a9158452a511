/*
 * Lists the car types for one brand and series, taken from the Intent extras "brand" and "seriel".
 * The list is fetched from CARTYPE in pages of pageSize rows, and the first page is requested when
 * the screen is built. Scrolling to the last row loads the next page while fewer rows are held
 * than CarType.totalCount. Page 1 replaces mCarTypes and later pages append to it. Tapping a row
 * returns that CarType under "type" with RESULT_FIRST_USER and closes the screen.
 */
package com.garrato.refuel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.garrato.refuel.android.model.CarType;
import com.garrato.refuel.android.model.Carseriel;
import com.garrato.refuel.android.utils.CheckNetWork;
import com.garrato.refuel.android.utils.DialogHelper;
import com.garrato.refuel.android.utils.ToastComon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CarTypeListActivity extends BaseActivity implements View.OnClickListener  {
	public static String TAG = CarSeriesListActivity.class.getSimpleName();
	private ImageView iv_back;
	private ListView car_type;
	private CarTypeAdapter mAdapter;
	private ToastComon toastCommom;
	private int pageSize = 20;
	/**
	 * Page number to request next. loadMore raises it before sending, and it is lowered again when
	 * the send cannot happen or fails.
	 */
	private int currentPage = 1;
	private CarBrand mCarBrand;
	private Carseriel mCarSeriel;
	/**
	 * Shared by the adapter and the click listener. It is replaced on page 1 and appended to on
	 * later pages.
	 */
	private List<CarType> mCarTypes = new ArrayList<CarType>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.la_activity_car_type);
		mCarBrand = (CarBrand) getIntent().getSerializableExtra("brand");
		mCarSeriel = (Carseriel) getIntent().getSerializableExtra("seriel");
		initView();
	}

	private void initView() {
		toastCommom = ToastComon.createToastConfig();
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		car_type = (ListView) findViewById(R.id.car_seriel);
		mAdapter = new CarTypeAdapter();
		car_type.setAdapter(mAdapter);
		car_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter draws mCarTypes in order, so the clicked position is also the index
				// into this list.
				CarType carType = mCarTypes.get(position);
				Intent intent = new Intent();
				intent.putExtra("type",carType);
				// CarModifyActivity reads the chosen type from the "type" extra.
				setResult(RESULT_FIRST_USER, intent);
				finish();
			}
		});


		car_type.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState == SCROLL_STATE_IDLE){
					// Loads more only once scrolling stops on the last row and fewer rows are held
					// than CarType.totalCount.
					if (view.getLastVisiblePosition() == view.getCount() - 1 && mCarTypes.size() < CarType.totalCount) {
						loadMore();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		if (CheckNetWork.isNetwork(this)) {
			getCarTypes();
		} else {
			toastCommom.ToastShow(this, Toast.LENGTH_LONG, "未连接网络");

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

	public void getCarTypes() {
		showLoadingDialog();
		HashMap<String,String> hashMap = new HashMap<String, String>();
		hashMap.put("pageSize",String.valueOf(pageSize));
		hashMap.put("currentPage",String.valueOf(currentPage));
		// Brand and series are read without null checks, so both extras must be present.
		hashMap.put("carBrand", mCarBrand.name);
		hashMap.put("carSeries",mCarSeriel.name);

		VseaStringRequest request = new VseaStringRequest(KakaApi.CARTYPE, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				dissMissLoadingDialog();
				DialogHelper.parseResponse(toastCommom, response);
				rebindView(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dissMissLoadingDialog();
				// A failed later page steps the counter back, so the next scroll asks for it again.
				if (currentPage > 1) {
					currentPage--;
				}
			}
		});
		request.setTag(TAG);
		request.setPostParams(hashMap);
		SingleVolley.getInstance(BaseApplication.getInstance()).addToRequestQueue(request);
	}

	/**
	 * Example: page 1 with 20 rows sets the list to 20, and page 2 with 20 rows makes it 40. The
	 * adapter is then told to redraw.
	 */
	public void rebindView(String response) {
		Log.d("tangjie", "response == " + response);
		if (currentPage == 1) {
			mCarTypes = CarType.parse(response);
		} else {
			mCarTypes.addAll(CarType.parse(response));
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Example: currentPage 1 becomes 2 and page 2 is requested. If the device is offline it goes
	 * back to 1, so the next scroll retries page 2.
	 */
	public void loadMore() {
		currentPage++;
		if (CheckNetWork.isNetwork(this)) {
			getCarTypes();
		} else {
			currentPage--;
			toastCommom.ToastShow(this, Toast.LENGTH_LONG, "未连接网络");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SingleVolley.getInstance(BaseApplication.getInstance()).getRequestQueue().cancelAll(TAG);
	}

	class CarTypeAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mCarTypes != null ?mCarTypes.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// The click listener reads mCarTypes directly, so this null and the zero id are never
			// used.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is given and inflates a new one only when it is not.
			if (convertView == null) {
				convertView = View.inflate(parent.getContext(), R.layout.la_list_car_serie_item, null);
			}
			((TextView) convertView.findViewById(R.id.name)).setText(mCarTypes.get(position).name);
			return convertView;
		}
	}
}
