package com.garrato.refuel.android.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calnerix.android.R;
import com.garrato.refuel.android.http.KakaApi;
import com.garrato.refuel.android.http.SingleVolley;
import com.garrato.refuel.android.http.VseaStringRequest;
import com.garrato.refuel.android.model.KakaConstants;
import com.garrato.refuel.android.model.KakaGlobal;
import com.garrato.refuel.android.utils.CheckNetWork;
import com.garrato.refuel.android.utils.DeviceUtil;
import com.garrato.refuel.android.utils.IntentBuilder;
import com.garrato.refuel.android.utils.SharedPreferencesUtil;
import com.garrato.refuel.android.utils.ToastComon;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.utils.Log;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class BoundtelnumActivity extends BaseActivity implements
		View.OnClickListener {
	
	private Button btn_code;// 获取验证码按钮
	private Button mLoginButton;
	private Button mRegisterButton;
	private EditText photoNum; //电话

	private TimeCount timeCount;
	private String phomeNumber;
	private ToastComon toastComon;
	private EditText et_code;
	private ImageView iv_back;
	private String flag;
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");
	private String mUserName;
	private int loginType;

	/* 手机号码的长度 */
	private final int PHONE_LENGTH = 11;

	/* 验证码的长度 */
	private final int CODE_LENGTH = 4;

	public final String TAG = BoundtelnumActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.la_activity_bindingtelnum);
		
		 Intent intent = getIntent();
		 flag = intent.getAction();
		 Log.i("info", "flag=="+flag);
		initViews();
	}

	private void initViews() {
		toastComon = ToastComon.createToastConfig();
		iv_back = (ImageView) findViewById(R.id.iv_back);// 返回按钮
		iv_back.setOnClickListener(this);
		photoNum = (EditText) findViewById(R.id.et_phone);// 输入电话的布局
		et_code = (EditText) findViewById(R.id.et_code);// 输入验证码的布局
		btn_code = (Button) findViewById(R.id.btn_code);// 获取验证码的按钮
		btn_code.setOnClickListener(this);
		mLoginButton = (Button) findViewById(R.id.btn_login); // 登陆
		mLoginButton.setOnClickListener(this);		
		
		photoNum.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {	
				Log.i(TAG, "s:"+s+"     s.length:"+s.length());
				if(s.length()==PHONE_LENGTH){
					Toast.makeText(BoundtelnumActivity.this, "请点击获取验证码", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

		et_code.addTextChangedListener( new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Log.i(TAG, "s:"+s+"     s.length:"+s.length());
				if(s.length()==CODE_LENGTH){					
					if ( photoNum.getText().toString().length() == PHONE_LENGTH) {
						Toast.makeText(BoundtelnumActivity.this, "请点击登入", Toast.LENGTH_SHORT).show();
					} 					
				} 
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			IntentBuilder.jumpToMineActivity(this);
			finish();// 注销当前activity
			break;		
		case R.id.btn_code:
			if(CheckNetWork.isNetwork(this)){
			doFetchPhoneCode();					
			}else{
			toastComon.ToastShow(this, Toast.LENGTH_LONG, "未连接网络");
			}
			break;
		case R.id.btn_login:
			if(CheckNetWork.isNetwork(this)){
			bindingTelNum();	
			}else{
			toastComon.ToastShow(this, Toast.LENGTH_LONG, "未连接网络");
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/** 绑定手机 号码**/
	private  void bindingTelNum() {
		if (prepareForLogin()) {
			if(et_code.getText().toString().length()!=CODE_LENGTH){
				Toast.makeText(BoundtelnumActivity.this, "验证码有误", Toast.LENGTH_SHORT).show();
			}else{				
			phomeNumber = photoNum.getText().toString();
			showLoadingDialog();
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("mobile", phomeNumber);
			hashMap.put("code", et_code.getText().toString());
			hashMap.put("token", (String) SharedPreferencesUtil.getData("token", ""));
		
			VseaStringRequest stringRequest = new VseaStringRequest(
					KakaApi.BINDING_TELNUM, new Response.Listener<String>() {
							private String num;
						@Override
						public void onResponse(String response) {
							dissMissLoadingDialog();
							try {
							JSONObject json = new JSONObject(response);
							num = json.getString("status");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Log.i("info", "phomeNumber====="+response);
							if("200".equals(num)){	
								Log.i("info", "phomeNumber=====");
								if(KakaGlobal.isLogin()){	
									Log.i("info", "1111111111");
									SharedPreferencesUtil.saveData("user_phone", phomeNumber);
									if(KakaConstants.INTENT_ACTION_PAY.equals(flag)){
										Log.i("info", "22222");
										Toast.makeText(getApplicationContext(), "绑定成功", Toast.LENGTH_SHORT).show();
										finish();		
									}else{
									    Log.i("info", "33333333333333");
										Toast.makeText(getApplicationContext(), "绑定成功", Toast.LENGTH_SHORT).show();
										IntentBuilder.jumpToMineActivity(getApplicationContext());
										//关闭当前activity
										Log.i("info", "phomeNumber=====111");
										finish();
									}								
								}																						
							}else{
								Toast.makeText(getApplicationContext(), "绑定失败", Toast.LENGTH_SHORT).show();
							}
							}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							dissMissLoadingDialog();
							Toast.makeText(getApplicationContext(), "绑定失败", Toast.LENGTH_SHORT).show();
						}
					});
			stringRequest.setPostParams(hashMap);
			stringRequest.setTag(TAG);
			SingleVolley.getInstance(this).addToRequestQueue(
					stringRequest);
			}
		}
	}

	/**
	 * @return 检查用户能否登录
	 */
	private boolean prepareForLogin() {
		boolean flag = true;

		if (!DeviceUtil.hasInternet()) {
			flag = false;

			Toast.makeText(this, R.string.tip_no_internet, Toast.LENGTH_SHORT)
					.show();
		} else {
			String uName = photoNum.getText().toString();

			if (TextUtils.isEmpty(uName)) {
				flag = false;
				Toast.makeText(this, R.string.tip_please_input_username,
						Toast.LENGTH_SHORT).show();
				photoNum.requestFocus();
			}

		}
		return flag;
	}

	/**
	 * 获取验证码
	 */
	private void doFetchPhoneCode() {
		if (checkPhone()) {
			phomeNumber = photoNum.getText().toString();
			timeCount = new TimeCount(60000, 1000);
			timeCount.start();
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("mobile", phomeNumber);
			hashMap.put("authType", "member_mobile_reset");
			VseaStringRequest stringRequest = new VseaStringRequest(
					KakaApi.FETCH_CODE, new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (BoundtelnumActivity.this != null) {
								Toast.makeText(BoundtelnumActivity.this,"请求失败",Toast.LENGTH_LONG).show();
							}

						}
					});
			stringRequest.setPostParams(hashMap);
			stringRequest.setTag(TAG);
			SingleVolley.getInstance(this).addToRequestQueue(
					stringRequest);

		}
	}

	/**
	 * 对手机号码进行验证
	 * 
	 * @return 电话号码是否正确
	 */
	private boolean checkPhone() {
		boolean isHaveText = false;
		phomeNumber = photoNum.getText().toString();
		if (TextUtils.isEmpty(phomeNumber) || phomeNumber.length() < PHONE_LENGTH) {
			Toast.makeText(this, getString(R.string.phone_tip),
					Toast.LENGTH_SHORT).show();
		} else {
			isHaveText = true;
		}
		return isHaveText;
	}

	/**
	 * 定时器
	 * 
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			if (btn_code != null) {
				btn_code.setClickable(true);
				btn_code.setText(getString(R.string.get_code));
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			if (btn_code != null) {
				btn_code.setClickable(false);
				btn_code.setText(getString(R.string.fetch_time,
						millisUntilFinished / 1000));
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SingleVolley.getInstance(this).getRequestQueue().cancelAll(TAG);
		if (timeCount != null) {
			timeCount.cancel();
		}
	}

	// 短信变化监听
	class SmsContent extends ContentObserver {
		private Cursor cursor = null;

		public SmsContent(Handler handler) {
			super(handler);
		}

		// 当短信表发生变化的时候回调该方法
		@Override
		public void onChange(boolean selfChange) {

			super.onChange(selfChange);
			// 第一步：得到短信在数据库中的内容
			cursor = managedQuery(Uri.parse("content://sms/inbox"), new String[] { "_id", "address", "read", "body" }, "read=?", new String[] { "0" }, "_id desc");
			// 第二步：如果数据库中没有记录的话返回为null（可能短信数据库没有开启）
			if (cursor != null && cursor.getCount() > 0) {
				ContentValues values = new ContentValues();
				values.put("read", "1");
				cursor.moveToNext();
				int smsbodyColumn = cursor.getColumnIndex("body");

				String smsBody = cursor.getString(smsbodyColumn);
				et_code.setText(getyzm(smsBody, CODE_LENGTH));
			}
			if ( Build.VERSION.SDK_INT < 14 ) {
				cursor.close ();
			}
		}
	}

	public  String getyzm( String body , int YZMLENGTH) {
		Pattern p = Pattern.compile( "(?<![a-zA-Z0-9])([a-zA-Z0-9]{" + YZMLENGTH + "})(?![a-zA-Z0-9])");
		Matcher m = p.matcher( body );
		if ( m.find()) {
			System.out.println( m.group());
			return m.group( 0);
		}
		return null;
	}

}
