/*
 * Car holds one vehicle, and parse turns a reply whose "data" key is a JSON array into a list of
 * cars. Each key is read in its own try block, so a missing or mistyped key leaves only that field
 * at its default: "" for brand, series, type and logo, null for id, memberId and plateNum, 0 for
 * markDefault. A reply that isn't JSON or has no "data" array returns an empty list.
 */
package com.garrato.refuel.android.model;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Car implements Serializable {
	public String brand="";
	public String carSeries="";

	public String id;
	public String carType="";

	public String logoUrl="";

	public String memberId;

	public String plateNum;
	public int markDefault;
    
	
	public static ArrayList<Car>  parse(String data){
    	Log.d("refuel", "car brand === "+data);
		ArrayList<Car> cars=new ArrayList<Car>();
		try {
			JSONObject jsonobject=new JSONObject(data);
			JSONArray items=jsonobject.getJSONArray("data");
			for(int i=0;i<items.length();i++){
				Car item=new Car();
				// A non-object element makes this cast throw ClassCastException, which the
				// JSONException handler below does not catch.
				JSONObject object=(JSONObject) items.get(i);
				try{
					item.brand=object.getString("brand");
				}catch(Exception e){
					
				}
				try{
					item.id=object.getString("id");
				}catch(Exception e){
					
				}
				try{
					item.memberId=object.getString("memberId");
				}catch(Exception e){
					
				}
				try{
					item.plateNum=object.getString("plateNum");
				}catch(Exception e){
					
				}
				try{
					item.markDefault=object.getInt("markDefault");
				}catch(Exception e){
					
				}
				try{
					item.carSeries=object.getString("carSeries");
				}catch(Exception e){
					e.printStackTrace();
				}
				try{
					item.carType=object.getString("carType");
				}catch(Exception e){
					
				}
				try{
					item.logoUrl=object.getString("logoUrl");
				}catch(Exception e){
					e.printStackTrace();
				}
				cars.add(item);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cars;
	}
}
