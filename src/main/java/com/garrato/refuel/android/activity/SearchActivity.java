/*
 * Searches stations live as the user types. After each edit the trimmed keyword is posted together
 * with the latitude and longitude from RefuelActivity.mLatLng, and the parsed results replace the
 * adapter's list. The empty view shows when the keyword is blank or no result comes back. Tapping
 * a row opens the station detail for that result's id. Pending searches are cancelled before each
 * new one and when the screen is destroyed.
 */
package com.garrato.refuel.android.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calnerix.android.R;
import com.garrato.refuel.android.adapter.SearchAdapter;
import com.garrato.refuel.android.http.KakaApi;
import com.garrato.refuel.android.http.SingleVolley;
import com.garrato.refuel.android.http.VseaStringRequest;
import com.garrato.refuel.android.model.SearchResult;
import com.garrato.refuel.android.utils.CheckNetWork;
import com.garrato.refuel.android.utils.IntentBuilder;
import com.garrato.refuel.android.utils.ToastComon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = SearchActivity.class.getSimpleName();

	private ImageView iv_clear, iv_back;

	private ToastComon toastComon;

	private EditText et_keywordk;

	private ListView mListView;

	/**
	 * Holds the latest result list; item clicks index into it.
	 */
	public SearchAdapter mAdapter;

	/**
	 * Shown for a blank keyword or an empty result; hidden once results arrive.
	 */
	private TextView mEmpty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.la_activity_search);
		initView();
	}

	public void initView() {
		toastComon = ToastComon.createToastConfig();

		mEmpty = (TextView) findViewById(R.id.empty);
		mAdapter = new SearchAdapter();
		mListView = (ListView) findViewById(R.id.search_listview);
		mListView.setAdapter(mAdapter);
	
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the adapter's current data, which is the last reply applied.
				SearchResult mSearchResult = mAdapter.getItem(position);
			
				IntentBuilder.jumpToStationDetailActivity(SearchActivity.this,
						mSearchResult.id);
				
			}
		});

		iv_clear = (ImageView) findViewById(R.id.iv_clear);
		iv_clear.setOnClickListener(this);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);

		et_keywordk = (EditText) findViewById(R.id.et_search);
		et_keywordk.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace-only input trims to "" and counts as blank. The empty view then
				// shows, but the list keeps its previous results.
				final String key = s.toString().trim();
				if (!TextUtils.isEmpty(key)) {
					// Checked on every edit, so typing while offline shows a toast per keystroke.
					if (CheckNetWork.isNetwork(SearchActivity.this)) {
						doSearch(key);
					} else {
						toastComon.ToastShow(SearchActivity.this,
								Toast.LENGTH_LONG, "未连接网络");
					}
				} else {
					mEmpty.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_clear:
			// Clearing fires afterTextChanged with empty text, which shows the empty view.
			et_keywordk.getEditableText().clear();
			break;
		default:
			break;
		}
	}

	private void doSearch(String key) {
		// The location comes from a static field on RefuelActivity; while it is null, each
		// keystroke only shows a toast.
		if (RefuelActivity.mLatLng == null) {
			Toast.makeText(this, "定位失败", Toast.LENGTH_SHORT).show();
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("target", key);
			// Coordinates are sent as decimal strings, e.g. 31.23 becomes "31.23".
			map.put("lat", String.valueOf(RefuelActivity.mLatLng.latitude));
			map.put("lng", String.valueOf(RefuelActivity.mLatLng.longitude));
			VseaStringRequest request = new VseaStringRequest(
					KakaApi.SEARCH_STATION,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							ArrayList<SearchResult> data = SearchResult
									.parse(response);
							// A reply with no results shows the empty view, yet setData still runs
							// and clears the list.
							if (data.size() > 0) {
								mEmpty.setVisibility(View.GONE);
							} else {
								mEmpty.setVisibility(View.VISIBLE);
							}
							mAdapter.setData(data);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {

						}
					});
			request.setPostParams(map);
			request.setTag(TAG);
			// Only the newest keyword's reply is shown.
			SingleVolley.getInstance(this).getRequestQueue().cancelAll(TAG);
			SingleVolley.getInstance(this).addToRequestQueue(request);
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels before super so no search reply is applied to a closing screen.
		SingleVolley.getInstance(this).getRequestQueue().cancelAll(TAG);
		super.onDestroy();
	}

}
