/*
 * Starts a WeChat in-app payment for one order. payOrder stores the order id and calls
 * getPrepareOrder, which posts that id with the saved token to the order-pay endpoint through a
 * shared Volley queue. The reply's message is shown and the reply is parsed into a WXPrepay. When
 * the reply has a prepay id, its fields are copied into a PayReq and sent through the IWXAPI made
 * in the constructor. The id field is the only state carried between calls, so a direct call to
 * getPrepareOrder reuses the last id, or null before any payOrder.
 */
package com.garrato.refuel.android.wxapi;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calnerix.android.R;
import com.garrato.refuel.android.BaseApplication;
import com.garrato.refuel.android.http.KakaApi;
import com.garrato.refuel.android.http.SingleVolley;
import com.garrato.refuel.android.http.VseaStringRequest;
import com.garrato.refuel.android.utils.DialogHelper;
import com.garrato.refuel.android.utils.SharedPreferencesUtil;
import com.garrato.refuel.android.utils.ToastComon;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

public class PayWXUtils {
	private Activity mactivity;
	public IWXAPI api;
	private static final String 	TAG = "MicroMsg.SDKSample.PayActivity"; 
	private ToastComon toastCommom; 
	private String 	id; 
	public PayWXUtils(Activity context){
		mactivity=context;
		api = WXAPIFactory.createWXAPI(mactivity,"WX_APP_ID_PLACEHOLDER" );
		toastCommom=ToastComon.createToastConfig();
	}
	public void payOrder(String des,String tradeno,String totalfee,String id ){
		// des, tradeno and totalfee are only logged here; the posted request carries none of them.
		Log.i(mactivity.getString(R.string.app_name), des+","+","+tradeno+","+totalfee);
		// Set before the request because getPrepareOrder reads this field, not a parameter.
		this.id=id;
		getPrepareOrder();
	}
	private enum  LocalRetCode
	{
		ERR_OK,ERR_HTTP,ERR_JSON,ERR_OTHER
	}
	/**
	 * Copies each prepay field into the request unchanged; only extData is filled locally.
	 */
	private void sendPayReq(WXPrepay result) {
		PayReq req = new PayReq();
		req.appId			= result.appid;
		req.partnerId		= result.partnerid;
		req.prepayId		= result.prepayid;
		req.nonceStr		= result.noncestr;
		req.timeStamp		= result.timestamp;
		req.packageValue	= result.packageType;
		req.sign			= result.sign;
		req.extData			= "app data";
		Log.d("d", "调起支付的package串："+req.packageValue);
		api.sendReq(req);
	}
	/**
	 * Posts the id from the last payOrder call with the saved token, then turns the reply into a
	 * WeChat pay request; a reply without prepay data shows its message only.
	 */
	public void getPrepareOrder() {
		toastCommom.ToastShow(mactivity, Toast.LENGTH_SHORT, "获取订单中...");
		HashMap<String,String> hashMap=new HashMap<String,String>();		
		hashMap.put("orderid", id);
		hashMap.put("tradePlatform","0");
		hashMap.put("userPlatform","1");
		// Falls back to an empty string when no token has been saved.
		hashMap.put("token", (String)SharedPreferencesUtil.getData("token", ""));
		VseaStringRequest request=new VseaStringRequest(KakaApi.ORDER_PAY,new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {			
					// The reply's message is shown before parsing, so the user sees it even when
					// no payment follows.
					DialogHelper.parseResponse( toastCommom, response);
					WXPrepay result =WXPrepay.parse(response);
					// An error reply carries no prepay data, so no pay request is sent.
					if (result.prepayid != null) {
						sendPayReq(result);
					}
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network failure only shows a toast; nothing is retried.
				toastCommom.ToastShow(mactivity, Toast.LENGTH_SHORT, "请求失败");
			}
		});
		request.setPostParams(hashMap);
		// Volley delivers both callbacks on the main thread, so they can show toasts directly.
		SingleVolley.getInstance(BaseApplication.getInstance()).addToRequestQueue(request);
	}

}
