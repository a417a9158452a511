/*
 * Collection holds one entry of the reply's "data" array: the supplier it refers to, the member,
 * its creation time, score, location, image URL and distance. parse fills each field in its own
 * try block, so a missing key leaves that field null, or 0 for score, without dropping the entry;
 * a reply that isn't JSON or lacks the array gives an empty list.
 */
package com.garrato.refuel.android.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Collection implements Serializable {

	public String createTime;
	public String id;
	public String memberId;
	public String memberName;

	public float score; // 分值
	public String supplierId;
	public String supplierName;
    public String location;
    public String imgurl;
    public String distance;
	private static final long serialVersionUID = 1L;

	public static ArrayList<Collection> parse(String data) {
		ArrayList<Collection> collect = new ArrayList<Collection>();
		try {
			JSONObject jsonobject = new JSONObject(data);
			JSONArray items = jsonobject.getJSONArray("data");
			for (int i = 0; i < items.length(); i++) {
				// Elements must be objects; otherwise the cast throws ClassCastException past the
				// JSONException handler.
				JSONObject object = (JSONObject) items.get(i);
				Collection c = new Collection();
				try {
					c.id = object.getString("id");
				} catch (Exception e) {
				}
				try {
					c.supplierName=object.getString("supplierName");
				} catch (Exception e) {
				}
				try {
					c.supplierId=object.getString("supplierId");
				} catch (Exception e) {
				}
				try {
					c.createTime=object.getString("createTime");
				} catch (Exception e) {
				}
				try {
					c.memberId=object.getString("memberId");
				} catch (Exception e) {
				}
				try {
					// getDouble also accepts numeric strings; the result is narrowed to float, so
					// "4.5" becomes 4.5f.
					c.score=(float) object.getDouble("score");
				} catch (Exception e) {
				}
				try {
					c.memberName=object.getString("memberName");
				} catch (Exception e) {
				}
				try {
					c.location=object.getString("location");
				} catch (Exception e) {
				}
				try {
					c.imgurl=object.getString("imgurl");
				} catch (Exception e) {
				}
				try {
					c.distance=object.getString("distance");
				} catch (Exception e) {
				}
				collect.add(c);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return collect;
	}
}
