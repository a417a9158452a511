/*
 * Converts a reply whose data is an array of search hits into a list of SearchResult, one per
 * array element and in the same order. Every field is read on its own, so a hit that lacks a key
 * keeps null or 0 for that field and is still added to the list.
 */
package com.garrato.refuel.android.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResult implements Serializable{
	
	public String id;
	/**
	 * Stays 0 when a hit has no type.
	 */
	public int type;
	public String name;
	public String location;
	public String lat;
	public String lng;
	public String distance;
	
	public static ArrayList<SearchResult> parse(String response){
		ArrayList<SearchResult> mList = new ArrayList<SearchResult>();
		try {
			JSONObject json = new JSONObject(response);
			JSONArray array = json.getJSONArray("data");
			for(int i =0;i<array.length();i++){
				JSONObject object = (JSONObject) array.get(i);
				SearchResult result = new SearchResult();
				try{
					result.id = object.getString("id");
				}catch(Exception ex){
					
				}
				try{
					result.name = object.getString("name");
				}catch(Exception ex){
					
				}
				try{
					result.location = object.getString("location");
				}catch(Exception ex){
					
				}
				try{
					result.lat = object.getString("lat");
				}catch(Exception ex){
					
				}
				try{
					result.lng = object.getString("lng");
				}catch(Exception ex){
					
				}
				try{
					result.distance = object.getString("distance");
				}catch(Exception ex){
					
				}
				try{
					result.type = object.getInt("type");
				}catch(Exception ex){
					
				}
				mList.add(result);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If the reply or its data array cannot be read, the list comes back empty.
		return mList;
	}
}
