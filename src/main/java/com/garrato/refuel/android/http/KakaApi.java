/*
 * Holds the server address and the full URL of every endpoint the app calls, each built by string
 * concatenation when the class is first initialized. SERVER reads the kaka.host property once, and
 * HOST, the image hosts and all endpoints derive from it, so setting the property after this class
 * loads changes none of them. Endpoints ending in "=" expect the caller to append a value.
 */
package com.garrato.refuel.android.http;

public class KakaApi {
	/** The server's address: the system property kaka.host, else the address the app was built for. */
	public static final String SERVER = System.getProperty("kaka.host", "https://203.0.113.10");
	/**
	 * All API endpoints share this web-app path under SERVER; only the image hosts below skip it.
	 */
	public static final String HOST = SERVER + "/kaka-webapp";
	public static final String BINDING_TELNUM = HOST+"/member/bindMobile";//绑定电话号码
	public static final String LOGIN = HOST+"/mobilecode/login";
	public static final String THIRD_LOGIN = HOST+"/thirdParty/login";
	public static final String REGISTER = HOST+"/member/register";
	/**
	 * Equal to SERVER, without the web-app path that HOST adds; CAR_IMAGE_HOST adds its own
	 * /kakaimg segment instead.
	 */
	public static final String IMAGE_HOST = SERVER;
	public static final String CAR_IMAGE_HOST = SERVER + "/kakaimg";
	/**
	 * Fields without final, like this one, can be reassigned by any class; until then each holds
	 * the URL computed from HOST at class load.
	 */
	public static String ADD_COLLECION = HOST+"/person-collection/addCollection";
	public static String REMOVE_COLLECION = HOST+"/person-collection/deleteCollectio";
	public static String FIND_COLLECTION = HOST+"/person-collection/findMemberCollection";
	public static String FETCH_CODE = HOST+"/register/authcode/send";
	public static String FETCH_PAY_CODE =HOST+ "/paypassword/authcode/code";
	public static String RESET_PASSWORD = HOST+"/member/resetPassword";
	public static final String UPDATE_IMAGE_HEAD = HOST+"/member/updateHeadimg";//修改头像
	public static String PLATFORM_ACTIVITY = HOST+"/coupons/platformActivity";
	/**
	 * Already ends in the page query, so callers append only the number and, if wanted, PAGE_SIZE:
	 * page 3 gives HOST + "/supplier/supplierList?pageNo=3&pageSize=10".
	 */
	public static final String STORE_LIST = HOST+"/supplier/supplierList"+"?pageNo=";
	public static String SEARCH_STATION = HOST+"/supplier/search";
	public static String RECHARGE_ORDER = HOST+"/mem/order/createRechargeOrder";
	public static String ENABLE_COUPONS = HOST+"/coupons/couponsEnableLi";
	public static String ALL_COUPONS = HOST+"/coupons/couponsli";
	public static String CHOOSE_GUN = HOST+"/sup/order/chooseGun";
	public static String CHOOSE_GUN_LIST = HOST+"/sup/order/chooseGunList";
	public static String STORE_IAMGES = HOST+"/supplier/supplierImage";
	public static String STORE_FIXEDDISCOUNT = HOST+"/coupons/fixedDiscount";
	public static String ADD_ORDER = HOST+"/mem/order/add";
	public static String ORDER_PAY = HOST+"/mem/order/ordersPay";
	public static final String SHARE_RESULT = HOST+"/member/share";//分享回调
	public static String ORDER_HISTORY = HOST+"/mem/order/getOrders";
	public static String DELETE_COLLECT = HOST+"/person-collection/deleteCollection";
	/**
	 * Pieces for building a paged query, for instance ORDER_HISTORY + PAGE_NO + 2 + PAGE_SIZE
	 * gives ".../mem/order/getOrders?pageNo=2&pageSize=10"; PAGE_SIZE starts with "&", so it must
	 * follow PAGE_NO.
	 */
	public static final String PAGE_NO="?pageNo=";
	public static final String PAGE_SIZE = "&pageSize=10";
	public static String STORE_DETAIL = HOST+"/supplier/getDetail";
	public static String LOGOUT = HOST+"/logout";
	public static String UPDATE_MEMBERINFO = HOST+"/member/updateMember";
	public static String FIND_MEMBERINFO = HOST+"/member/findUserInfo";
	public static String GET_COMMENTS = HOST+"/comment/getComments"; //获取用户评论
	public static String ADD_COMMENTS = HOST+"/comment/add"; //发表评论
	public static String GET_ODER_DETAIL = HOST+"/mem/order/getDetail";
	public static String GET_CARS_LIST = HOST+"/memberCar/findCarList";
	public static String ADD_CARS = HOST+"/memberCar/addCar";
	public static String FEEDBACK = HOST+"/member/feedback";
	public static String CARBRAND  = HOST+"/cartype/carbrand";
	public static String CARSERIES  = HOST+"/cartype/carseries";
	public static String CARTYPE  = HOST+"/cartype/cartype";
	public static String DELETE_CAR  = HOST+"/memberCar/deleteCar";
	public static String UPDATE_CAR  = HOST+"/memberCar/updateCar";//更新车辆信息
	/**
	 * The share id is appended directly after "?id=".
	 */
	public static String SHARE_URL  = HOST+"/admin/miweb/index.html?id=";//分享预览地址
	public static String DELETE_RECHARGE  = HOST+"/mem/order/delete";//删除充值订单
	public static String ABOUT  = HOST+"/view/kaka/oil/share.html";//关于卡卡app
	public static String DELETE_ORDER  = HOST+"/mem/order/close";//删除订单
	public static String GETBILI  = HOST+"/constants/getBiLi";
	public static String UPDATE_PAY_PASSWORD = HOST+"/memberpassword/member/updatePassword";
	public static String GET_PASSWORD_STATUS  = HOST+"/memberpassword/member/getSettingPasswordStatus";
	
}
