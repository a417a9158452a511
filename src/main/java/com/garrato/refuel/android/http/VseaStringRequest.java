/*
 * A Volley StringRequest fixed to POST that sends a caller-set parameter map as its form body.
 */
package com.garrato.refuel.android.http;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/*
 * POST字符串请求
 */
public class VseaStringRequest extends StringRequest {

	Map<String, String> mParamsMap = new HashMap<String, String>();
	/**
	 * Nothing in this class adds entries, so no extra headers go out unless package code fills
	 * this map.
	 */
	Map<String, String> mHeadersMap = new HashMap<String, String>();
	public VseaStringRequest( String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(Method.POST, url, listener, errorListener);
	}

	public void setPostParams(Map<String, String> params) {		
		// Keeps the caller's map itself, so entries added to it before Volley calls getParams are
		// still sent.
		mParamsMap = params;	
	}
	
	@Override
    protected Map<String, String> getParams() throws AuthFailureError {
		return mParamsMap;
    }
	
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return mHeadersMap;
	}
	
}
