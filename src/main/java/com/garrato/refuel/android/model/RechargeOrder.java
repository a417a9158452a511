/*
 * Parses a recharge response into a status code, the coupons offered and the created order. parse
 * reads status first, then data.coupons and data.order. Each section has its own try, so a missing
 * section leaves its field null while the other is still filled.
 */
package com.garrato.refuel.android.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeOrder implements Serializable{
	public ArrayList<Coupon>mCouponlist;
	public int code;
	public RefuelOrder mOrder; //订单

	/**
	 * If status or data is missing, the outer catch returns an object with code 0 and both fields
	 * null. This looks the same as a server that sent status 0 with no data.
	 */
	public static RechargeOrder parse(String response) {
		RechargeOrder m=new RechargeOrder();
		try {
			JSONObject json=new JSONObject(response);
			m.code=json.getInt("status");
			JSONObject json2=json.getJSONObject("data");
			try{
				JSONArray array=json2.getJSONArray("coupons");
				// The list is created before the loop, so a failing element keeps the coupons
				// added so far. Each coupon takes only name and price.
				m.mCouponlist =new ArrayList<Coupon>();
				try{

					for(int i=0;i<array.length();i++){
						JSONObject couponobj=(JSONObject)array.get(i);
						Coupon cp=new Coupon();
						try{
							cp.name=couponobj.getString("name");
						}catch(Exception e){

						}
						try{
							cp.name=couponobj.getString("name");
						}catch(Exception e){

						}
						try{
							cp.price=couponobj.getString("price");
						}catch(Exception e){

						}
						m.mCouponlist.add(cp);
					}
				}catch(Exception e){
					e.printStackTrace();
				}

			}catch(Exception e){
				e.printStackTrace();
			}
			try{
				// Each order field is optional, and a missing one is printed as a stack trace; the
				// phone comes from userPhone. mOrder is set whenever the order object exists, even
				// if every field inside it failed.
				JSONObject json3=json2.getJSONObject("order");
				RefuelOrder order=new RefuelOrder();
				try{
					order.id=json3.getString("id");
				}catch(Exception e){
					e.printStackTrace();
				}
				try{
					order.memberId=json3.getString("memberId");
				}catch(Exception e){
					e.printStackTrace();
				}
				try{
					order.price=json3.getString("price");
				}catch(Exception e){
					e.printStackTrace();
				}
				try{
					order.payStatus=json3.getInt("payStatus");
				}catch(Exception e){
					e.printStackTrace();
				}
				try{
					order.amount=json3.getString("amount");
				}catch(Exception e){
					e.printStackTrace();
				}
				try{
					order.createTime=json3.getString("createTime");
				}catch(Exception e){
					e.printStackTrace();
				}
				try{
					order.type=json3.getInt("type");
				}catch(Exception e){
					e.printStackTrace();
				}
				try{
					order.phone=json3.getString("userPhone");
				}catch(Exception e){
					e.printStackTrace();
				}
				try{
					order.modifyTime=json3.getString("modifyTime");
				}catch(Exception e){
					e.printStackTrace();
				}
				try{
					order.memberName=json3.getString("memberName");
				}catch(Exception e){
					e.printStackTrace();
				}
				try{
					m.mOrder=order;
				}catch(Exception e){
					e.printStackTrace();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		return m;
	}

}
