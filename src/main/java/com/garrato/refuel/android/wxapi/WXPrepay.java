/*
 * Turns a JSON reply whose data object holds WeChat prepay values into public string fields, which
 * PayWXUtils copies into a pay request.
 */
package com.garrato.refuel.android.wxapi;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPrepay {
	public String 	appid;
	public String 	noncestr;
	public String 	packageType;
	public String 	partnerid;
	public String 	prepayid;
	public String 	sign;
	public String 	timestamp;
	
	
	/**
	 * On any JSON error, such as a missing data object or key, the stack trace is printed and the
	 * partly filled result is returned, with every field from the failing key onward left null.
	 */
	public static WXPrepay parse(String str) {
		WXPrepay result = new WXPrepay();
		
		 JSONObject js;
		try {
			js = new JSONObject(str);
			JSONObject jso=js.getJSONObject("data");
			result.appid=jso.getString("appid");
			result.partnerid=jso.getString("partnerid");
			result.prepayid=jso.getString("prepayid");
			result.noncestr=jso.getString("noncestr");
			result.timestamp=jso.getString("timestamp");
			result.packageType=jso.getString("packageType");
			result.sign=jso.getString("sign");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		return result;
	}
}
