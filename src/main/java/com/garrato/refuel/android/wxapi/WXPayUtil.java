/*
 * Creates and keeps an IWXAPI instance for the fixed app id when registerApp is called; the handle
 * stays private.
 */
package com.garrato.refuel.android.wxapi;

import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayUtil {
	private IWXAPI api;
	
	public void registerApp(Context context) {
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(context,
				"WX_APP_ID_PLACEHOLDER", false);
	}
}
