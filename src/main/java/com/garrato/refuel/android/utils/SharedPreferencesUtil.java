/*
 * Type-dispatched wrapper over one private SharedPreferences file: getData picks the getter from
 * the default's runtime type, and saveData picks the putter from the value's type. Reading a key
 * with a default of a different type from the one it was saved as throws ClassCastException from
 * SharedPreferences.
 */
package com.garrato.refuel.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.garrato.refuel.android.BaseApplication;

/**
 * The app's one preferences file, reached through the application, so no Context is needed.
 * Values are stored and read by their type: String, Integer, Boolean, Float or Long.
 */
public class SharedPreferencesUtil {

	private static final String FILE_NAME = "refuel_config";

	private static SharedPreferences getPreferences() {
		return BaseApplication.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Answers the value stored under key, read as the type of defValue, or defValue when nothing
	 * is stored. A default of any other type is answered as it is.
	 */
	public static Object getData(String key, Object defValue) {
		SharedPreferences sp = getPreferences();
		if (defValue instanceof String) {
			return sp.getString(key, (String) defValue);
		} else if (defValue instanceof Integer) {
			return sp.getInt(key, (Integer) defValue);
		} else if (defValue instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defValue);
		} else if (defValue instanceof Float) {
			return sp.getFloat(key, (Float) defValue);
		} else if (defValue instanceof Long) {
			return sp.getLong(key, (Long) defValue);
		}
		// Any other default, null included, is returned unchanged without reading the file.
		return defValue;
	}

	/**
	 * Stores value under key by its type. A null value removes the key; a value of any other type
	 * is stored as its text.
	 */
	public static void saveData(String key, Object value) {
		SharedPreferences.Editor editor = getPreferences().edit();
		if (value == null) {
			editor.remove(key);
		} else if (value instanceof String) {
			editor.putString(key, (String) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else {
			// A value stored as text reads back only with a String default, and it comes back as a
			// String rather than as its own type.
			editor.putString(key, value.toString());
		}
		// commit writes to disk before it returns, so the value is saved by the time this call
		// ends.
		editor.commit();
	}

	/**
	 * Clears every stored value (logout).
	 */
	public static void reset() {
		getPreferences().edit().clear().commit();
	}
}
