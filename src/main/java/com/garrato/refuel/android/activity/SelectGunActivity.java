/*
 * Lets the user pick a fuel gun at the station passed in as a serializable extra. chooseGun posts
 * the station id and parses the reply into map, keyed by gun number. getGun then builds a label of
 * the form oil name + "请选" + key + "号油枪" for each entry. These labels are sorted by number, put
 * into the spinner and joined into the tip text. Choosing a spinner item pulls the number back out
 * of its label and looks up the OilGun, which sets the oil type text and lets OK close the screen.
 */
package com.garrato.refuel.android.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calnerix.android.R;
import com.garrato.refuel.android.BaseApplication;
import com.garrato.refuel.android.http.KakaApi;
import com.garrato.refuel.android.http.SingleVolley;
import com.garrato.refuel.android.http.VseaStringRequest;
import com.garrato.refuel.android.model.GasStation;
import com.garrato.refuel.android.model.OilGun;
import com.garrato.refuel.android.utils.DialogHelper;
import com.garrato.refuel.android.utils.ToastComon;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class SelectGunActivity extends BaseActivity implements View.OnClickListener {
	
	public static final String TAG = SelectGunActivity.class.getSimpleName();
	
	private Button btn_ok;
	
	private ImageView iv_back;

	private GasStation mGasStation;

	private TextView  station_tips, tv_oil_type;

	private Spinner btn_tips;

	HashMap<String, OilGun> map1 = new HashMap<String, OilGun>();

	private ToastComon toastCommom;

	private TextView tv_oilType,mOilTip,tv_station_name;

	private  String mOilGuns;
	
	private ToastComon toastComon;
	
	private ArrayAdapter<String> arr_adapter;

	private ArrayList<String> data_list;
	
	/**
	 * Gun number string to gun. It is null until the reply arrives, and the label parsing in
	 * rebindView must produce these same keys.
	 */
	HashMap<String, OilGun> map;
	
	/**
	 * Built in sortGun from the sorted labels and shown in mOilTip.
	 */
	private StringBuffer gun;

	/**
	 * Set in rebindView; it stays null until a selected label maps to a known gun, which blocks
	 * OK.
	 */
	OilGun mOilGun;
	
	/**
	 * Labels end in " \n\n" for the tip text; the spinner uses this same list, so those endings
	 * appear there too.
	 */
	private ArrayList<String> sb = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView; calling it ahead of super is also allowed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.la_activity_selectgun);
		/* 得到传过来的加油站数据 */
		mGasStation = (GasStation) getIntent().getExtras().getSerializable(StationDetailActivity.STATION);
		initView();
	}

	/**
	 * 初始化界面，数据
	 * */
	private void initView() {
		toastCommom = ToastComon.createToastConfig();
		
		mOilTip = (TextView)findViewById(R.id.oil_tips);
		
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		btn_tips = (Spinner) findViewById(R.id.btn_tips);
		
		data_list = new ArrayList<String>();
		btn_tips.setSelection(0, false);//设置默认选择项，此处为默认选择第0个值
		// Fires once the adapter is set in loadspiner, so rebindView sees a real selection.
		btn_tips.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				 Object obj = parent.getItemAtPosition(position); // 获取点击项的内容
	                Log.i("info", "obj==" + obj);
	                rebindView();
	                btn_ok.setSelected(true);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				 Log.i("info", "obj1==" + parent);
				 rebindView();
				 btn_ok.setSelected(true);
			}

		});

		station_tips = (TextView) findViewById(R.id.station_tips);
		tv_station_name = (TextView)findViewById(R.id.tv_station_name);
		// The station name texts are set only when a non-empty name exists; otherwise the layout
		// defaults stay.
		if (mGasStation != null && !TextUtils.isEmpty(mGasStation.getName())) {
			station_tips.setText(getString(R.string.station_tips,
					mGasStation.getName()));
			tv_station_name.setText(getString(R.string.station_name,
					mGasStation.getName()));
		} 
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_oilType = (TextView) findViewById(R.id.tv_oilType);
		// Called after every view is bound, since the reply handlers write to btn_tips, mOilTip
		// and tv_oilType.
		chooseGun();	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.btn_ok:
			jumpToRefuelMoneyActivity();
			break;
		case R.id.btn_tips:
			changeTvOil(1);
			break;
		default:
			break;
		}
	}

	/**
	 * 隐藏下拉框，显示油品类型
	 */
	public void changeTvOil(int index) {
		if (index == 1) {
			btn_tips.setVisibility(View.GONE);
			tv_oil_type.setVisibility(View.VISIBLE);
		} 
	}
	
	//校验所选油枪后关闭界面
	private void jumpToRefuelMoneyActivity() {
		// Still null if nothing was selected or the selected label did not match a key in map.
		if (mOilGun == null) {
			toastCommom.ToastShow(SelectGunActivity.this, Toast.LENGTH_SHORT, "请输入有效油枪号");
			btn_ok.setSelected(true);
			return;
		} else {
			Log.i("info","mOilGun=="+mOilGun);
			Log.i("info", "mOilGun="+mOilGun);
			Log.i("info","mGasStation="+mGasStation);
			this.finish();
		}	
	}

	/** ---------- 获取油枪号列表 ------------ **/
	private void chooseGun() {
		// Without a station no request is sent, and the spinner stays empty.
		if (mGasStation == null) {
			toastCommom.ToastShow(SelectGunActivity.this, Toast.LENGTH_SHORT, "请先确定油站枪号");
			return;
		} else {
			showLoadingDialog();
			Map<String, String> map = new HashMap<String, String>();
			map.put("supId", String.valueOf(mGasStation.getId()));
			VseaStringRequest request = new VseaStringRequest(KakaApi.CHOOSE_GUN_LIST,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							dissMissLoadingDialog();
							DialogHelper.parseResponse(toastCommom, response);
							// Replaces map before getGun reads it; a parse that yields null
							// becomes an empty map there.
							SelectGunActivity.this.map = OilGun.parse(response);
							getGun();
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							dissMissLoadingDialog();
						}
					});
			request.setPostParams(map);
			request.setTag(TAG);
			SingleVolley.getInstance(BaseApplication.getInstance()).addToRequestQueue(
					request);
		}
	}

	private void getGun() {

		if (map == null) {
			map = new HashMap<String, OilGun>();
		}
		for (Map.Entry<String, OilGun> entry : map.entrySet()) {
			// E.g. oil name "95" with key "3" gives "95请选3号油枪 \n\n". HashMap order is arbitrary,
			// so sortGun imposes the order.
			sb.add(entry.getValue().oilName + "请选" + entry.getKey()+ "号油枪" + " \n\n");
			
			String s = entry.getValue().oilName + "请选" + entry.getKey()+ "号油枪";
			//含92的放在最前
			if (s.contains("92")) {
                data_list.add(0, s);
            } else {
            	data_list.add(s);
            }
		}
		// Must come before loadspiner and the tip text, because it reorders sb in place and builds
		// gun.
		sortGun();
		loadspiner();
		if (mOilTip != null) {
			mOilTip.setText(gun.toString());
		}
	}
	
	private void sortGun(){
		// Sorts numerically, so gun "2" comes before "10", unlike string order.
		Collections.sort(sb,new MapComparator());
		gun = new StringBuffer();
		for (int i = 0; i <= sb.size() - 1; i++) {
			gun.append(sb.get(i));
		}
	}
	
	public class MapComparator implements Comparator<String>{
		@Override
		public int compare(String lhs, String rhs) {
			// Keys that are not plain integers make parseInt throw NumberFormatException; a
			// missing marker passes null, which also throws.
			int s1 = Integer.parseInt(StringUtils.substringBetween(lhs, "请选", "号油枪"));
			int s2 = Integer.parseInt(StringUtils.substringBetween(rhs, "请选", "号油枪"));
			// Returns only -1, 0 or 1; e.g. 2 against 10 gives -1.
			return s1-s2 > 0 ? 1 :(s1-s2 ==0 ? 0 : -1);
		}
		
	}

	/** ---------- 适配器渲染 ------------ **/
	private void loadspiner() {
		// The adapter wraps sb directly, so its items keep the order set in sortGun.
		arr_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sb);
		//设置下拉列表的风格  
		arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);   
		//跟据数据源，绘制View
		btn_tips.setAdapter(arr_adapter);
	}
	
	public void rebindView() {
		mOilGuns = btn_tips.getSelectedItem().toString();
		Log.i("info","mOilGuns=="+mOilGuns);
		// Takes the text between "请选" and the next "号", so "95请选3号油枪" gives "3", which matches the
		// map key.
		mOilGuns = StringUtils.substringBetween(mOilGuns, "请选", "号");
		Log.i("info","mOilGuns=="+mOilGuns);
		// Before the reply arrives, map is null and the selection changes nothing.
		if (map != null) {
			mOilGun = map.get(mOilGuns);
			if (mOilGun != null) {
				tv_oilType.setText(mOilGun.oilName);
				btn_ok.setSelected(true);

			} else {
				tv_oilType.setText("");
				btn_ok.setSelected(true);
			}
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	

}
