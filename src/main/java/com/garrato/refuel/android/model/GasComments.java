/*
 * GasComments holds one comment from a reply shaped as data.page.totalPage plus data.list; parse
 * turns that list into entries and saves totalPage in a static field that every call overwrites.
 */
package com.garrato.refuel.android.model;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GasComments implements Serializable {
	public String title;
	public String modifyTime;
	public float score = 0; 
 	public String content;
 	public static  int totalPage;
	private static final long serialVersionUID = 1L;

	public static ArrayList<GasComments> parse(String data) {
		Log.d("refuel", "response === "+data);
		ArrayList<GasComments> comments = new ArrayList<GasComments>();
		try {
			JSONObject jsonobject = new JSONObject(data);
			JSONObject json = jsonobject.getJSONObject("data");
			// Without data.page.totalPage this throws before the list is read, so parse returns an
			// empty list and totalPage keeps its previous value.
			totalPage=json.getJSONObject("page").getInt("totalPage"); //总页数
			JSONArray items = json.getJSONArray("list");
			for (int i = 0; i < items.length(); i++) {
				JSONObject object = (JSONObject) items.get(i);
				GasComments c = new GasComments();

				try {
					// title is filled from the "memberPhone" key, not from a title key.
					c.title = object.getString("memberPhone");
				} catch (Exception e) {
				}
				try {
					c.modifyTime = object.getString("modifyTime");
				} catch (Exception e) {

				}
				try {
					c.content = object.getString("content");
				} catch (Exception e) {

				}
				try {
					c.score = (float) object.getDouble("score");
				} catch (Exception e) {
				}
				comments.add(c);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return comments;
	}
}
