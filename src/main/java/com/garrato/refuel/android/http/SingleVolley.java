/*
 * Lazily built singleton holding one Volley RequestQueue: getInstance makes the holder once, and
 * getRequestQueue makes the queue when it is first needed. Both are synchronized, so threads
 * racing on first use still share one instance.
 */
package com.garrato.refuel.android.http;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The one Volley RequestQueue of the application. It is built from the application context on first
 * use, so a screen passing itself does not keep that screen alive. Requests are tagged by their
 * screens and cancelled with getRequestQueue().cancelAll(TAG).
 */
public class SingleVolley {

	private static SingleVolley mInstance;

	/**
	 * Only the first caller's context is kept; later calls to getInstance ignore theirs.
	 */
	private final Context mContext;

	private RequestQueue mRequestQueue;

	private SingleVolley(Context context) {
		Context app = context.getApplicationContext();
		// When no application context is available, the given context is kept as it is.
		mContext = app != null ? app : context;
	}

	public static synchronized SingleVolley getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new SingleVolley(context);
		}
		return mInstance;
	}

	public synchronized RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			// Volley 1.0.19 uses HurlStack (HttpURLConnection) on SDK 9 and above.
			mRequestQueue = Volley.newRequestQueue(mContext);
		}
		return mRequestQueue;
	}

	public <T> void addToRequestQueue(Request<T> request) {
		getRequestQueue().add(request);
	}
}
