/*
 * Settings screen that routes taps to other screens, logs the user out and checks for app updates.
 * Taps arrive at onClick, which opens the invoice and pay-password screens only when a stored
 * token is non-empty and otherwise sends the user to login. Logout reads loginType, token and
 * status from SharedPreferencesUtil and picks a branch. Some branches first revoke a third-party
 * authorization through the Umeng social service, and most end in logoutCommon, which posts the
 * token to the server and resets local data. Update checks go through UmengUpdateAgent with a
 * listener that is guarded by isDestory and detached in onDestroy.
 */
package com.garrato.refuel.android.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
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
import com.garrato.refuel.android.model.KakaConstants;
import com.garrato.refuel.android.utils.CheckNetWork;
import com.garrato.refuel.android.utils.DialogHelper;
import com.garrato.refuel.android.utils.IntentBuilder;
import com.garrato.refuel.android.utils.SharedPreferencesUtil;
import com.garrato.refuel.android.utils.ToastComon;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private ToastComon toastCommom;
	private View logout,about, about_saoma, modify_fp, modify_ps, reset;
	private ImageView iv_back;
	private View version;
	private TextView version_name;
	/**
	 * Set in onDestroy so that an update result arriving after the screen is gone shows no dialog
	 * or toast.
	 */
	private boolean isDestory = false;
	/**
	 * Umeng social controller keyed "com.umeng.login"; used here only to delete a third-party
	 * authorization during logout.
	 */
	private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");
	/**
	 * Stored login status string; the values "0" and "1" steer the branches in logout, and the
	 * logout response overwrites it.
	 */
	private String status;
	/**
	 * Platform whose authorization is revoked, chosen from loginType inside logout.
	 */
	private SHARE_MEDIA logoutType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.la_activity_setting);
		initView();
		
	}

	private void initView() {
		toastCommom = ToastComon.createToastConfig();
		iv_back = (ImageView)findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		logout = findViewById(R.id.logout);
		logout.setOnClickListener(this);
		about = findViewById(R.id.about);
		about_saoma = findViewById(R.id.about_saoma);
		about_saoma.setOnClickListener(this);
		about.setOnClickListener(this);
		modify_fp = findViewById(R.id.fapiao);
		modify_fp.setOnClickListener(this);
		modify_ps = findViewById(R.id.modify_password);
		modify_ps.setOnClickListener(this);
		version = findViewById(R.id.version);
		version.setOnClickListener(this);
		version_name = (TextView) findViewById(R.id.version_name);
		// The label appends the installed package's versionName after "V"; if the package lookup
		// fails, the label keeps its layout text.
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String versionName = info.versionName;
			version_name.setText("扫马加油 V" + versionName + ",点击检查更新");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		reset = findViewById(R.id.reset_password);
		reset.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back explicitly opens MineActivity and finishes this screen rather than relying on the
		// back stack.
		case R.id.iv_back:
			IntentBuilder.jumpToMineActivity(this);
			finish();
			break;
			//发票
		case R.id.fapiao:
			// Invoices need a login: an empty stored token redirects to the login screen instead.
			String token7 = (String) SharedPreferencesUtil.getData("token","");
			if(TextUtils.isEmpty(token7)) {
				IntentBuilder.jumpToLoginActivity(this);
			}else {
				IntentBuilder.jumpToInvoiceActivity(this);
			}
			break;
			//修改密码
		case R.id.modify_password:
			// Unlike the invoice and pay-password entries, this opens without checking the token.
			IntentBuilder.jumpToResetPassWordActivity(this);
			break;
		case R.id.reset_password: //重置支付密码
			String token6 = (String) SharedPreferencesUtil.getData("token","");
			if(TextUtils.isEmpty(token6)) {
				IntentBuilder.jumpToLoginActivity(this);
			}else {
				IntentBuilder.jumpToResetPayPassWordActivity(this);
			}
			break;
		case R.id.about:
			IntentBuilder.jumpToWebViewActivity(this);
			break;
		case R.id.version:
			checkUpdate();
			break;
		case R.id.about_saoma:
			IntentBuilder.jumpTowebViewActivity(this);
			break;
		case R.id.logout:
			// Logout posts to the server, so it runs only when CheckNetWork reports a network;
			// offline it shows a toast and keeps the session.
			if(CheckNetWork.isNetwork(this)) {
				logout();
			} else {
				toastCommom.ToastShow(this, Toast.LENGTH_LONG, "未连接网络");
			}
			break;
		}
	}
	/**
	 * Chooses a logout path from loginType and status. Type 0, or first-kind login with a token
	 * and status "0", or any loginType with status "1" go straight to logoutCommon. QQ, WeChat, or
	 * Sina with a token and status "0" first revoke the platform authorization. Everything else,
	 * and any exception while reading or comparing the values, falls to logOutExit, which treats
	 * the user as not logged in.
	 */
	public void logout() {
		Log.i("info", "11111111111");
		try {
			int loginType = (int) SharedPreferencesUtil.getData("loginType", 0);
			String token = (String) SharedPreferencesUtil.getData("token", "");
		    status = (String)SharedPreferencesUtil.getData("status", "");
		    
		    Log.i("info", "status======" + status);
		    Log.i("info", "loginType======" + loginType);
		    Log.i("info", "token==" + (TextUtils.isEmpty(token) ? "" : "***"));
			if (loginType == 0|| (loginType == KakaConstants.First_KIND_LOGIN && token != null && status.equals("0"))){
				Log.i("info", "222222222222");
				logoutCommon(token);
				
			} else if (status.equals("1")){ 
				Log.i("info", "222222222222");
				logoutCommon(token);
				
				//第三方登录
			} else  if (loginType == KakaConstants.QQ_LOGIN  || loginType == KakaConstants.WECHAT_LOGIN || (loginType == KakaConstants.SINA_LOGIN && token != null && status.equals("0"))) {
				Log.i("info", "3333333333");
				
				if(loginType == KakaConstants.QQ_LOGIN){
					logoutType = SHARE_MEDIA.QQ;
				}else if(loginType == KakaConstants.WECHAT_LOGIN){
					logoutType = SHARE_MEDIA.WEIXIN;
				}else if(loginType == KakaConstants.SINA_LOGIN){
					logoutType = SHARE_MEDIA.SINA;
				}
				
				// logoutCommon is called right after deleteOauth returns, not from its onComplete
				// callback, so the local logout does not depend on the revocation result.
				mController.deleteOauth(this, logoutType,
						new SocializeListeners.SocializeClientListener() {

							@Override
							public void onStart() {

							}

							@Override
							public void onComplete(int status,
									SocializeEntity entity) {
								Log.i("info", "status=" + status);
								Log.i("info", "entity=" + entity);
							}
						});
				logoutCommon(token);
			}else {
				logOutExit();
			}
		} catch (Exception e) {
			Log.i("info", "44444444444");
			logOutExit();
		} 
	}

	/**
	 * Used when no recognised session exists: it asks the user to log in and returns to
	 * MineActivity.
	 */
	private void logOutExit() {
		toastCommom.ToastShow(this, Toast.LENGTH_SHORT, "请先登录");
		Intent intent = new Intent(this,MineActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Queues a POST of the token to the logout endpoint. Without waiting for the reply, it then
	 * calls SharedPreferencesUtil.reset(), opens MineActivity and finishes. When the reply
	 * arrives, its status is saved into the preferences after that reset has already run. The
	 * error listener does nothing, so a failed request still leaves the user logged out locally.
	 */
	private void logoutCommon(String token) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("token", token);
		VseaStringRequest mStringRequest = new VseaStringRequest(KakaApi.LOGOUT,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String jsonString) {
						DialogHelper.parseResponse(toastCommom, jsonString);
						try{
							JSONObject jsonObject = new JSONObject(jsonString);
							status = jsonObject.getString("status");
							SharedPreferencesUtil.saveData("status", status);
							
						}catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});
		mStringRequest.setPostParams(hashMap);
		SingleVolley.getInstance(BaseApplication.getInstance())
				.addToRequestQueue(mStringRequest);
		SharedPreferencesUtil.reset();
		Log.i("info", "555555555555");

		IntentBuilder.jumpToMineActivity(SettingActivity.this);
		Log.i("info", "66++666");
		finish();
	}

	/**
	 * Configures the agent before each check: Wi-Fi only, full packages rather than deltas, and no
	 * automatic popup, so the listener decides what is shown. Status codes other than 0 to 3
	 * produce no feedback.
	 */
	private void checkUpdate() {
		UmengUpdateAgent.setUpdateOnlyWifi(true);
		UmengUpdateAgent.setDeltaUpdate(false);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				if (!isDestory) {
					switch (updateStatus) {
					case 0:// has update
						UmengUpdateAgent.showUpdateDialog(SettingActivity.this,
								updateInfo);
						break;
					case 1:// has no update
						toastCommom.ToastShow(SettingActivity.this, Toast.LENGTH_SHORT,
								"没有更新");
						break;
					case 2:// none wifi
						toastCommom
								.ToastShow(SettingActivity.this, Toast.LENGTH_SHORT,
										"没有wifi连接， 只在wifi下更新没有更新");
						break;
					case 3:// time out
						toastCommom.ToastShow(SettingActivity.this, Toast.LENGTH_SHORT,
								"超时");
						break;
					}
				}
			}
		});
		UmengUpdateAgent.update(SettingActivity.this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestory = true;
		// Detaching the listener drops the agent's reference to the anonymous listener that points
		// back at this activity.
		UmengUpdateAgent.setUpdateListener(null);
	}
}
