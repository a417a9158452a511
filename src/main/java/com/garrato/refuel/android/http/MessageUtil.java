/*
 * Shows the "message" field of a JSON server reply as a short toast through
 * BaseApplication.getInstance(); an empty message shows nothing.
 */
package com.garrato.refuel.android.http;

import android.text.TextUtils;
import android.widget.Toast;

import com.garrato.refuel.android.BaseApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageUtil {

	public static void showError(String data) {
		JSONObject object;
		try {
			object = new JSONObject(data);
			// getString throws on a missing key, so that case lands in the catch.
			String error = object.getString("message");
			if (!TextUtils.isEmpty(error)) 
				Toast.makeText(BaseApplication.getInstance(), error, Toast.LENGTH_SHORT).show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
