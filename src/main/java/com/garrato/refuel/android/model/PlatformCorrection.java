/*
 * Parses a {data:[...]} response into recharge-offer entries. parse fills only id, rechargeMin and
 * name, so reChargeMax and giveMax stay null on every parsed entry.
 */
package com.garrato.refuel.android.model;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformCorrection implements Serializable {
	public String id;
	public String rechargeMin;
	public String name;
	public String reChargeMax;
	public String giveMax;
	public static ArrayList<PlatformCorrection> parse(String respon) {
		Log.i("info", "response=="+respon);
		ArrayList<PlatformCorrection> list=new ArrayList<PlatformCorrection>();
		try{
			JSONObject json=new JSONObject(respon);
			JSONArray array=json.getJSONArray("data");
			for(int i=0;i<array.length();i++){
				PlatformCorrection correction=new PlatformCorrection();
				JSONObject obj=(JSONObject)array.get(i);
				try{
					correction.id=obj.getString("id");
				}catch(Exception e){

				}
				try{
					correction.rechargeMin=obj.getString("rechargeMin");
				}catch(Exception e){

				}
				try{
					correction.name=obj.getString("name");
					// Rewrites the name on the client, replacing every occurrence of the first
					// term with the second. A missing name throws before this line, so the name
					// stays null.
					correction.name=StringUtils.replace(correction.name, "加油券", "优惠券");
				}catch(Exception e){

				}

				list.add(correction);
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		return list;
	}

}
