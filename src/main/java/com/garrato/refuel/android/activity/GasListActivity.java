/*
 * Lists nearby gas stations fetched page by page from the server, filtered by a saved oil type and
 * ordered by a saved sort mode, both chosen from a half-width popup list. initViews restores the
 * saved choices and shows the cached first page at once; onCreate then requests page 1 for the
 * shared location held by RefuelActivity. Each response lands in mList, and getList either puts it
 * in place of the adapter data or appends it, depending on mCurrentPageNo. Scrolling to the bottom
 * advances mCurrentPageNo through loadMore, while picking a new oil type or sort mode resets it to
 * 1 and fetches again. Pending requests carry TAG so onDestroy can cancel them.
 */
package com.garrato.refuel.android.activity;

import com.garrato.refuel.android.http.KakaApi;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calnerix.android.R;
import com.garrato.refuel.android.adapter.GasStationAdapter;
import com.garrato.refuel.android.http.SingleVolley;
import com.garrato.refuel.android.http.VseaStringRequest;
import com.garrato.refuel.android.model.GasStation;
import com.garrato.refuel.android.utils.CacheManager;
import com.garrato.refuel.android.utils.CheckNetWork;
import com.garrato.refuel.android.utils.DeviceUtil;
import com.garrato.refuel.android.utils.IntentBuilder;
import com.garrato.refuel.android.utils.SharedPreferencesUtil;
import com.garrato.refuel.android.utils.StringUtil;
import com.garrato.refuel.android.utils.ToastComon;
import com.garrato.refuel.android.utils.Users;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Station list with oil-type and sort-mode drop-downs, paged ten stations at a time, with the first
 * page cached.
 */
public class GasListActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = GasListActivity.class.getSimpleName(); // 标记

    private static final int DEFAULT_ELEVATION = 16;
    private static final int MAX_LEVEL = 10000;

    private ImageView mIvBack;
    private LatLng mLatLng;
    private ListView mListView;
    private GasStationAdapter mAdapter;

    /**
     * oils and sorts hold the string-array resources shown in the two popups; initViews also uses
     * oils[0] and sorts[1] as the defaults when nothing is saved.
     */
    private String[] oils;
    private String[] sorts;
    private ArrayList<String> mOilList;
    private ArrayList<String> mSortList;

    private TextView mTvOil;
    private TextView mTvSort;
    private ImageView mIvOilType;
    private ImageView mIvSortMode;

    private View mSelectOil;
    private View mSelectSort;

    /**
     * A single popup and list view serve both drop-downs; attachDataSource swaps in the rows each
     * time one opens.
     */
    private PopupWindow mPopup;
    private ListView mPopListView;
    private MyAdapter mMyAdapter;
    private int mSelectedIndex;
    private Animation mOutAnimation;
    /**
     * Says which drop-down is open: 1 for oil type, any other value for sort mode. It keeps its
     * last value after the popup closes, and it is -1 until the first open.
     */
    private int mType = -1;

    /**
     * Server codes for ordering and oil filter, derived by StringUtil from the saved display names
     * in initViews and again on each popup pick; they are sent as orderByType and oilType.
     */
    private String mSortMode = "1"; // 油站排序方式
    private String mOilType = "0";
    private int mStationType;
    private ToastComon toastComon;
    private ImageView iv_search;
    /**
     * Holds only the most recent page or the cache read at start; the adapter receives each page
     * through setData or addData.
     */
    private ArrayList<GasStation> mList;
    /**
     * Shown only while a drop-down is open or while page 1 has no stations.
     */
    private View view_color;
    /**
     * 1-based page number put into the request URL; loadMore advances it, a failed or offline load
     * steps it back, and a new popup choice resets it to 1.
     */
    private int mCurrentPageNo = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.la_activity_gaslist);
        // initViews must run before the request below, because it builds toastComon, mAdapter and
        // the list view that the response path uses.
        initViews();
        initAnimation();

        // A copy of the shared location; getAllStationList takes it again before each request.
        mLatLng = RefuelActivity.mLatLng;
        // Without a network the cached first page already shown by initViews stays on screen.
        if (CheckNetWork.isNetwork(this)) {
            getAllStationList();
        } else {
            toastComon.ToastShow(this, Toast.LENGTH_LONG, "未连接网络");
        }
    }

    /**
     * Shows the page now held in mList. On page 1 it replaces the adapter data. On a later page
     * it appends, but only if the page is non-empty.
     */
    private void getList() {
        Log.i("info", "000000000000000");
        // A null list (no cache yet, or nothing parsed) becomes empty so the size checks below can
        // run.
        if (mList == null) {
            mList = new ArrayList<GasStation>();
        }

        Log.i("info", "mList.size()==" + mList.size());
        Log.i("info", "mCurrentPageNo==" + mCurrentPageNo);

        // Worked cases: page 1 with 10 stations hides view_color, page 1 with none shows it, and
        // page 2 with none keeps it hidden.
        if (mList != null && mList.size() > 0) {

            Log.i("info", "3333333");
            view_color.setVisibility(View.GONE);
        } else {
            if (mCurrentPageNo > 1) {
                view_color.setVisibility(View.GONE);
            } else {
                view_color.setVisibility(View.VISIBLE);
            }

        }

        Log.i("info", "1111111111111");
        if (mCurrentPageNo == 1) {
            mAdapter.setData(mList);
        }

        // Page 2 with 10 stations appends them and toasts completion; page 1, or a later page that
        // came back empty, instead re-attaches mAdapter to the list view, which redraws it from
        // the adapter's current data.
        if (mList.size() > 0 && mCurrentPageNo > 1) {
            Log.i("info", "77777777777");
            mAdapter.addData(mList);
            toastComon.ToastShow(getApplicationContext(), Toast.LENGTH_SHORT,
                    "加载完成");
        } else {
            mListView.setAdapter(mAdapter);
        }
    }

    private void getAllStationList() {
        showLoadingDialog();

        // No request is sent until the shared location exists; the loading dialog is then closed.
        mLatLng = RefuelActivity.mLatLng;
        if (RefuelActivity.mLatLng != null) {

            // orderByType and oilType carry the current choices, so a popup pick must update
            // mSortMode or mOilType before calling here.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("type", "1");
            params.put("queryCoupon", "1");
            params.put("orderByType", mSortMode);
            params.put("oilType", mOilType);
            params.put("Lat", String.valueOf(mLatLng.latitude));
            params.put("Lng", String.valueOf(mLatLng.longitude));

            // The page number sits between the two URL constants, so page 3 gives STORE_LIST + "3"
            // + PAGE_SIZE.
            String url = KakaApi.STORE_LIST
                    + mCurrentPageNo + KakaApi.PAGE_SIZE;
            Log.i("info", "url==" + url);
            Log.i("info", "mSortMode==" + mSortMode);

            VseaStringRequest request = new VseaStringRequest(url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            dissMissLoadingDialog();
                            // mList holds only the newest page; the first page is what gets cached
                            // under the user's gunStation key.
                            GasListActivity.this.mList = GasStation
                                    .parseList(response);
                            if (mCurrentPageNo == 1) {
                                CacheManager
                                        .writeObject(GasListActivity.this.mList,
                                                Users.getInstance().gunStation());
                            }
                            getList();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On failure the list is left as it was and a later page is stepped back.
                            dissMissLoadingDialog();
                            if (mCurrentPageNo > 1) {
                                mCurrentPageNo--;
                            }
                        }
                    });

            // Parameters go in the POST body; TAG lets onDestroy cancel the request if the screen
            // closes first.
            request.setPostParams(params);
            request.setTag(TAG);
            SingleVolley.getInstance(this).addToRequestQueue(request);
        } else {
            dissMissLoadingDialog();
            toastComon.ToastShow(this, Toast.LENGTH_LONG, "定位失败");
        }

    }

    public void initViews() {

        toastComon = ToastComon.createToastConfig();
        // Reads the saved oil name with a "0" fallback before the default below is stored, so on a
        // first run getOilIntType receives that fallback rather than oils[0].
        mOilType = StringUtil.getOilIntType((String) SharedPreferencesUtil
                .getData("oilname", "0"));
        oils = getResources().getStringArray(R.array.oilType);
        sorts = getResources().getStringArray(R.array.sortMode);
        mOilList = new ArrayList<String>(Arrays.asList(oils));
        mSortList = new ArrayList<String>(Arrays.asList(sorts));

        mIvOilType = (ImageView) findViewById(R.id.iv_oil);
        mTvOil = (TextView) findViewById(R.id.tv_oil);

        // An empty saved name is replaced by oils[0] and persisted, so the highlight check in
        // MyAdapter has a value to match.
        if (TextUtils.isEmpty((String) SharedPreferencesUtil.getData(
                "oilname", ""))) {
            mTvOil.setText(oils[0]);
            SharedPreferencesUtil.saveData("oilname", oils[0]);
        } else {
            mTvOil.setText((String) SharedPreferencesUtil.getData("oilname", ""));
        }

        mTvSort = (TextView) findViewById(R.id.tv_sort);

        if (TextUtils.isEmpty((String) SharedPreferencesUtil.getData(
                "sortname", ""))) {
            mTvSort.setText(sorts[1]);
            SharedPreferencesUtil.saveData("sortname", sorts[1]);
        } else {
            mTvSort.setText((String) SharedPreferencesUtil
                    .getData("sortname", ""));
        }
        // Derived after the default is saved, so on a first run the code comes from sorts[1].
        mSortMode = StringUtil.getSortMode((String) SharedPreferencesUtil
                .getData("sortname", ""));

        mIvSortMode = (ImageView) findViewById(R.id.iv_sort);
        view_color = findViewById(R.id.view_color);

        mListView = (ListView) findViewById(R.id.listview);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

                    Log.i("info",
                            "GasStation.totalPage==" + GasStation.totalPage);
                    // load the next page once the list rests on its last item
                    if (view.getLastVisiblePosition() == view.getCount() - 1
                            && mCurrentPageNo < GasStation.totalPage) {
                        // Example: on page 1 with 10 rows and GasStation.totalPage of 3, resting
                        // with row index 9 visible loads page 2; once mCurrentPageNo reaches
                        // totalPage, no further load starts.
                        toastComon.ToastShow(getApplicationContext(),
                                Toast.LENGTH_SHORT, "正在加载...");
                        loadMore();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // No header view is added, so position indexes mAdapter directly.
                GasStation station = (GasStation) mAdapter.getItem(position);
                IntentBuilder.jumpToStationDetailActivity(
                        GasListActivity.this, String.valueOf(station.getId()));
            }
        });

        mIvBack = (ImageView) findViewById(R.id.btn_back);
        mIvBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mSelectOil = findViewById(R.id.select_oil);
        mSelectOil.setOnClickListener(this);
        mSelectSort = findViewById(R.id.select_sortmode);
        mSelectSort.setOnClickListener(this);

        iv_search = (ImageView) findViewById(R.id.iv_search);
        iv_search.setOnClickListener(this);
        initPopListView();

        // The cached first page is shown before any network reply. mAdapter must exist before
        // getList, which calls setData on it, and it is built with the currently shown oil name.
        mList = (ArrayList<GasStation>) CacheManager.readObject(Users
                .getInstance().gunStation());
        mAdapter = new GasStationAdapter(this, mList, mTvOil.getText()
                .toString());
        getList();
    }

    private void initAnimation() {
        mOutAnimation = AnimationUtils.loadAnimation(this,
                R.anim.select_rotate_down);
        // setFillAfter keeps the rotated end state after the animation finishes instead of
        // snapping back.
        mOutAnimation.setFillAfter(true);
    }

    /**
     * The page number is bumped before the request, and stepped back when there is no network or
     * the request fails.
     */
    public void loadMore() {
        mCurrentPageNo++;
        // 判断当前网络
        if (CheckNetWork.isNetwork(this)) {
            getAllStationList();
        } else {
            mCurrentPageNo--;
            toastComon.ToastShow(this, Toast.LENGTH_LONG, "未连接网络");
            // When paging offline, the system Wi-Fi settings screen opens after the toast.
            Intent wifiSettingsIntent = new Intent(
                    Settings.ACTION_WIFI_SETTINGS);
            startActivity(wifiSettingsIntent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search:
                IntentBuilder.jumpToSearchActivity(this);
                break;

            case R.id.select_oil:
                changeOilType();
                break;

            case R.id.select_sortmode:
                changeSortMode();
                break;

            default:
                break;
        }
    }

    private void changeOilType() {
        // Tapping either header while the popup is open only closes it; mType is left unchanged,
        // so dismissDropDown resets whichever header opened it.
        if (mPopup.isShowing()) {
            dismissDropDown();
        } else {
            mType = 1;
            showDropDown(mSelectOil);
        }
    }

    private void changeSortMode() {
        if (mPopup.isShowing()) {
            dismissDropDown();
        } else {
            mType = 2;
            showDropDown(mSelectSort);
        }
    }

    /**
     * Runs on a header tap, after a popup pick, and from the popup's own dismiss listener, so one
     * close can run it more than once; its steps only reset the icon, the colour and view_color.
     */
    public void dismissDropDown() {
        mPopup.dismiss();
        // An mType of 2, or -1 before any popup has opened, resets the sort header.
        if (mType == 1) {
            mIvOilType
                    .setBackgroundResource(R.drawable.list_drop_down_selection);
            mTvOil.setTextColor(getResources().getColor(
                    R.color.actionbar_title_color));
        } else {
            mIvSortMode
                    .setBackgroundResource(R.drawable.list_drop_down_selection);
            mTvSort.setTextColor(getResources().getColor(
                    R.color.actionbar_title_color));
        }

        view_color.setVisibility(View.GONE);
    }

    public void showDropDown(View view) {
        // A new MyAdapter is attached on every open, so the rows re-read the saved names and
        // highlight the current pick.
        if (mType == 1) {
            attachDataSource(mOilList);
            mIvOilType
                    .setBackgroundResource(R.drawable.list_drop_down_selected);
            mTvOil.setTextColor(getResources().getColor(R.color.main_kablue));
        } else {
            attachDataSource(mSortList);
            mIvSortMode
                    .setBackgroundResource(R.drawable.list_drop_down_selected);
            mTvSort.setTextColor(getResources().getColor(R.color.main_kablue));
        }
        // The popup is anchored just below the tapped header view.
        mPopup.showAsDropDown(view);

        view_color.setVisibility(View.VISIBLE);
    }

    private void initPopListView() {
        mPopListView = new ListView(this);
        // Half the screen wide and as tall as its rows. Being focusable and outside-touchable with
        // a background lets a tap outside close it, which fires the dismiss listener below.
        mPopup = new PopupWindow(mPopListView, DeviceUtil
                .getScreenWidth() / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopup.setOutsideTouchable(true);
        mPopup.setFocusable(true);

        mPopup.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.ab_bg));
        mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismissDropDown();
            }
        });

        mPopListView.setItemsCanFocus(true);
        mPopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The tapped text is saved as the new name, passed to the station adapter and
                // converted to a server code, and then page 1 is fetched; this order matters
                // because getAllStationList reads mOilType or mSortMode.
                if (mType == 1) {

                    mTvOil.setText(mMyAdapter.getItem(position));
                    SharedPreferencesUtil.saveData("oilname",
                            mMyAdapter.getItem(position));
                    mAdapter.setOilType(mMyAdapter.getItem(position));
                    mOilType = StringUtil.getOilIntType(mMyAdapter
                            .getItem(position));
                    mCurrentPageNo = 1;
                    getAllStationList();
                } else {
                    mTvSort.setText(mMyAdapter.getItem(position));
                    SharedPreferencesUtil.saveData("sortname",
                            mMyAdapter.getItem(position));
                    mAdapter.setSortMode(mMyAdapter.getItem(position));
                    mSortMode = StringUtil
                            .getSortMode(mMyAdapter.getItem(position));
                    mCurrentPageNo = 1;
                    getAllStationList();
                }
                dismissDropDown();
            }
        });
    }

    public <T> void attachDataSource(ArrayList<String> dataset) {
        mMyAdapter = new MyAdapter(this, dataset);
        mPopListView.setAdapter(mMyAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every queued request tagged with TAG, so no reply is delivered after the
        // activity is gone.
        SingleVolley.getInstance(this).getRequestQueue().cancelAll(TAG);
    }

    /**
     * Popup rows. The same class serves both the oil list and the sort list, and each row's text
     * is compared against both saved names.
     */
    class MyAdapter extends BaseAdapter {

        private ArrayList<String> mList;
        private Context mContext;

        public MyAdapter(Context context, ArrayList<String> list) {
            this.mContext = context;
            this.mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public String getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; clicks are handled by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A fresh row is inflated on each call rather than reusing convertView.
            View view = LayoutInflater.from(mContext).inflate(
                    R.layout.spinner_list_item, null);
            String text = mList.get(position);
            TextView name = (TextView) view.findViewById(R.id.tv_tinted_spinner);
            name.setText(text);
            // highlight the currently selected oil type or sort mode
            if (text.equals((String) SharedPreferencesUtil.getData("oilname",
                    ""))) {
                name.setTextColor(getResources()
                        .getColor(R.color.main_kablue));
            }
            if (text.equals((String) SharedPreferencesUtil.getData("sortname",
                    ""))) {
                name.setTextColor(getResources()
                        .getColor(R.color.main_kablue));
            }
            return view;
        }

    }
}
