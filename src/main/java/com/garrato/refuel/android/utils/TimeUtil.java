/*
 * Measures elapsed wall-clock time: the constructor records the start, and getTimeMill returns the
 * milliseconds since then as a string.
 */
package com.garrato.refuel.android.utils;

public class TimeUtil {
	long startTime;

	public TimeUtil() {
		super();
		startTime = System.currentTimeMillis();

	}

	public void showUseTime(String s) {
	}

	public String getTimeMill() {

		return String.valueOf(System.currentTimeMillis() - startTime);
	}
}
