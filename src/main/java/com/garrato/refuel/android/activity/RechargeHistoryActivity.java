/*
 * Shows the user's paged recharge order history in a swipe list: first from cached orders read
 * while the view is built, then from the order history endpoint. onCreate calls initView, which
 * wires the list, reads the cached orders and renders them through getList, and then requests page
 * mCurrentPageNo if a network is present. Each response is parsed, saved to preferences and the
 * cache, and rendered by getList, which replaces the adapter's rows on page one and appends them
 * on later pages. Scrolling to the last row while mCurrentPageNo is below mTotalPage calls
 * loadMore, which advances the page and requests it.
 */
package com.garrato.refuel.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calnerix.android.R;
import com.garrato.refuel.android.BaseApplication;
import com.garrato.refuel.android.adapter.RechargeHistoryAdapter;
import com.garrato.refuel.android.http.KakaApi;
import com.garrato.refuel.android.http.SingleVolley;
import com.garrato.refuel.android.http.VseaStringRequest;
import com.garrato.refuel.android.model.RefuelHistory;
import com.garrato.refuel.android.model.RefuelOrder;
import com.garrato.refuel.android.utils.CacheManager;
import com.garrato.refuel.android.utils.CheckNetWork;
import com.garrato.refuel.android.utils.DialogHelper;
import com.garrato.refuel.android.utils.IntentBuilder;
import com.garrato.refuel.android.utils.SharedPreferencesUtil;
import com.garrato.refuel.android.utils.ToastComon;
import com.garrato.refuel.android.utils.Users;
import com.garrato.refuel.android.view.swipelistview.SwipeListView;

import java.util.ArrayList;
import java.util.HashMap;

public class RechargeHistoryActivity extends BaseActivity implements View.OnClickListener {
	
	private ImageView iv_back;
	/**
	 * Page number sent as "page" in the next request. It starts at 1, loadMore raises it, and it
	 * is lowered again when a request fails or cannot be sent.
	 */
	private int mCurrentPageNo = 1;
	/**
	 * Total page count from the last parsed response. Until a response arrives it stays 1, so the
	 * scroll listener requests no further page.
	 */
	private int mTotalPage = 1;
	private static final int UPDATE_LIST  = 0x01;
	private SwipeListView mListView;
	private View mEmpty;
	
	/**
	 * Last parsed response; the handler reads its row list.
	 */
	private RefuelHistory refuelHistory;
	ArrayList<RefuelOrder> mList;
	
	private RechargeHistoryAdapter mAdapter;
	private RefuelHistory refuelHistory1;
	/**
	 * Every order received in this activity, appended on each response; the shown code only adds
	 * to it.
	 */
	private ArrayList<RefuelOrder> mAllOrders;
	private ToastComon toastCommom;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.la_activity_recharge_history);
		initView();
		// initView must run first, because the response handler uses the adapter, mAllOrders and the
		// toast object that it sets up.
		if (CheckNetWork.isNetwork(RechargeHistoryActivity.this)) {
			getHistory();
		} else {
			toastCommom.ToastShow(RechargeHistoryActivity.this, Toast.LENGTH_LONG, "未连接网络");
		}
	}
	
	/**
	 * Renders mList as the current page. It makes mList non-null, stores its size under
	 * "refuelHistory" in preferences, and shows the empty view only when page one has no rows.
	 * Example: page 3 with 0 rows hides the empty view and shows a "no more" toast; page 1 with 0
	 * rows shows the empty view and sets the adapter.
	 */
	private void getList(){
		
		Log.i("info", "000000000000000");
		if (mList == null) {
			mList = new ArrayList<RefuelOrder>();
		}
		
		SharedPreferencesUtil.saveData("refuelHistory", mList.size());
		
		if (mList == null || mList.size() <= 0) {
			
			if( mCurrentPageNo > 1){
				mEmpty.setVisibility(View.GONE);
			}else{
				mEmpty.setVisibility(View.VISIBLE);
			}
			
		}else {
			mEmpty.setVisibility(View.GONE);
		}
		Log.i("info", "1111111111111");
		
		
		// On page one the adapter's rows are replaced, so a fresh response supersedes the cached
		// list that initView showed.
		if(mCurrentPageNo == 1){
			mAdapter.setData(mList);
		}
		if (mList.size() > 0 && mCurrentPageNo > 1) {
			Log.i("info", "77777777777");
			mAdapter.addData(mList);
			toastCommom.ToastShow(getApplicationContext(), Toast.LENGTH_SHORT,  "加载完成");
		} else {
			if (mList.size() == 0 &&  mCurrentPageNo > 1) {
				toastCommom.ToastShow(getApplicationContext(), Toast.LENGTH_SHORT, "没有更多了");
			}
			// The adapter is attached again in every case except a non-empty later page, where
			// addData has already appended the rows.
			mListView.setAdapter(mAdapter);
		}
	}
	
	public void initView() {
		
		toastCommom = ToastComon.createToastConfig();
		mAllOrders = new ArrayList<RefuelOrder>();
		
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		
		mListView = (SwipeListView) findViewById(R.id.sListView);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.i("info", "9111111111119");
				Log.i("info", "position=="+position);
				// Position indexes the adapter's rows, which a swipe-delete may have changed.
				RefuelOrder item = mAdapter.getItem(position);
				Log.i("info", "item.payStatus=="+item.id);
				// unpaid orders open the payment screen
				if(item.payStatus == 0){
					IntentBuilder.jumpToPayForRechargeActivity(RechargeHistoryActivity.this, item);
				}
			}
        });
		
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					Log.i("info", "view.getLastVisiblePosition()=="+view.getLastVisiblePosition());
					Log.i("info", "view.getCount() - 1=="+(view.getCount() ));
					Log.i("info", "mCurrentPageNo =="+(mCurrentPageNo ));
					Log.i("info", "mPageSize =="+(mTotalPage ));
					// Example: with 20 rows the last visible position 19 equals getCount() - 1, so
					// if mCurrentPageNo is 1 and mTotalPage is 3, page 2 is requested. If the
					// current page equals the total and is past page one, only a toast is shown.
					if (view.getLastVisiblePosition() == (view.getCount() -1) && mCurrentPageNo < mTotalPage ) {
						toastCommom.ToastShow(getApplicationContext(), Toast.LENGTH_SHORT,  "正在加载中........");
						loadMore();
					}else if (view.getLastVisiblePosition() == (view.getCount() -1) && mCurrentPageNo == mTotalPage &&  mCurrentPageNo > 1 ) {
						toastCommom.ToastShow(getApplicationContext(), Toast.LENGTH_SHORT, "没有更多了");
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		mEmpty = findViewById(R.id.empty);
		
		// The user's cached orders are read before the adapter is created. A null result is
		// replaced by an empty list in getList.
		mList = (ArrayList<RefuelOrder>) CacheManager.readObject(Users.getInstance().rechargeHistory());
		
		// The adapter receives handler so it can post UPDATE_LIST, and it receives the list's
		// right view width for the swipe rows.
		mAdapter = new RechargeHistoryAdapter(this, handler, mListView.getRightViewWidth(), mListView,toastCommom);
		
		getList();
	}

	/**
	 * The adapter posts UPDATE_LIST to refresh the list and to show the empty view when the last
	 * parsed page has no rows.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_LIST:
				mAdapter.notifyDataSetChanged();
				if(refuelHistory.mList.size() == 0){
					mEmpty.setVisibility(View.VISIBLE);
				}
				
				break;
			default:
				break;
			}
		}

	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			IntentBuilder.jumpToMineActivity(RechargeHistoryActivity.this);
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Posts the page, type "1" and the stored token to the order history endpoint through the
	 * shared Volley queue. The loading dialog shown here is dismissed in both listeners.
	 */
	private void getHistory() {
		
		showLoadingDialog();
		
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("page", Integer.toString(mCurrentPageNo));
		hashMap.put("type", "1");
		hashMap.put("token", (String)SharedPreferencesUtil.getData("token",""));
		
		VseaStringRequest mVseaStringRequest = new VseaStringRequest(KakaApi.ORDER_HISTORY,

				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						
						dissMissLoadingDialog();
						DialogHelper.parseResponse(toastCommom, response);
						// The raw response is kept in preferences, and the parsed page is written
						// to the user's cache entry. Because mList is overwritten on each
						// response, the cache holds only the most recently fetched page, which the
						// next initView shows.
						SharedPreferencesUtil.saveData("rechargeHistory", response);
						refuelHistory = RefuelHistory.parse(response);
						mList = refuelHistory.mList;
						mAllOrders.addAll(mList);
						// The total page count is refreshed from each response, and this decides
						// whether the scroll listener calls loadMore.
						mTotalPage = refuelHistory.totalPage;
						
						CacheManager.writeObject(mList, Users.getInstance().rechargeHistory());
						getList();
					}
				},

				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						
						dissMissLoadingDialog();
						// A page that loadMore advanced is stepped back, so the next scroll asks
						// for it again.
						if (mCurrentPageNo > 1) {
							mCurrentPageNo--;
						}
					}
				});

		mVseaStringRequest.setPostParams(hashMap);
		
		SingleVolley.getInstance(BaseApplication.getInstance()).addToRequestQueue(mVseaStringRequest);
	}
	
	public void loadMore(){
		// The page number is raised before the request because getHistory sends mCurrentPageNo as
		// the page to fetch. Offline it is stepped back, as no request is sent.
		mCurrentPageNo++ ;
		
		if (CheckNetWork.isNetwork(RechargeHistoryActivity.this)) {
			getHistory();
		} else {
			mCurrentPageNo--;
			toastCommom.ToastShow(RechargeHistoryActivity.this, Toast.LENGTH_LONG, "未连接网络");
		}
	}
	
	@Override
	protected void onDestroy() {
		// The dialog is dismissed before the activity is destroyed, so a dialog shown for a
		// pending request is not left open.
		dissMissLoadingDialog();
		super.onDestroy();
	}

}
