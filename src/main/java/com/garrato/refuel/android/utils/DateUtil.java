/*
 * Formats the current time as a fixed-width timestamp string.
 */
package com.garrato.refuel.android.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	/**
	 * The current date and time down to the second, e.g. "20240131_154207", as text fit for a file
	 * name.
	 */
	public static String getHourMin() {
		// Locale.US keeps the digits ASCII whatever the device language is.
		return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
	}
}
