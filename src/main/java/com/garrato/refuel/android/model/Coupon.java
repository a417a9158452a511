/*
 * Coupon holds one entry of the reply's "data" array, and parse builds the list, reading each key
 * in its own try block. String fields start as "", so a missing key yields an empty string rather
 * than null and callers can test with isEmpty; type stays 0 when absent. Prices and times are kept
 * as text.
 */
package com.garrato.refuel.android.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Coupon implements Serializable {
	public String id = "";
	public int type;
	public String quanName;
	public String price = "";
	public String priceMin = "";
	public String priceMax = "";
	public String beginTime = "";
	public String endTime = "";
	public String name = "";
	public String channel = "";

	public static ArrayList<Coupon>  parse(String data) {
        ArrayList<Coupon> coupons =new  ArrayList<Coupon>();
		try {
			JSONObject jsonobject = new JSONObject(data);
			JSONArray items = jsonobject.getJSONArray("data");

			for (int i = 0; i < items.length(); i++) {
                Coupon coupon=new Coupon();
				JSONObject object = (JSONObject) items.get(i);
				try {
					coupon.id = object.getString("id");
				} catch (Exception e) {

				}
				try {
					coupon.priceMin = object.getString("priceMin");
				} catch (Exception e) {

				}
				try {
					coupon.beginTime = object.getString("beginTime");
				} catch (Exception e) {

				}
				try {
					coupon.type = object.getInt("type");
				} catch (Exception e) {

				}
				try {
					coupon.endTime = object.getString("endTime");
				} catch (Exception e) {

				}
				try {
					// getString turns a numeric value into text, so a price of 10 is stored as
					// "10" and 9.5 as "9.5".
					coupon.price = object.getString("price");
				} catch (Exception e) {

				}

				try {
					coupon.name = object.getString("name");
				} catch (Exception e) {

				}

				try {
					coupon.channel = object.getString("channel");
				} catch (Exception e) {

				}
                coupons.add(coupon);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return coupons;
	}
}
