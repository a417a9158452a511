/*
 * parse turns a reply's data.items array of plain strings into CarType entries, storing
 * data.totalCount in the static totalCount, which each call overwrites.
 */
package com.garrato.refuel.android.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarType implements Serializable{
	public String name;
	private static final long serialVersionUID = 1L;
    public static int totalCount;
    public static ArrayList<CarType>  parse(String data){
		ArrayList<CarType> list=new ArrayList<CarType>();
		try {
			JSONObject jsonobject=new JSONObject(data);
			JSONObject json=jsonobject.getJSONObject("data");
			totalCount=json.getInt("totalCount");
			JSONArray items=json.getJSONArray("items");
			for(int i=0;i<items.length();i++){
				CarType item=new CarType();
				try{
					// A non-string element, such as a number, fails the cast inside this try, so
					// an entry with a null name is still added.
					item.name=(String) items.get(i);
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
