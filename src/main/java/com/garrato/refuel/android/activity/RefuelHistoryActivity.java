/*
 * Shows a paged list of refuel orders, first from a cached list and then from POST requests to the
 * order-history endpoint. Each request sends mCurrentPageNo as the page. Its response is parsed
 * into a RefuelHistory, and the page's orders and total page count are stored and cached. getList
 * then either replaces the adapter's data (page 1) or appends to it (later pages). Scrolling to
 * the bottom advances the page, while payment or comment broadcasts and a RESULT_FIRST_USER result
 * reset to page 1 and reload. Long presses offer deletion through one shared dialog, which also
 * shows an unpaid-order notice when the static mType is 1.
 */
package com.garrato.refuel.android.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.calnerix.android.R;
import com.garrato.refuel.android.BaseApplication;
import com.garrato.refuel.android.adapter.RefuelHistoryAdapter;
import com.garrato.refuel.android.http.KakaApi;
import com.garrato.refuel.android.http.SingleVolley;
import com.garrato.refuel.android.http.VseaStringRequest;
import com.garrato.refuel.android.model.KakaConstants;
import com.garrato.refuel.android.model.RefuelHistory;
import com.garrato.refuel.android.model.RefuelOrder;
import com.garrato.refuel.android.utils.CacheManager;
import com.garrato.refuel.android.utils.CheckNetWork;
import com.garrato.refuel.android.utils.DeviceUtil;
import com.garrato.refuel.android.utils.DialogHelper;
import com.garrato.refuel.android.utils.IntentBuilder;
import com.garrato.refuel.android.utils.SharedPreferencesUtil;
import com.garrato.refuel.android.utils.ToastComon;
import com.garrato.refuel.android.utils.Users;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class RefuelHistoryActivity extends BaseActivity implements OnClickListener {
    public String TAG = RefuelOrder.class.getSimpleName();

    /**
     * UI
     */
    private ImageView iv_back;
    private TextView no_history;
    /**
     * One AlertDialog serves every prompt here. Its window content is the inflated layout, so each
     * prompt rewrites dialog_msg and replaces btnOK's click listener before showing.
     */
    private AlertDialog dialog, dialog1;
    private TextView dialog_msg;
    private Button btnCancel, btnOK;
    private LinearLayout layout;
    private ToastComon toastCommom;

    private ListView mListView;
    private RefuelHistoryAdapter mAdapter;
    private View mEmpty;

    /**
     * Set by each successful response; the handler reads its list and getHistory reads its total
     * page count.
     */
    private RefuelHistory refuelHistory;
    /**
     * Holds only the most recent page: the cached list at start, then each response's list. The
     * adapter keeps the accumulated rows, receiving this list via setData on page 1 and addData
     * afterwards.
     */
    private ArrayList<RefuelOrder> mList;
    /**
     * 1-based page sent as the "page" parameter; loadMore advances it and failures step it back.
     */
    private int mCurrentPageNo = 1;
    /**
     * Starts at 2 so that, before any response, scrolling to the bottom of the cached list can
     * still request page 2; each response overwrites it with the server's totalPage.
     */
    private int mTotalPage = 2;
    private int count = 0;
    /**
     * Message code the adapter can post to the handler below.
     */
    private static final int UPDATE_LIST = 1;
    public static final int UPDATE_LISTVIEW = 3;
    private RefuelOrder order;
    private int position;
    /**
     * This handler is given to the adapter at construction. UPDATE_LIST refreshes the list and may
     * reveal the empty view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_LIST:
                    mAdapter.notifyDataSetChanged();

                    // The empty view is shown when the server reports at most one page and that
                    // page's list is empty; this handler never hides it, getList does.
                    if (refuelHistory.mList.equals("[]") || mTotalPage <= 1 && refuelHistory.mList.size() == 0) {
                        mEmpty.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Static, so it is set before this activity starts and outlasts it until onDestroy resets it.
     * A value of 1 at onCreate schedules the unpaid-order notice.
     */
    public static int mType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, or Android rejects the window feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.la_activity_refuel_history);
        // Pay-success and comment broadcasts reload page 1 through mReceiver; the registration is
        // undone in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(KakaConstants.INTENT_ACTION_PAY_SUCCESS);
        filter.addAction(KakaConstants.INTENT_ACTION_COMMENT);
        registerReceiver(mReceiver, filter);
        // Runs before getHistory because the response path uses mAdapter, mEmpty and toastCommom,
        // all created here.
        initView();

        // Offline, only the cached list loaded in initView is shown.
        if (CheckNetWork.isNetwork(this)) {
            getHistory();
        } else {
            toastCommom.ToastShow(this, Toast.LENGTH_LONG, "未连接网络");
        }
        Log.d("devlog", "mtype ==== " + mType);
        if (mType == 1) {
            // After a 500 ms delay the notice shows; mType is checked again because onDestroy
            // resets it to 0 if the activity closes in the meantime.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mType == 0) {
                        return;
                    }
                    // btnOK's own layout params are kept so its click can restore them, since the
                    // delete prompts reuse the same button. Meanwhile the cancel button is hidden
                    // and OK is resized to 100 by 38 dp, leaving a single button.
                    final LinearLayout.LayoutParams laParams = (LinearLayout.LayoutParams) btnOK.getLayoutParams();
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DeviceUtil.dip2px(RefuelHistoryActivity.this, 100), DeviceUtil.dip2px(RefuelHistoryActivity.this, 38));
                    btnCancel.setVisibility(View.GONE);
                    btnOK.setLayoutParams(params);
                    dialog.setCancelable(false);
                    dialog.show();
                    // Setting the window's content after show() replaces the default AlertDialog
                    // content that show() installs.
                    dialog.getWindow().setContentView(layout);
                    dialog.setCancelable(true);
                    dialog_msg.setText("您还有未支付订单");
                    btnOK.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                            dialog.dismiss();
                            btnOK.setLayoutParams(laParams);
                        }
                    });
                }
            }, 500);
        }

    }


    /**
     * Called once from initView with the cached list and again after every response. Example: page
     * 1 with 10 orders hides the empty view, calls setData and re-sets the adapter; page 3 with 5
     * orders calls addData and shows the loaded toast; page 2 with no orders keeps the empty view
     * hidden and re-sets the adapter.
     */
    private void getList() {
        Log.i("info", "000000000000000");
        // mList is null when nothing set it, for instance when the cache read returned null; the
        // empty list keeps the size checks below from failing.
        if (mList == null) {
            mList = new ArrayList<RefuelOrder>();

        }
        Log.i("info", "mList.size()==" + mList.size());
        Log.i("info", "mCurrentPageNo==" + mCurrentPageNo);
        if (mList != null && mList.size() > 0) {
            Log.i("info", "3333333");
            mEmpty.setVisibility(View.GONE);

        } else {
            // A later page that came back empty still has earlier pages in the adapter, so the
            // empty view stays hidden.
            if (mCurrentPageNo > 1) {
                mEmpty.setVisibility(View.GONE);

            } else {
                mEmpty.setVisibility(View.VISIBLE);

            }

        }
        Log.i("info", "1111111111111");
        // Page 1 replaces the adapter's rows, so a reload does not duplicate orders.
        if (mCurrentPageNo == 1) {
            mAdapter.setData(mList);

        }

        if (mList.size() > 0 && mCurrentPageNo > 1) {
            Log.i("info", "77777777777");

            mAdapter.addData(mList);
            toastCommom.ToastShow(getApplicationContext(), Toast.LENGTH_SHORT, "加载完成");

        } else {
            // Reached for page 1 and for empty later pages; re-setting the adapter redraws the
            // list from its top.
            mListView.setAdapter(mAdapter);


        }

    }

    public void initView() {
        toastCommom = ToastComon.createToastConfig();

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        no_history = (TextView) findViewById(R.id.no_history);
        // Inflated without a parent; it becomes the shared dialog's window content each time a
        // prompt is shown.
        layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog, null);
        btnCancel = (Button) layout.findViewById(R.id.dialog_cancel);
        btnOK = (Button) layout.findViewById(R.id.dialog_ok);
        dialog_msg = (TextView) layout.findViewById(R.id.dialog_msg);
        no_history = (TextView) findViewById(R.id.no_history);
        dialog = new AlertDialog.Builder(RefuelHistoryActivity.this).create();
        mListView = (ListView) findViewById(R.id.listview_history);
        // payStatus 0 gets the pending-payment delete prompt and 2 the paid-order prompt. Other
        // values show nothing, yet returning true still consumes the press, so no item click
        // follows.
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           final int position, long id) {
                // Made visible again because the unpaid-order notice hides the cancel button.
                btnCancel.setVisibility(View.VISIBLE);

                order = mAdapter.getItem(position);
                if (order.payStatus == 0) {
                    dialog.setCancelable(false);
                    dialog.show();
                    dialog.getWindow().setContentView(layout);
                    dialog.setCancelable(true);
                    dialog_msg.setText("删除待支付的订单");
                    // The listener captures this press's position, replacing whatever listener a
                    // previous prompt left on the shared button.
                    btnOK.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mAdapter.deleteOrder(position);
                            // Deleting a pending-payment order also closes this activity.
                            if (order.payStatus == 0) {
                                Log.i("info", "RefuelHistoryActivity111");
                                finish();
                            }

                            dialog.dismiss();
                        }
                    });
                    btnCancel.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                            dialog.dismiss();
                        }
                    });
                }
                if (order.payStatus == 2) {
                    dialog.setCancelable(false);
                    dialog.show();
                    dialog.getWindow().setContentView(layout);
                    dialog.setCancelable(true);
                    dialog_msg.setText("删除已支付订单");
                    btnOK.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mAdapter.deleteOrder(position);

                            dialog.dismiss();
                        }
                    });
                    btnCancel.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                            dialog.dismiss();
                        }
                    });
                }

                return true;
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Stored in the shared order field, which the long-press handler also writes.
                order = mAdapter.getItem(position);
                IntentBuilder.jumpToRefuelOrderDetailActivity(RefuelHistoryActivity.this, order);
            }

        });
        mListView.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Acting only on the idle state gives one check per scroll that settles, not one
                // per frame.
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    // 判断是否滚动到底部   
                    Log.i("info", "view.getLastVisiblePosition()==" + view.getLastVisiblePosition());
                    Log.i("info", "view.getCount() - 1==" + view.getCount());
                    Log.i("info", "mCurrentPageNo ==" + mCurrentPageNo);
                    Log.i("info", "mPageSize ==" + mTotalPage);

                    // Scrolling to the last row loads the next page only while the current page is
                    // below mTotalPage, the server's page count. For example, with 3 pages, page 2
                    // loads page 3, and at page 3 the "no more" toast shows instead.
                    if (view.getLastVisiblePosition() == view.getCount() - 1 && mCurrentPageNo < mTotalPage) {
                        toastCommom.ToastShow(getApplicationContext(), Toast.LENGTH_SHORT, "正在加载中...");
                        loadMore();// 自定义函数，加载更多
                    } else if (view.getLastVisiblePosition() == view.getCount() - 1 && mCurrentPageNo == mTotalPage && mCurrentPageNo > 1) {
                        toastCommom.ToastShow(getApplicationContext(), Toast.LENGTH_SHORT, "没有更多了");
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // Must be found before getList, which sets its visibility.
        mEmpty = findViewById(R.id.empty);
        // The cached list is shown at once, before any network result.
        mList = (ArrayList<RefuelOrder>) CacheManager.readObject(Users.getInstance().refuelHistory());
        // The handler lets the adapter request a refresh with UPDATE_LIST.
        mAdapter = new RefuelHistoryAdapter(this, mList, handler);
        getList();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    private void getHistory() {
        // Dismissed by both the response and the error listener.
        showLoadingDialog();
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("page", String.valueOf(mCurrentPageNo));
        // The type is fixed at "0"; the token comes from shared preferences.
        hashMap.put("type", "0");
        hashMap.put("token", (String) SharedPreferencesUtil.getData("token", ""));

        VseaStringRequest request = new VseaStringRequest(KakaApi.ORDER_HISTORY, new Listener<String>() {

            @Override
            public void onResponse(String response) {
                dissMissLoadingDialog();

                // Its result is not checked; parsing below runs for every response.
                DialogHelper.parseResponse(toastCommom, response);

                refuelHistory = RefuelHistory.parse(response);
                mList = refuelHistory.mList;
                mTotalPage = refuelHistory.totalPage;
                // The cache is overwritten with this page alone, so the next start shows whichever
                // page was fetched last.
                CacheManager.writeObject(mList, Users.getInstance().refuelHistory());
                getList();

            }

        }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the loading dialog closes and a page that loadMore advanced is stepped
                // back, so the next scroll asks for it again.
                dissMissLoadingDialog();
                if (mCurrentPageNo > 1) {
                    mCurrentPageNo--;
                }

            }
        });
        request.setPostParams(hashMap);

        SingleVolley.getInstance(BaseApplication.getInstance()).addToRequestQueue(request);
    }

    public void loadMore() {
        // The page is advanced before the request because getHistory sends mCurrentPageNo as the
        // "page" parameter. Offline it is stepped back, as no request is sent.
        mCurrentPageNo++;
        if (CheckNetWork.isNetwork(this)) {
            getHistory();
        } else {
            mCurrentPageNo--;
            toastCommom.ToastShow(this, Toast.LENGTH_LONG, "未连接网络");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(mReceiver);
        // The shared dialog is cancelled with the activity; the mType reset below also makes a
        // still-pending delayed notice return early.
        dialog.cancel();
        //type归位
        mType = 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("devlog", "onActivityResult ======== " + requestCode + "===" + resultCode);
        if (resultCode == RESULT_FIRST_USER) {
            // RESULT_FIRST_USER reloads from page 1, which replaces the adapter's data instead of
            // appending to it.
            mCurrentPageNo = 1;
            if (CheckNetWork.isNetwork(this)) {
                getHistory();
            } else {
                toastCommom.ToastShow(this, Toast.LENGTH_LONG, "未连接网络");
            }
        }
    }

    /**
     * Mirrors onActivityResult: any registered broadcast reloads from page 1, so setData replaces
     * the list rather than appending to it.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mCurrentPageNo = 1;
            if (CheckNetWork.isNetwork(RefuelHistoryActivity.this)) {
                getHistory();
            } else {
                toastCommom.ToastShow(RefuelHistoryActivity.this, Toast.LENGTH_LONG, "未连接网络");
            }
        }
    };

}
