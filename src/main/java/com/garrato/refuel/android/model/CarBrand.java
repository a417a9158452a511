/*
 * parse reads a reply whose "data" object holds "totalCount" and an "items" array of brand
 * objects, filling id, name and logoUrl per item with each key optional.
 */
package com.garrato.refuel.android.model;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarBrand implements Serializable{
	public String name="";
	public String id;
	public String logoUrl="";
	
	public static int total;
	
    public static ArrayList<CarBrand>  parse(String data){
    	Log.d("refuel", " brabnd json == "+data);
		ArrayList<CarBrand> list=new ArrayList<CarBrand>();
		try {
			JSONObject jsonobject=new JSONObject(data);
			JSONObject json=jsonobject.getJSONObject("data");
			// total is static and shared: every parse overwrites it, and a reply without
			// "totalCount" aborts before the items, returning an empty list and leaving total from
			// the previous call.
			total=json.getInt("totalCount");
			JSONArray items=json.getJSONArray("items");
			for(int i=0;i<items.length();i++){
				JSONObject object=(JSONObject) items.get(i);
				CarBrand item=new CarBrand();
				try{
					item.id=object.getString("id");
				}catch(Exception e){
					
				}
				try{
					item.name=object.getString("name");
				}catch(Exception e){
					
				}
				try{
					item.logoUrl=object.getString("logoUrl");
				}catch(Exception e){
				}
				
				list.add(item);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
