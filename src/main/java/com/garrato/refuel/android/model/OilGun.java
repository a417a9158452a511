/*
 * Holds one oil gun of a station, with every field kept as a string, and parses a server response
 * into a map from gun number to gun.
 */
package com.garrato.refuel.android.model;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OilGun implements Serializable{
	private static final long serialVersionUID = 1L;
	public String id;
	public String supId;
	public String oilNum;
	public String oilName;
	public String gunNum;

	public String toString() {
		return "OilGun [id=" + id + ", supId=" + supId + ", oilNum=" + oilNum
				+ ", oilName=" + oilName + ", gunNum=" + gunNum + "]";
	}

	public OilGun(){}
	public OilGun(String id, String supId, String oilNum, String oilName,
			String gunNum) {
		super();
		this.id = id;
		this.supId = supId;
		this.oilNum = oilNum;
		this.oilName = oilName;
		this.gunNum = gunNum;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSupId() {
		return supId;
	}

	public void setSupId(String supId) {
		this.supId = supId;
	}

	public String getOilNum() {
		return oilNum;
	}

	public void setOilNum(String oilNum) {
		this.oilNum = oilNum;
	}

	public String getOilName() {
		return oilName;
	}

	public void setOilName(String oilName) {
		this.oilName = oilName;
	}

	public String getGunNum() {
		return gunNum;
	}

	public void setGunNum(String gunNum) {
		this.gunNum = gunNum;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * Expects {data:[...]} and keys each gun by gunNum. A later entry with the same gunNum
	 * replaces the earlier one, and all entries without gunNum share the null key, so only the
	 * last of them survives. Malformed JSON or a missing data array returns an empty map.
	 */
	public static HashMap<String, OilGun> parse(String respon) {
		HashMap<String,OilGun> list=new HashMap<String,OilGun>();
		try{
			JSONObject obj=new JSONObject(respon);
			JSONArray dataArray=obj.getJSONArray("data");
			for(int i=0;i<dataArray.length();i++){
				JSONObject datas=(JSONObject)dataArray.get(i);
				OilGun oilgun=new OilGun();
				try{
					oilgun.id=datas.getString("id");
				}catch(Exception e){

				}
				try{
					oilgun.supId=datas.getString("supId");
				}catch(Exception e){

				}
				try{
					oilgun.oilNum=datas.getString("oilNum");
				}catch(Exception e){

				}
				try{
					oilgun.gunNum=datas.getString("gunNum");
				}catch(Exception e){

				}
				try{
					oilgun.oilName=datas.getString("oilName");
				}catch(Exception e){

				}
				list.put(oilgun.gunNum, oilgun);
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		return list;
	}

}
