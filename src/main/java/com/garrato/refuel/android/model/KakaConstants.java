/*
 * Shared app-wide constants: integer codes that mark how a user logged in, action strings for
 * broadcasts about login, logout, car count changes, payment success, comments, and profile or
 * invoice edits, and a few plain string keys.
 */
package com.garrato.refuel.android.model;

public class KakaConstants {
	/**
	 * A compile-time constant, so any branch on it is fixed when the code is compiled.
	 */
	public static final boolean DEBUG = true;
	/** 第一次登陆项目 */
	public final static int First_KIND_LOGIN =  1;
	/** QQ登陆标记 */
	public final static int QQ_LOGIN = 2;
	/** 微信登陆标记 */
	public final static int WECHAT_LOGIN = 3;
	/** 新浪登陆标记 */
	public final static int SINA_LOGIN = 4;
	/**登陆 */
	public static final String INTENT_ACTION_LOGIN = "com.garrato.app.LOGIN";
	/**退出登陆 */
	public static final String INTENT_ACTION_LOGOUT = "com.garrato.app.LOGOUT";
	/**登陆后刷新车辆数的广播 */
	public static final String INTENT_ACTION_CAR_CHANGE = "com.garrato.app.CAR_CHANGE";
	/**支付中心支付成功的广播 */
	public static final String INTENT_ACTION_PAY_SUCCESS = "com.garrato.app.PAY_SUCCESS";
	/**加油站详情好评成功的广播 */
	public static final String INTENT_ACTION_COMMENT = "com.garrato.app.COMMENT";

	/**第三方登录成功（QQ 微信 新浪） */
	public static final String INTENT_THIRD_LOGIN = "com.garrato.app.THIRDLOGIN";
	/**第修改用户信息 */
	public static final String INTENT_ACTION_MODIFY_USERINFO = "com.garrato.app.MODIFY_USERINFO";
	/**第修改发票信息 */
	public static final String INTENT_ACTION_MODIFY_INVOICE = "com.garrato.app.MODIFY_INVOICE";
	/**
	 * Plain string keys. Unlike the broadcast actions above, they do not start with
	 * com.garrato.app.
	 */
	public static final String VEHICLE_COUNT = "VEHICLE_COUNT";
	public static final String MY_WALLET = "MY_WALLET";
	public static final String REFUEL_ORDER_CODE = "refuel_order_code";
	/** 推送id */
	public static final String JPUSH_USER_ID = "jpush_user_id";

	/**布局广播跳转到支付中心 */
	public static final String INTENT_ACTION_PAY = "intent_action_pay";

}
