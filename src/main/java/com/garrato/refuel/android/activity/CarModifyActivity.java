/*
 * Edits or deletes one saved car that arrives in the launching Intent under "car". onCreate copies
 * the car's brand, series and type into the three selection fields, and initView fills the screen
 * from the car, splitting the plate number into a province character, a city character and the
 * rest. The brand, series and type pickers are opened through IntentBuilder, and their answers
 * come back in onActivityResult, where a new brand clears series and type and a new series clears
 * type. Save and delete each post the stored token and the car id through the shared Volley queue
 * under TAG, and onDestroy cancels anything still pending under that tag.
 */
package com.garrato.refuel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.garrato.refuel.android.model.Car;
import com.garrato.refuel.android.model.CarBrand;
import com.garrato.refuel.android.model.CarType;
import com.garrato.refuel.android.model.Carseriel;
import com.garrato.refuel.android.utils.CheckNetWork;
import com.garrato.refuel.android.utils.DialogHelper;
import com.garrato.refuel.android.utils.IntentBuilder;
import com.garrato.refuel.android.utils.SharedPreferencesUtil;
import com.garrato.refuel.android.utils.ToastComon;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CarModifyActivity extends BaseActivity implements
		View.OnClickListener {

	public static final String TAG = CarModifyActivity.class.getSimpleName();

	ImageView iv_back;
	ImageView delete_car;
	TextView tv_city;
	TextView tv_brand;
	TextView tv_type;
	TextView tv_seriel;
	TextView tv_province;
	TextView et_number;
	CheckBox cb_default;
	Button btn_save;
	TextView empty;
	private View select_type;
	private View select_brand;
	private View select_seriel;

	private ToastComon toastComon;
	/**
	 * Current picker selections, seeded from the car in onCreate. resetSeriel and resetType set
	 * them to null, which later decides which keys modifyCar sends.
	 */
	private CarType mType;
	private CarBrand mBrand;
	private Carseriel mSeries;
	/**
	 * Car being edited. onCreate reads its fields with no null check, so the launching Intent must
	 * carry it; its id is sent by both save and delete.
	 */
	Car car;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.la_activity_detail);
		car = (Car) getIntent().getSerializableExtra("car");
		mBrand = new CarBrand();
		mBrand.name = car.brand;
		mBrand.logoUrl = car.logoUrl;
		mSeries = new Carseriel();
		mSeries.name = car.carSeries;
		mType = new CarType();
		mType.name = car.carType;
		initView();
	}

	public void initView() {
		toastComon = ToastComon.createToastConfig();

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);

		empty = (TextView) findViewById(R.id.empty);

		delete_car = (ImageView) findViewById(R.id.delete_car);
		delete_car.setOnClickListener(this);

		btn_save = (Button) findViewById(R.id.btn_save);
		btn_save.setOnClickListener(this);

		cb_default = (CheckBox) findViewById(R.id.cb_default);
		// A car already marked default hides the checkbox. modifyCar then sends markDefault "1"
		// for it, because only a visible, unchecked box yields "0".
		if (car != null && car.markDefault == 1) {
			cb_default.setVisibility(View.GONE);
		} else {
			cb_default.setVisibility(View.VISIBLE);
		}


		select_brand = findViewById(R.id.select_brand);
		select_brand.setOnClickListener(this);
		select_seriel = findViewById(R.id.select_seriel);
		select_seriel.setOnClickListener(this);


		tv_brand = (TextView) findViewById(R.id.tv_brand);
		tv_brand.setText(car.brand);

		tv_seriel = (TextView) findViewById(R.id.tv_seriel);
		tv_seriel.setText(car.carSeries);

		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_type.setText(car.carType);

		tv_province = (TextView) findViewById(R.id.tv_province);
		try {
			// Plate "ABCDE" shows "A" here, "B" as city and "CDE" as number. A null or too-short
			// plate throws, the exception is caught, and that field keeps its layout text.
			tv_province.setText(car.plateNum.substring(0, 1));
		} catch (Exception e) {
			e.printStackTrace();
		}

		tv_city = (TextView) findViewById(R.id.tv_city);
		try {
			tv_city.setText(car.plateNum.substring(1, 2));
		} catch (Exception e) {
			e.printStackTrace();
		}

		select_type = findViewById(R.id.select_type);
		select_type.setOnClickListener(this);

		et_number = (TextView) findViewById(R.id.car_number);
		try {
			et_number.setText(car.plateNum.substring(2,
					car.plateNum.length()));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				IntentBuilder.jumpToCarActivity(this);
				finish();
				break;
			case R.id.select_brand:
				IntentBuilder.jumpToSelectBrandActivity(this);
				break;
			case R.id.select_seriel:
				// The series picker needs the chosen brand. The type picker below is given both
				// brand and series.
				if (mBrand != null) {
					IntentBuilder.jumpToSelectSerielActivity(this, mBrand);
				} else {
					toastComon.ToastShow(this, Toast.LENGTH_SHORT, "请先选择品牌");
				}
				break;
			case R.id.select_type:
				// After a new brand is picked, resetSeriel nulls mSeries, so the type picker stays
				// closed until a series is chosen again.
				if (mSeries != null) {
					IntentBuilder.jumpToSelectTypeActivity(this, mBrand,mSeries);
				} else {
					toastComon.ToastShow(this, Toast.LENGTH_SHORT, "请先选择车系");
				}
				break;
			case R.id.tv_province:
				// The picked value only changes the text view. The car object and the save
				// parameters are left as they were.
				DialogHelper.showProvinceDialog(this,
						new DialogHelper.ChangeCarListener() {
							@Override
							public void change(String substring) {
								tv_province.setText(substring);
							}
						});
				break;
			case R.id.tv_city:
				DialogHelper.showCityDialog(this,
						new DialogHelper.ChangeCarListener() {
							@Override
							public void change(String substring) {
								tv_city.setText(substring);
							}
						});
				break;
			case R.id.btn_save:
				// Save and delete both check the network first. When offline they show a long
				// toast and send no request.
				if (CheckNetWork.isNetwork(CarModifyActivity.this)) {
					modifyCar();
				} else {
					toastComon.ToastShow(CarModifyActivity.this, Toast.LENGTH_LONG, "未连接网络");
				}
				break;
			case R.id.delete_car:
				if (CheckNetWork.isNetwork(CarModifyActivity.this)) {
					deleteCar();
				} else {
					toastComon.ToastShow(CarModifyActivity.this, Toast.LENGTH_LONG, "未连接网络");
				}
				break;
			default:
				break;
		}
	}


	/**
	 * Posts the current selections to UPDATE_CAR. The loading dialog shown here is dismissed in
	 * both the success and the error listener.
	 */
	public void modifyCar() {
		showLoadingDialog();
		HashMap<String,String> hashMap = new HashMap<String, String>();
		hashMap.put("token",(String) SharedPreferencesUtil.getData("token",""));
		hashMap.put("brand",mBrand.name);

		// After a reset, type or series can be null, and then its key is left out of the request.
		if (mType != null)
			hashMap.put("carType",mType.name);
		if (mSeries != null)
			hashMap.put("carSeries",mSeries.name);
		if (mBrand != null)
			hashMap.put("logoUrl",mBrand.logoUrl);
		// Examples: box shown and checked sends "1", box shown and unchecked sends "0", box hidden
		// sends "1".
		if (!cb_default.isChecked()&&cb_default.isShown()) {
			hashMap.put("markDefault","0");
		}else {
			hashMap.put("markDefault","1");
		}
		hashMap.put("id", car.id);
		VseaStringRequest request = new VseaStringRequest(KakaApi.UPDATE_CAR,new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				dissMissLoadingDialog();
				// A reply that parses and has a "message" field shows that text, and the screen
				// stays open. When parsing fails, or the field is missing (getString throws
				// JSONException), the success toast is shown, RESULT_FIRST_USER is set and the
				// activity finishes.
				try {
					JSONObject jsonObject = new JSONObject(response);
					Toast.makeText(BaseApplication.getInstance(),jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					toastComon.ToastShow(CarModifyActivity.this, Toast.LENGTH_SHORT, "修改车辆信息成功");
					e.printStackTrace();
					setResult(RESULT_FIRST_USER);
					finish();
				}
			}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dissMissLoadingDialog();
			}
		});
		request.setPostParams(hashMap);
		// The tag lets onDestroy cancel this request if the screen closes first.
		request.setTag(TAG);
		SingleVolley.getInstance(BaseApplication.getInstance()).addToRequestQueue(request);
	}

	/**
	 * Posts the token and car id to DELETE_CAR. It uses the same split as modifyCar: a JSON reply
	 * with "message" shows that text, and anything else goes to rebindView.
	 */
	public void deleteCar() {
		showLoadingDialog();
		HashMap<String,String> hashMap = new HashMap<String, String>();
		hashMap.put("token",(String) SharedPreferencesUtil.getData("token",""));
		hashMap.put("id", car.id);
		VseaStringRequest request = new VseaStringRequest(KakaApi.DELETE_CAR,new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				dissMissLoadingDialog();
				try{
					JSONObject jsonObject = new JSONObject(response);
					toastComon.ToastShow(CarModifyActivity.this, Toast.LENGTH_SHORT, jsonObject.getString("message"));
				}catch (JSONException e){
					rebindView(response);
					e.printStackTrace();
				}
			}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dissMissLoadingDialog();
			}
		});
		request.setPostParams(hashMap);
		request.setTag(TAG);
		SingleVolley.getInstance(BaseApplication.getInstance()).addToRequestQueue(request);
	}

	/**
	 * The response is not read. This shows the delete toast, opens the car list and closes this
	 * screen.
	 */
	public void rebindView(String response){
		toastComon.ToastShow(CarModifyActivity.this, Toast.LENGTH_SHORT, "删除车辆成功");
		IntentBuilder.jumpToCarActivity(this);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling by TAG stops Volley from delivering replies to this finished activity.
		SingleVolley.getInstance(BaseApplication.getInstance()).getRequestQueue().cancelAll(TAG);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with no extras is ignored entirely, and the super call is skipped with it.
		if (data != null && data.getExtras() != null) {
			// Request code 1 is treated as the brand picker and 2 as the series picker. Any other
			// code is read as a type under "type", which matches what CarTypeListActivity returns.
			if (requestCode == 1) {
				mBrand = (CarBrand) data.getExtras().getSerializable("brand");
				tv_brand.setText(mBrand.name);
				// A new brand makes the old series and type meaningless, so both are cleared.
				resetSeriel();
			} else if (requestCode == 2) {
				mSeries = (Carseriel) data.getExtras().getSerializable("series");
				tv_seriel.setText(mSeries.name);
				// A new series clears only the type. The brand is kept.
				resetType();
			} else {
				mType = (CarType) data.getExtras().getSerializable("type");
				tv_type.setText(mType.name);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	void resetSeriel(){
		mSeries = null;
		mType = null;
		tv_seriel.setText("");
		tv_type.setText("");
	}
	void resetType(){
		mType = null;
		tv_type.setText("");
	}
}
