/*
 * Turns a paged order-history reply into a RefuelHistory: the page count comes from data.page, and
 * each entry of data.list becomes one RefuelOrder, read field by field. Most order fields are read
 * in their own try block, so a missing or mistyped field stays null or 0 and the other fields
 * still load. A JSONException from a required read ends parsing, and whatever has been built so
 * far is returned.
 */
package com.garrato.refuel.android.model;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RefuelHistory implements Serializable {
	
	
	/**
	 * Set by parse before any JSON is read, so it is non-null and at worst empty even when the
	 * reply cannot be parsed.
	 */
	public ArrayList<RefuelOrder> mList;
	/**
	 * Taken as the server sends it. The payStatus filter in parse does not change it, so a page
	 * may hold fewer orders than the server listed.
	 */
	public int totalPage;
	
	public RefuelHistory(){
		
	}
	
	public static RefuelHistory parse(String response){
		Log.d("refuel_log", "refuel history ==== "+response);
		RefuelHistory history = new RefuelHistory();
		ArrayList<RefuelOrder> mList = new ArrayList<RefuelOrder>();
		history.mList = mList;
		try {
			JSONObject json = new JSONObject(response);
			JSONObject data = json.getJSONObject("data");
			JSONObject page = (JSONObject) data.get("page");
			history.totalPage = page.getInt("totalPage");
			JSONArray list = (JSONArray) data.get("list");
			for(int i = 0;i<list.length();i++){
				RefuelOrder order = new RefuelOrder();
				JSONObject object = (JSONObject) list.get(i);
					// id and memberId are required. If either is missing, the JSONException leaves
					// the loop, and orders added before this entry stay in the list.
					order.id = object.getString("id");
					order.memberId = object.getString("memberId");
					try{
						order.supplierId = object.getString("supplierId");
					}catch(Exception ex){
						
					}
					try{
						order.gunNum = object.getString("gunNum");
					}catch(Exception ex){
						
					}
					try{
						// The reply key is oilNum, but the field it fills is OilNum.
						order.OilNum = object.getString("oilNum");
					}catch(Exception ex){
						
					}
					try{
						order.price = object.getString("price");
					}catch(Exception ex){
						
					}
					try{
						order.status = object.getInt("status");
					}catch(Exception ex){
						
					}
					try{
						order.discountPrice = object.getString("discountPrice");
					}catch(Exception ex){
						
					}
					try{
						order.reductionPrice = object.getString("reductionPrice");
					}catch(Exception ex){
						
					}
					try{
						order.couponId = object.getString("couponId");
					}catch(Exception ex){
						
					}
					try{
						order.orderCount = object.getInt("orderCount");
					}catch(Exception ex){
						
					}
					try{
					 // The reply's supName fills supplierName.
					 order.supplierName = object.getString("supName");
					}catch(Exception ex){
						
					}
					try{
					 order.supImg = object.getString("supImg");
					}catch(Exception ex){
						
					}
					
					try {
						order.phone = object.getString("userPhone");
					} catch (Exception e) {
						
					}
					
					// Required like id. A missing createTime ends the loop here, before payStatus
					// or any later field is read.
					order.createTime = object.getString("createTime");
					
					try {
						order.paycashStatus = object.getInt("paycashStatus");
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					try {
						// When payStatus is absent it stays 0, so the order passes the filter
						// below and is kept.
						order.payStatus = object.getInt("payStatus");
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					try{
						order.commentStatus = object.getInt("commentStatus");
					}catch(Exception ex){
						
					}
					
					try {
						order.amount = object.getString("amount");
					} catch (Exception e) {
						
					}
					
					try {
						order.createTime = object.getString("createTime");
					} catch (Exception e) {
						
					}
					
					try {
						order.type = object.getInt("type");
					} catch (Exception e) {
						
					}
					
					try {
						order.couponsCount =object.getString("couponsCount");
					} catch (Exception e) {
						
					}
				// orders with pay status 6 are left out of the history
				if(order.payStatus!=6){
					mList.add(order);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return history;
	}
}
