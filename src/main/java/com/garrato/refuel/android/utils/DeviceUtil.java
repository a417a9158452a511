/*
 * Static helpers that read network state and display metrics through the application instance, so
 * callers need no Context except for dip2px.
 */
package com.garrato.refuel.android.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import com.garrato.refuel.android.BaseApplication;

public class DeviceUtil {

	/**
	 * Whether the active network of the device is connected.
	 */
	public static boolean hasInternet() {
		return CheckNetWork.isNetwork(BaseApplication.getInstance());
	}

	/**
	 * Screen width in pixels.
	 */
	public static int getScreenWidth() {
		return getDisplayMetrics().widthPixels;
	}

	/**
	 * Screen height in pixels.
	 */
	public static int getScreenHeight() {
		return getDisplayMetrics().heightPixels;
	}

	/**
	 * dp to pixels, rounded.
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive values to the nearest whole number: 10 dp at
		// density 1.5 is 15, plus 0.5 is 15.5, cast to 15; 3 dp at 2.625 is 7.875, which becomes
		// 8.
		return (int) (dpValue * scale + 0.5f);
	}

	private static DisplayMetrics getDisplayMetrics() {
		return BaseApplication.getInstance().getResources().getDisplayMetrics();
	}
}
