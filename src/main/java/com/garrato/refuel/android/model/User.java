/*
 * Reads user replies and stores their fields through SharedPreferencesUtil under fixed keys. parse
 * builds a User from the login reply, taking the token from userCredential.id and the profile
 * fields from profile, and then saves each non-empty value. parseInfo builds no User and writes
 * the fields of data straight to storage. Both methods write a key only when its value was read,
 * so a field the reply lacks keeps the value already stored.
 */
package com.garrato.refuel.android.model;

import android.text.TextUtils;
import android.util.Log;

import com.garrato.refuel.android.http.MessageUtil;
import com.garrato.refuel.android.utils.SharedPreferencesUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements Serializable{
	
	
	private static final long serialVersionUID = 1L;
	public String mId;
	public String mName;
	public String mToken;
	public String mImageUrl;
	public String mNick;
	public String mSex;
	public String status;
	public String mBirthday;
	/**
	 * Boxed, so null marks a reply without kakaB, and parse checks that before saving.
	 */
	public Double mKakaB;
	public String mPhone;
	public String mInvoice;
	
	
	public static User parse(String json){
		Log.i("info", "login_json received");
		Log.d("info", "login json received");
		
		MessageUtil.showError(json);
		User mUser = new User();
			try {
				JSONObject object = new JSONObject(json);
				JSONObject credential = object.getJSONObject("userCredential");
				// The token and profile are required. If either is missing, the remaining profile
				// reads are skipped, but the saving below still runs with whatever was read, so a
				// token can be saved with no profile fields.
				mUser.mToken = credential.getString("id");
				JSONObject profile = object.getJSONObject("profile");
				try{
					mUser.mPhone = profile.getString("mobile");
				}catch(Exception ex){
					
				}
				try{
				  mUser.mName = profile.getString("username");
				}catch(Exception ex){
					
				}
				try{
					mUser.mBirthday = profile.getString("birthday");
				}catch(Exception ex){
					
				}
				try{
					mUser.mSex = profile.getString("sex");
				}catch(Exception ex){
					
				}
				try{
				  mUser.mImageUrl =profile.getString("imageUrl"); 
				}catch(Exception ex){
					
				}
				try{
				  mUser.mKakaB = profile.getDouble("kakaB");
				}catch(Exception ex){
					
				}
				try{
				  mUser.mNick = profile.getString("nickname");
				}catch(Exception ex){
					
				}
				
				try{
				  mUser.mInvoice = profile.getString("invoice");
				}catch(Exception ex){
					
				}
				
				try {
					mUser.status = profile.getString("status");
				} catch (Exception e) {
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
		}
			
			// TextUtils.isEmpty treats null and "" alike, so an empty string in the reply does not
			// overwrite the stored value.
			if(!TextUtils.isEmpty(mUser.mToken)){
				Log.i("info","mToken saved");
				SharedPreferencesUtil.saveData("token", mUser.mToken);
			}
			if(!TextUtils.isEmpty(mUser.mPhone)){
				SharedPreferencesUtil.saveData("user_phone", mUser.mPhone);
			}
			if(!TextUtils.isEmpty(mUser.mPhone)){
				SharedPreferencesUtil.saveData("user_phone", mUser.mPhone);
			}
			if(!TextUtils.isEmpty(mUser.mName)){
				SharedPreferencesUtil.saveData("username", mUser.mName);
			}
			if(!TextUtils.isEmpty(mUser.mNick)){
				SharedPreferencesUtil.saveData("nickname", mUser.mNick);
			}
			if(!TextUtils.isEmpty(mUser.mBirthday)){
				SharedPreferencesUtil.saveData("user_birthday", mUser.mBirthday);
			}
			if(!TextUtils.isEmpty(mUser.mSex)){
				SharedPreferencesUtil.saveData("user_sex", mUser.mSex);
			}
			if(!TextUtils.isEmpty(mUser.mImageUrl)){
				SharedPreferencesUtil.saveData("user_face", mUser.mImageUrl);
			}
			if(!TextUtils.isEmpty(mUser.mInvoice)){
				SharedPreferencesUtil.saveData("user_invoice", mUser.mInvoice);
			}
			if(!TextUtils.isEmpty(mUser.status)){
				SharedPreferencesUtil.saveData("status", mUser.status);
			}
			// Written only when kakaB was read, so a reply without it keeps the stored balance.
			if(mUser.mKakaB != null){
				// String.valueOf is applied to the Double, so a kakaB of 12 is saved as "12.0",
				// while parseInfo stores the JSON text "12".
				SharedPreferencesUtil.saveData("user_kakab", String.valueOf(mUser.mKakaB));
			}
			return mUser;
	}

	/**
	 * Unlike parse, this stores values even when they are empty strings, and it reads no token. If
	 * the reply or its data object cannot be read, nothing is saved.
	 */
	public static void parseInfo(String resposne) {
		Log.d("refuel_log", "user info ==="+resposne);
		try {
			JSONObject object = new JSONObject(resposne);
			JSONObject data = object.getJSONObject("data");
			
			try {
				SharedPreferencesUtil.saveData("user_phone", data.getString("mobile"));
			} catch (Exception e) {
			
			}
			
			try {
				SharedPreferencesUtil.saveData("user_face", data.getString("imageUrl"));
			} catch (Exception e) {
			
			}
			
			try {
				SharedPreferencesUtil.saveData("nickname", data.getString("nickname"));
			} catch (Exception e) {
			
			}
			
			try {
				SharedPreferencesUtil.saveData("user_sex", data.getString("sex"));
			} catch (Exception e) {
			
			}
			
			try {
				SharedPreferencesUtil.saveData("user_birthday", data.getString("birthday"));
			} catch (Exception e) {
			
			}
			
			try {
				// Stored as the JSON text, so 12.5 becomes "12.5". When kakaB is absent, nothing
				// is written.
				SharedPreferencesUtil.saveData("user_kakab", data.getString("kakaB"));
			} catch (Exception e) {
			
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
