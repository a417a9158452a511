/*
 * FixedDiscount holds one entry of the reply's "data" array, and parse reads each key in its own
 * try block, keeping the entry when a key is missing. Numeric fields then stay 0, so a missing
 * price cannot be told apart from a price of zero; id, name and createtime stay null.
 */
package com.garrato.refuel.android.model;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FixedDiscount implements Serializable{
	
	public String id;
	public int type;
	public String name;
	public double priceMin;
	public double priceMax;
	public int state;
	public double price;
	public String createtime;
	
	public static ArrayList<FixedDiscount>  parse(String data){
		Log.d("refuel", "FixedDiscount response ==== "+data);
		ArrayList<FixedDiscount> discounts =new  ArrayList<FixedDiscount>();
		try {
			JSONObject jsonobject = new JSONObject(data);
			JSONArray items = jsonobject.getJSONArray("data");

			for (int i = 0; i < items.length(); i++) {
				FixedDiscount discount=new FixedDiscount();
				JSONObject object = (JSONObject) items.get(i);
				try {
					discount.id = object.getString("id");
				} catch (Exception e) {

				}
				
				try {
					discount.type = object.getInt("type");
				} catch (Exception e) {

				}
				
				try {
					discount.name = object.getString("name");
				} catch (Exception e) {

				}
				try {
					// The JSON keys here are lowercase ("pricemin", "pricemax", "createtime"),
					// unlike the field names; a key that doesn't match the reply leaves the field
					// at 0 with no error.
					discount.priceMin = object.getDouble("pricemin");
				} catch (Exception e) {

				}
				try {
					discount.priceMax = object.getDouble("pricemax");
				} catch (Exception e) {

				}
				try {
					discount.state = object.getInt("state");
				} catch (Exception e) {

				}
				try {
					discount.price = object.getDouble("price");
				} catch (Exception e) {

				}
				try {
					discount.createtime = object.getString("createtime");
				} catch (Exception e) {

				}
				discounts.add(discount);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return discounts;
	}
}
