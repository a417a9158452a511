/*
 * Parses a {data:[...]} response into promotion entries with recharge and gift bounds, keeping
 * every value as the string the server sent.
 */
package com.garrato.refuel.android.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Promotions implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String rechargeMin;
	public String name;
	public String rechargeMax;
	public String giveMax;
	public String giveMin;
	/**
	 * Each of the six fields is read in its own try, so a missing field only stays null and the
	 * entry is still added. Malformed JSON or a missing data array yields an empty list.
	 */
	public static ArrayList<Promotions> parse(String respon) {
		ArrayList<Promotions> list=new ArrayList<Promotions>();
		try{
			JSONObject json=new JSONObject(respon);
			JSONArray array=json.getJSONArray("data");
			for(int i=0;i<array.length();i++){
				Promotions promotion=new Promotions();
				JSONObject obj=(JSONObject)array.get(i);
				try{
					promotion.id=obj.getString("id");
				}catch(Exception e){

				}
				try{
					promotion.rechargeMin=obj.getString("rechargeMin");
				}catch(Exception e){

				}
				try{
					promotion.name=obj.getString("name");
				}catch(Exception e){

				}
				try{
					promotion.rechargeMax=obj.getString("rechargeMax");
				}catch(Exception e){

				}
				try{
					promotion.giveMax=obj.getString("giveMax");
				}catch(Exception e){

				}
				try{
					promotion.giveMin=obj.getString("giveMin");
				}catch(Exception e){

				}
				list.add(promotion);
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		return list;
	}

}
