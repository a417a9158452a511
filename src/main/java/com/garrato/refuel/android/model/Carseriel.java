/*
 * parse maps the strings in data.items to Carseriel entries and stores data.totalCount in the
 * static totalCount shared by all callers.
 */
package com.garrato.refuel.android.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Carseriel implements Serializable{
	public String name;
	public static int totalCount;
	
	 public static ArrayList<Carseriel>  parse(String data){
			ArrayList<Carseriel> list=new ArrayList<Carseriel>();
			try {
				JSONObject jsonobject=new JSONObject(data);
				JSONObject json=jsonobject.getJSONObject("data");
				totalCount=json.getInt("totalCount");
				JSONArray items=json.getJSONArray("items");
				for(int i=0;i<items.length();i++){
					Carseriel item=new Carseriel();
					// Unlike CarType.parse, this cast is unguarded: a non-string element throws
					// ClassCastException, which escapes the JSONException handler and parse.
					item.name=(String) items.get(i);
					list.add(item);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return list;
		}
}
