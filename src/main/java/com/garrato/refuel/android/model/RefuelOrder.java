/*
 * Holds one order and builds it from two reply shapes: parse reads the order fields from the data
 * object, and parseDetail reads only payTime and carNum from data.order. Each call starts from a
 * fresh order, so any field a reply lacks stays null or 0, and neither call fills in the other's
 * fields.
 */
package com.garrato.refuel.android.model;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RefuelOrder implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public String id;
	public String memberName;
	public String memberId;
	public String couponId;
	public String invoice;
	public String supplierId;
	public String couponsCount;
	public String carNum;
	public String supplierName;
	public String phone;
	public String gunNum;
	public String OilNum;
	public int platform;
	public String price;
	public int type;
	public int status;
	public int payStatus;
	public int paycashStatus;
	public String discountPrice;
	public String reductionPrice;
	public int commentStatus;
	public String amount;
	/**
	 * Holds the top-level status of the reply. It is kept apart from status, which comes from the
	 * order inside data.
	 */
	public int code;
	public int orderCount;
	public String paytime;
	public String createTime;
	public String modifyTime;
	public String message;
	public String supImg;
	
	
	public static RefuelOrder parse(String response){
		Log.i("info","RefuelOrder=="+response);
		RefuelOrder order = new RefuelOrder();
		try {
			JSONObject json = new JSONObject(response);
			JSONObject data = json.getJSONObject("data");
			try{
				// Read only after data is found, so a reply without data throws first, and code
				// stays 0 even when status is present.
				order.code = json.getInt("status");
			}catch(Exception ex){
				
			}
			try{
			     order.id = data.getString("id");
			}catch(Exception ex){
				
			}
			try{
				order.memberId = data.getString("memberId");
			}catch(Exception ex){
				
			}
			try{
				// couponId and reductionPrice share one try block. If couponId is missing,
				// reductionPrice is skipped too, even when the reply has it.
				order.couponId = data.getString("couponId");
				order.reductionPrice = data.getString("reductionPrice");
			}catch(Exception ex){
				
			}
			try{
				order.gunNum = data.getString("gunNum");
			}catch(Exception ex){
				
			}
			try{
				order.OilNum = data.getString("oilNum");
			}catch(Exception ex){
				
			}
			try{
				order.platform = data.getInt("platform");
			}catch(Exception ex){
				
			}
			try{
				// getString returns a numeric price as its text, so a price of 7.8 is stored as
				// "7.8".
				order.price =data.getString("price");
			}catch(Exception ex){
				
			}
			try{
				order.status = data.getInt("status");
			}catch(Exception ex){
				
			}
			try{
				order.payStatus = data.getInt("payStatus");
			}catch(Exception ex){
				
			}
			try{
				order.discountPrice =data.getString("discountPrice");
			}catch(Exception ex){
				ex.printStackTrace();
			}
			try{
				order.orderCount = data.getInt("orderCount");
			}catch(Exception ex){
				
			}
			try {
				order.amount = data.getString("amount");
			} catch (Exception e) {
				
			}
			try {
				order.createTime = data.getString("createTime");
			} catch (Exception e) {
				
			}
			
			try {
				order.type = data.getInt("type");
			} catch (Exception e) {
				
			}
			try {
				order.invoice = data.getString("invoice");
			} catch (Exception e) {
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return order;
	}
	
	
	public static RefuelOrder parseDetail(String response){
		RefuelOrder order = new RefuelOrder();
		try {
			JSONObject json = new JSONObject(response);
			JSONObject data = json.getJSONObject("data");
			JSONObject object = data.getJSONObject("order");
			// payTime is required. If it is missing, the JSONException skips carNum as well, and
			// the order comes back with both fields null.
			order.paytime = object.getString("payTime");
			try {
				order.carNum = object.getString("carNum");
			} catch (Exception e) {
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return order;
	}
}
