/*
 * Drives the home map screen: it shows the device position on an AMap view, loads nearby gas
 * stations from the server around the map centre, draws them as markers and routes the shortcut
 * buttons to other screens. Location enters through onLocationChanged, which stores each fix in
 * the shared static mLatLng and, on the first fix only, starts the first station query and a
 * server-supplied zoom. Every finished camera move re-queries stations around the new centre, and
 * addMarks replaces all markers tracked in mOldMarkerList. Tapping a marker swaps it for a
 * highlighted copy kept in preMarker and mPreStation and opens the detail panel; the next tap
 * restores that marker's normal icon. initMap runs after initView because the map listeners use
 * mDetailPanel and toastComon.
 */
package com.garrato.refuel.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calnerix.android.R;
import com.garrato.refuel.android.http.KakaApi;
import com.garrato.refuel.android.http.SingleVolley;
import com.garrato.refuel.android.http.VseaStringRequest;
import com.garrato.refuel.android.model.GasStation;
import com.garrato.refuel.android.model.KakaGlobal;
import com.garrato.refuel.android.utils.CheckNetWork;
import com.garrato.refuel.android.utils.DialogHelper;
import com.garrato.refuel.android.utils.IntentBuilder;
import com.garrato.refuel.android.utils.SharedPreferencesUtil;
import com.garrato.refuel.android.utils.StringUtil;
import com.garrato.refuel.android.utils.ToastComon;
import com.garrato.refuel.android.view.GasStationMapDetailPanel;
import com.garrato.refuel.android.view.SwitcherBar;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click handler, as the map's LocationSource (AMap calls activate and
 * deactivate) and as the location client's listener, so each fix reaches both the position dot and
 * the station loading logic.
 */
public class RefuelActivity extends Activity implements View.OnClickListener, LocationSource, AMapLocationListener {
    public static String TAG = RefuelActivity.class.getSimpleName();

    /**
     * Always 1 in this class, so every station query asks for the first page only.
     */
    private int mCurrentPageNo = 1;
    private MapView mMapView;

    /**
     * Last parsed station list; null until the first successful response, and passed as is to the
     * station list screen.
     */
    private ArrayList<GasStation> mGasStationsList;
    /**
     * Station of the most recently tapped marker; the detail button callback reads its id.
     */
    private GasStation mStation;
    private SwitcherBar mSwitcherBar;
    private ImageButton mBigBtn;
    private ImageButton mSmallBtn;
    // 快捷按钮
    private View mStationListButton;
    private View mRefuelButton;
    private View mIvCoupon;
    private View mUserInfo;

    private ArrayList<Marker> mOldMarkerList = new ArrayList<Marker>();// 每次移动时需要移除旧的Marker，每次移动结束时都需要更新旧的Marker列表
    private ToastComon toastComon;
    private ImageView mIvSearch;
    /**
     * Time of the last back press that showed the exit hint; 0 means none yet, so the first press
     * always shows the hint.
     */
    private long exitTime = 0;
    /**
     * Sent as the type parameter of station queries; starts at 1 and is then set from the
     * switcher's selected index.
     */
    private int mStationType = 1;
    private GasStationMapDetailPanel mDetailPanel;
    /**
     * Copy of the highlighted station, attached to preMarker so the next tap can redraw it with
     * its normal icon.
     */
    private GasStation mPreStation;
    /**
     * Position of the tapped marker; it is the navigation destination, and addMarks compares
     * station coordinates exactly against it to keep the selected icon after a reload.
     */
    private LatLng mSelecedPosition;
    private ImageButton ivLocation;
    private AMap mAMap;
    /**
     * Last known device position, shared statically; it starts at a fixed default until the first
     * successful fix replaces it, so within this class the null checks on it pass even before any
     * fix.
     */
    public  static LatLng mLatLng = new LatLng(22.56265916, 113.95225525);

    /**
     * Set by AMap through activate and cleared in deactivate; fixes are ignored while it is null.
     */
    private LocationSource.OnLocationChangedListener mListener;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    private Handler mHandler = new Handler();
    private boolean mIsDestroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the update check, then the views, then the map whose listeners use those
        // views, then the first-run fuel type dialog.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.la_activity_refuel);
        checkUpdate();
        initView();
        initMap(savedInstanceState);
        initSelectGasTypeDialog();
    }

    public void initView() {
        initControlButton();
        initSwitchBar();

    }

    public void initControlButton() {
        toastComon = ToastComon.createToastConfig();
        mStationListButton = findViewById(R.id.ll_station_list);
        mStationListButton.setOnClickListener(this);
        mRefuelButton = findViewById(R.id.ll_scan_qr);
        mRefuelButton.setOnClickListener(this);

        mDetailPanel = (GasStationMapDetailPanel) findViewById(R.id.station_detail_panel);
        // Navigation runs from the device position to the tapped marker's position; the detail
        // view opens the station taken from that marker.
        mDetailPanel.setListener(new GasStationMapDetailPanel.onNavigationClickListener() {
            @Override
            public void onNavigationClick() {
                if (null != mLatLng) {
                    IntentBuilder.jumpToBasicNavActivity(RefuelActivity.this, mLatLng, mSelecedPosition);
                    mDetailPanel.dismissUI();
                }
            }

            @Override
            public void onDetailClick() {
                if (null != mLatLng) {
                    IntentBuilder.jumpToStationDetailActivity(RefuelActivity.this, String.valueOf(mStation.getId()));
                    mDetailPanel.dismissUI();
                }
            }
        });

        // 搜索
        mIvSearch = (ImageView) findViewById(R.id.iv_search);
        mIvSearch.setOnClickListener(this);

        mIvCoupon = findViewById(R.id.ll_station_cheap);
        mIvCoupon.setOnClickListener(this);

        mUserInfo = findViewById(R.id.ll_my_account);
        mUserInfo.setOnClickListener(this);

    }

    public void initMap(Bundle savedInstanceState) {
        mMapView = (MapView) findViewById(R.id.bmapView);
        mMapView.onCreate(savedInstanceState);
        if (mAMap == null) {
            mAMap = mMapView.getMap();
            mAMap.getUiSettings().setZoomControlsEnabled(false);
            mAMap.getUiSettings().setMyLocationButtonEnabled(false);
            setUpMap();
        }

        // Tapping empty map hides the detail panel if it is showing.
        mAMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (mDetailPanel.isShown()) {
                    mDetailPanel.dismissUI();
                }
            }


        });

        mAMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            // Fires after every pan or zoom, including those made by comBack, the zoom buttons and
            // getBili, so each move reloads stations around the new centre and redraws every
            // marker.
            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                if (CheckNetWork.isNetwork(RefuelActivity.this)) {
                    getStationList(cameraPosition.target);
                } else {
                    toastComon.ToastShow(RefuelActivity.this, Toast.LENGTH_LONG, "未连接网络");
                }
            }

            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
            }
        });

        // 地图marker点击
        mAMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                mSelecedPosition = marker.getPosition();
                mStation = (GasStation) marker.getObject();
                if (null != mStation) {

                    // Restores the previously highlighted marker: a normal icon is drawn at its
                    // position (land mark icon for type 0, non-partner icon otherwise), the new
                    // marker is tracked, and the highlighted one is removed.
                    if (null != preMarker) {
                        // 上一次点击的店
                        int preType = mPreStation.getType();
                        Marker item = null;
                        if (preType == 0) {
                            MarkerOptions markerOptions = new MarkerOptions();
                            mAMap.addMarker(markerOptions);
                            item = mAMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.home_land_mark)).position(preMarker.getPosition()));
                        } else {
                            item = mAMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.home_not_partners)).position(preMarker.getPosition()));
                        }
                        item.setObject(mPreStation);
                        mOldMarkerList.add(item);
                        preMarker.remove();
                    }

                    // Draws a highlighted replacement for the tapped marker; it carries a copy of
                    // the station and is tracked in mOldMarkerList so the next reload clears it,
                    // and the original marker is removed below.
                    if (mStation.getType() == 0) {
                        preMarker = mAMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.home_land_mark_pressed)).position(marker.getPosition()));
                    } else {
                        preMarker = mAMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.home_not_partners_selected)).position(marker.getPosition()));
                    }
                    mPreStation = new GasStation(mStation);
                    preMarker.setObject(mPreStation);
                    mOldMarkerList.add(preMarker);

                    mPreStation = new GasStation(mStation);

                    marker.remove();
                    mDetailPanel.setGasStation(mStation);
                    // The panel gets the station at once but only appears 200 ms later, through
                    // mHandler.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mDetailPanel.showUI();
                        }
                    }, 200);

                }
                // Returning true consumes the tap so AMap skips its default marker handling.
                return true;
            }
        });
        mBigBtn = (ImageButton) findViewById(R.id.btn_zoom_big);
        mBigBtn.setOnClickListener(this);
        mSmallBtn = (ImageButton) findViewById(R.id.btn_zoom_small);
        mSmallBtn.setOnClickListener(this);
    }

    /**
     * Two switcher items with unselected icons; the index the listener receives becomes
     * mStationType.
     */
    private void initSwitchBar() {
        mSwitcherBar = (SwitcherBar) findViewById(R.id.switcher_bar);

        ArrayList<Bitmap> unselectedIconsList = new ArrayList<Bitmap>();
        unselectedIconsList.add(BitmapFactory.decodeResource(getResources(), R.drawable.home_switching_whole));
        unselectedIconsList.add(BitmapFactory.decodeResource(getResources(), R.drawable.home_switching_partner));

        mSwitcherBar.setSwitcherItemNum(2);
        mSwitcherBar.setUnselectedIcons(unselectedIconsList);
        mSwitcherBar.setOnItemSelectedListener(mItemSelectedListener);
        ivLocation = (ImageButton) findViewById(R.id.btn_realtime_position);
        ivLocation.setOnClickListener(this);
    }

    private SwitcherBar.OnItemSelectedListener mItemSelectedListener = new SwitcherBar.OnItemSelectedListener() {

        @Override
        public void onItemSelected(int selectItem) {
            // Reloads around the device position, not the current map centre.
            mStationType = selectItem;
            getStationList(mLatLng);
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_search:
                IntentBuilder.jumpToSearchActivity(this);
                break;
            case R.id.btn_zoom_big:
                // moveCamera changes the zoom immediately, which also ends in onCameraChangeFinish
                // and a reload.
                mAMap.moveCamera(CameraUpdateFactory.zoomIn());
                break;
            case R.id.btn_zoom_small:
                mAMap.moveCamera(CameraUpdateFactory.zoomOut());
                break;
            case R.id.btn_realtime_position:
                comBack();
                break;
            case R.id.ll_scan_qr:
                goScaning();
                break;
            case R.id.ll_station_list:
                // Passes the last loaded list, which is null if no query has succeeded yet.
                if (null != mLatLng) {
                    IntentBuilder.jumpToGasListActivity(this, mGasStationsList, mStationType, mLatLng);
                }
                break;
            case R.id.ll_station_cheap:
                IntentBuilder.jumpToCouponActivity(this);
                break;
            case R.id.ll_my_account:
                IntentBuilder.jumpToMineActivity(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The map view's lifecycle calls follow the activity's own.
        mMapView.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        MobclickAgent.onResume(this);
        // Each resume re-centres the map on the last known position, which reloads stations
        // through the camera listener.
        comBack();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mIsDestroyed = true;
        mMapView.onDestroy();
        // Cancels every pending request tagged with TAG so their callbacks no longer run for this
        // screen.
        SingleVolley.getInstance(this).getRequestQueue().cancelAll(TAG);
        mHandler.removeCallbacks(mRunnable);
    }



    /**
     * Posts the current type, the fuel type read from preferences under oilname (default "0") and
     * converted by StringUtil, the coordinates when ll is non-null, and a distance of 10000;
     * success replaces mGasStationsList and redraws markers, failure shows a toast.
     */
    public void getStationList(LatLng ll) {

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", String.valueOf(mStationType));
        map.put("orderByType", "1");
        map.put("oilType", StringUtil.getOilIntType((String) SharedPreferencesUtil.getData("oilname", "0")));
        if (null != ll) {
            map.put("Lat", String.valueOf(ll.latitude));
            map.put("Lng", String.valueOf(ll.longitude));
        }
        map.put("distance", String.valueOf(10000));
        // The URL is the list endpoint, the page number and the page size constant joined as
        // strings.
        String url = KakaApi.STORE_LIST + mCurrentPageNo + KakaApi.PAGE_SIZE;
        VseaStringRequest request = new VseaStringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mGasStationsList = GasStation.parseList(response);
                addMarks(mGasStationsList);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                toastComon.ToastShow(RefuelActivity.this, Toast.LENGTH_LONG, "请求失败");
            }
        });

        // Tagged so onDestroy can cancel it.
        request.setTag(TAG);
        request.setPostParams(map);
        SingleVolley.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Fetches a zoom level from the server and applies it; if the body is not JSON or lacks an int
     * field data, 11 is used, while a body whose data is 14 zooms to 14.
     */
    private void getBili() {
        VseaStringRequest request = new VseaStringRequest(KakaApi.GETBILI, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("RefuelDebug", "response === " + response);
                // Nothing is applied if the map was never obtained.
                if (mAMap != null) {
                    int bili = 11;
                    try {
                        JSONObject obj = new JSONObject(response);
                        bili = obj.getInt("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mAMap.moveCamera(CameraUpdateFactory.zoomTo(bili));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        request.setTag(TAG);
        SingleVolley.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Removes every tracked marker, then adds one per station with an icon chosen by type (0 or
     * other) and by whether its coordinates equal mSelecedPosition exactly, attaching the station
     * as the marker object so a tap can read it back.
     */
    private void addMarks(ArrayList<GasStation> stationsList) {
        if (null != mOldMarkerList) {
            // Walks backwards so removing by index does not shift elements still to be visited.
            for (int i = mOldMarkerList.size() - 1; i >= 0; i--) {
                mOldMarkerList.get(i).remove();
                mOldMarkerList.remove(i);
            }
        }
        for (int i = 0; i < stationsList.size(); i++) {
            // marker覆盖物
            LatLng latLng = new LatLng(stationsList.get(i).getLat(), stationsList.get(i).getLng());
            MarkerOptions markerOptions = null;
            // Example: a type 0 station at the selected position gets the pressed land mark icon,
            // any other type 0 station the plain one.
            if (stationsList.get(i).getType() == 0) {

                if (null != mSelecedPosition && mSelecedPosition.latitude == latLng.latitude && mSelecedPosition.longitude == latLng.longitude) {
                    markerOptions = new MarkerOptions();
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.home_land_mark_pressed));
                    markerOptions.position(latLng);
                } else {
                    markerOptions = new MarkerOptions();
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.home_land_mark));
                    markerOptions.position(latLng);
                }

            } else {

                if (null != mSelecedPosition && mSelecedPosition.latitude == latLng.latitude && mSelecedPosition.longitude == latLng.longitude) {
                    markerOptions = new MarkerOptions();
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.home_not_partners_selected));
                    markerOptions.position(latLng);
                } else {
                    markerOptions = new MarkerOptions();
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.home_not_partners));
                    markerOptions.position(latLng);
                }

            }

            Marker marker = mAMap.addMarker(markerOptions);
            marker.setObject(stationsList.get(i));
            mOldMarkerList.add(marker);
        }
    }

    /**
     * 首次使用时显示选择油品对话框
     */
    public void initSelectGasTypeDialog() {
        // The stored flag defaults to true, so the dialog keeps appearing until false is stored
        // under isFirst.
        Boolean flag = (Boolean) SharedPreferencesUtil.getData("isFirst", true);
        if (flag) {
            DialogHelper.showSelectGasTypeDialog(this);
        }
    }

    public void comBack() {
        // Centres on the last known position without changing zoom.
        if (null != mLatLng) {
            mAMap.moveCamera(CameraUpdateFactory.changeLatLng(mLatLng));
        }
    }

    public void goScaning() {
        // Scanning requires login; otherwise the login screen opens instead.
        if (KakaGlobal.isLogin()) {
            IntentBuilder.jumpToScanActivity(this);
        } else {
            IntentBuilder.jumpToLoginActivity(this);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理扫描结果
        if (resultCode == RESULT_OK) { //二维码扫描的结果处理
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");
            if (CheckNetWork.isNetwork(this)) {
                getStoreDetail(scanResult);
            } else {
                toastComon.ToastShow(this, Toast.LENGTH_LONG, "未连接网络");
            }

        }
    }

    // ==============================高德地图====================================

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map view saves its own state into the same bundle.
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        // Registers this activity as the location source and starts a high-accuracy location
        // client only when none exists; fixes then arrive in onLocationChanged.
        mAMap.setLocationSource(this);// 设置定位监听
        mAMap.setMyLocationEnabled(true);
        // 设置定位的类型为定位模式，可以由定位、跟随或地图根据面向方向旋转几种
        mAMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        if (mlocationClient == null) {

            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            mlocationClient.setLocationListener(this);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        }
    }

    /**
     * Cleared on the first successful fix, so the initial station load and zoom happen once per
     * activity instance.
     */
    boolean isFirstLoc = true;
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Fixes are dropped until AMap has called activate; a fix with a non-zero error code is
        // only logged.
        if (mListener != null&&amapLocation !=null) {
            if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                mListener.onLocationChanged(amapLocation); // 显示系统小蓝点
                if (mMapView != null) {
                    // Every successful fix updates the shared position used for navigation, the
                    // list screen, recentring and store detail requests.
                    mLatLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                    // 第一次定位到以后加载加油站并设置地图缩放级别
                    if (isFirstLoc) {
                        isFirstLoc = false;

                        if (CheckNetWork.isNetwork(RefuelActivity.this)) {
                            getStationList(mLatLng);
                        } else {

                            toastComon.ToastShow(RefuelActivity.this, Toast.LENGTH_LONG, "未连接网络");
                        }
                        // The zoom fetch is posted with a 1 ms delay, so it runs after this
                        // callback has returned.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                if (CheckNetWork.isNetwork(RefuelActivity.this)) {
                                    getBili();
                                } else {

                                    toastComon.ToastShow(RefuelActivity.this, Toast.LENGTH_LONG, "未连接网络");
                                }
                            }
                        }, 1);

                    }
                }

            } else {
                String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
                Log.e("AmapErr", errText);
            }
        }
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // AMap passes its listener here; onLocationChanged forwards each good fix to it.
        mListener = listener;
    }

    @Override
    public void deactivate() {
        // Stops and releases the client and nulls it, so setUpMap would create a fresh one.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    /**
     * 获取加油站详细信息
     */
    void getStoreDetail(String store_id) {
        // Without a position the request is not sent.
        if (mLatLng == null) {
            Toast.makeText(this, "定位失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // The scanned store id is posted with the device coordinates.
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("id", store_id);
        hashMap.put("lat", String.valueOf(mLatLng.latitude));
        hashMap.put("lng", String.valueOf(mLatLng.longitude));
        VseaStringRequest request = new VseaStringRequest(KakaApi.STORE_DETAIL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (null != response) {
                    // Opens the refuel money screen only when the response parses to a station.
                    GasStation gasStation = GasStation.parse(response);
                    if (null != gasStation) {
                        IntentBuilder.jumpToRefuelMoneyActivity(RefuelActivity.this, gasStation);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                toastComon.ToastShow(RefuelActivity.this, Toast.LENGTH_LONG, "请求失败");
            }
        });
        request.setPostParams(hashMap);
        request.setTag(TAG);
        SingleVolley.getInstance(this).addToRequestQueue(request);
    }

    /**
     * 检测更新
     */
    private void checkUpdate() {
        // Resets the update settings, turns off delta updates, limits checks to Wi-Fi, then starts
        // the check.
        UmengUpdateAgent.setDefault();
        UmengUpdateAgent.setDeltaUpdate(false);
        UmengUpdateAgent.setUpdateOnlyWifi(true);
        UmengUpdateAgent.update(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Two back presses within 2000 ms exit: presses at 0 and 1500 ms exit, while a second
        // press at 2500 ms shows the hint again and restarts the window.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - exitTime > 2000) {
                toastComon.ToastShow(
                        getApplicationContext(), Toast.LENGTH_SHORT, "再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                this.finish();
                System.exit(0);
            }
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Highlighted marker from the last tap; while it is null, a tap has no previous marker to
     * restore.
     */
    private Marker preMarker;

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            checkUpdate();
        }
    };

}
