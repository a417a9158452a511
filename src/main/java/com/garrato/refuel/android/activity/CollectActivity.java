/*
 * Shows the user's saved stations as a paged list, first from a local cache and then from the
 * server. initView fills the adapter from the cached list. getCollects posts the location and page
 * number, and its response feeds getList, which resets the adapter for page 1 or appends for later
 * pages. mCurrentPageNo, count and mList are shared across these callbacks: loadMore raises the
 * page before a request, and the paths that send no request or get an error lower it again.
 * Tapping a row opens the station detail screen, and delete removes one entry after the server
 * confirms it.
 */
package com.garrato.refuel.android.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calnerix.android.R;
import com.garrato.refuel.android.BaseApplication;
import com.garrato.refuel.android.adapter.CollectionAdapter;
import com.garrato.refuel.android.http.KakaApi;
import com.garrato.refuel.android.http.SingleVolley;
import com.garrato.refuel.android.http.VseaStringRequest;
import com.garrato.refuel.android.model.Collection;
import com.garrato.refuel.android.utils.CacheManager;
import com.garrato.refuel.android.utils.CheckNetWork;
import com.garrato.refuel.android.utils.DialogHelper;
import com.garrato.refuel.android.utils.IntentBuilder;
import com.garrato.refuel.android.utils.SharedPreferencesUtil;
import com.garrato.refuel.android.utils.ToastComon;
import com.garrato.refuel.android.utils.Users;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏
 */
public class CollectActivity extends BaseActivity implements View.OnClickListener {
    private ListView mListView;

    public final static String TAG = CollectActivity.class.getSimpleName();
    private CollectionAdapter mAdapter;
    private ArrayList<Collection> mList;
    private ArrayList<Collection> list2;
    /**
     * 1-based page number that getCollects sends; loadMore raises it and the failure paths lower
     * it, so it names the last page asked for.
     */
    private int mCurrentPageNo = 1;
    private int pageNo = 1;
    /**
     * Page size sent to the server, and compared with count to decide whether another page may
     * exist.
     */
    private int pageSize = 10;
    private ToastComon toastCommom;
    /**
     * Size of the most recently parsed page; it starts at 0, so no further page is requested until
     * a first response arrives.
     */
    private int count = 0;
    private View empty;
    private ImageView iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.la_activity_collect);
        // initView must run first: it creates toastCommom, which the offline branch below uses,
        // and it shows the cached list before any request.
        initView();
        if (CheckNetWork.isNetwork(this)) {
            getCollects();
        } else {
            toastCommom.ToastShow(this, Toast.LENGTH_LONG, "未连接网络");
        }
    }

    public void initView() {
        toastCommom = ToastComon.createToastConfig();
        mListView = (ListView) findViewById(R.id.collection_list);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A further page is loaded only when scrolling stops with the last row visible and
                // the previous page was full; with pageSize 10, a page of 10 rows triggers
                // loadMore, while a page of 7 means the end was reached.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() == view.getCount() - 1 && count == pageSize) {
                        toastCommom.ToastShow(getApplicationContext(), Toast.LENGTH_SHORT, "正在加载中........");
                        loadMore();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Collection station = (Collection) mAdapter.getItem(position);
                IntentBuilder.jumpToStationDetailActivity(CollectActivity.this, String.valueOf(station.supplierId));
            }
        });

        empty = findViewById(R.id.empty);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        // The cached first page, stored under the key from Users.getInstance().collect(), is shown
        // at once; the result may be null when nothing was cached, which getList replaces with an
        // empty list.
        mList = (ArrayList<Collection>) CacheManager.readObject(Users.getInstance().collect());
        mAdapter = new CollectionAdapter(this, mList);


        getList();

    }

    private void getList() {

        Log.i("info", "000000000000000");
        if (mList == null) {
            mList = new ArrayList<>();
        }
        // The empty view shows only when the list is empty on page 1; on a later page the rows
        // already shown stay visible.
        if (mList != null && mList.size() > 0) {
            empty.setVisibility(View.GONE);
        } else if (mCurrentPageNo > 1) {
            empty.setVisibility(View.GONE);
        } else {
            empty.setVisibility(View.VISIBLE);
        }
        Log.i("info", "1111111111111");
        // Page 1 replaces the adapter contents; with page 1 the next check is false, so the
        // adapter is then attached to mListView.
        if (mCurrentPageNo == 1) {
            mAdapter.setData(mList);
        }
        // A non-empty later page is appended to the rows already in the adapter; an empty later
        // page falls to the else branch and reattaches the adapter without new rows.
        if (mList.size() > 0 && mCurrentPageNo > 1) {
            Log.i("info", "77777777777");
            mAdapter.addData(mList);
            toastCommom.ToastShow(getApplicationContext(), Toast.LENGTH_SHORT, "加载完成");
        } else {
            mListView.setAdapter(mAdapter);
        }
    }

    public void getCollects() {
        showLoadingDialog();
        // A location in RefuelActivity.mLatLng is required; without it no request is sent and the
        // page raised by loadMore is lowered again.
        if (RefuelActivity.mLatLng == null) {
            dissMissLoadingDialog();
            toastCommom.ToastShow(this, Toast.LENGTH_LONG, "定位失败");
            if (mCurrentPageNo > 1) {
                mCurrentPageNo--;
            }
        } else {
            HashMap<String, String> hashMap = new HashMap<>();
            // The token comes from shared preferences and defaults to an empty string when none is
            // stored.
            hashMap.put("token", (String) SharedPreferencesUtil.getData("token", ""));
            hashMap.put("lat", String.valueOf(RefuelActivity.mLatLng.latitude));
            hashMap.put("lng", String.valueOf(RefuelActivity.mLatLng.longitude));
            hashMap.put("pageNo", String.valueOf(mCurrentPageNo));
            hashMap.put("pageSize", String.valueOf(pageSize));
            VseaStringRequest request = new VseaStringRequest(KakaApi.FIND_COLLECTION, new Response.Listener<String>() {
                private ArrayList<Collection> list1;

                @Override
                public void onResponse(String response) {
                    dissMissLoadingDialog();
                    DialogHelper.parseResponse(toastCommom, response);
                    if (response != null) {
                        // mList is replaced by this page alone and passed to getList; the first page
                        // is what gets cached.
                        mList = Collection.parse(response);
                        // count drives the scroll listener's full-page test for the next loadMore.
                        count = mList.size();
                        if (mCurrentPageNo == 1) {
                            CacheManager.writeObject(mList, Users.getInstance().collect());
                        }
                        getList();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dissMissLoadingDialog();
                    // Lowering the page number makes the next loadMore ask for the same page
                    // again.
                    if (mCurrentPageNo > 1) {
                        mCurrentPageNo--;
                    }
                }
            });

            request.setPostParams(hashMap);
            // Tagging with TAG lets onDestroy cancel this request.
            request.setTag(TAG);
            SingleVolley.getInstance(BaseApplication.getInstance()).addToRequestQueue(request);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // The back button opens the mine screen explicitly before finishing this one.
                IntentBuilder.jumpToMineActivity(this);
                finish();
                break;
        }
    }

    /**
     * Appends a parsed page to the adapter and sets count; on page 1 an empty result shows the
     * empty view instead of adding rows.
     */
    public void rebindView(String response) {
        ArrayList<Collection> list = Collection.parse(response);
        count = list.size();
        Log.i("info", "list===" + list.size());
        if (count == 0 && mCurrentPageNo == 1) {
            empty.setVisibility(View.VISIBLE);
        } else {
            mAdapter.addData(list);
        }
    }

    public void loadMore() {
        // The page number advances before the network check, and steps back when no request is
        // sent or it fails.
        mCurrentPageNo++;
        if (CheckNetWork.isNetwork(this)) {
            getCollects();
        } else {
            mCurrentPageNo--;
            toastCommom.ToastShow(this, Toast.LENGTH_LONG, "未连接网络");
        }
    }

    /**
     * Posts the collection id of item with the user token; the row is removed from the adapter
     * only when the response JSON has status 200, so another status or an unparsable body leaves
     * the list unchanged.
     */
    public void delete(final Collection item) {
        showLoadingDialog();
        HashMap<String, String> hashMap = new HashMap<>();

        hashMap.put("token", (String) SharedPreferencesUtil.getData("token", ""));
        hashMap.put("collecId", item.id);

        VseaStringRequest request = new VseaStringRequest(KakaApi.DELETE_COLLECT, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                dissMissLoadingDialog();
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getInt("status") == 200) {
                        if (mAdapter != null) {
                            mAdapter.removeItem(item);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dissMissLoadingDialog();
            }
        });

        request.setPostParams(hashMap);
        request.setTag(TAG);
        SingleVolley.getInstance(BaseApplication.getInstance()).addToRequestQueue(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending requests tagged TAG, so their listeners do not run against the views of
        // this finished activity.
        SingleVolley.getInstance(BaseApplication.getInstance()).getRequestQueue().cancelAll(TAG);
    }
}
