/*
 * Lets a user set a new password after verification, using the username and code held by the host
 * ResetPassWordActivity. Focus and text listeners check the two fields as they are typed: the
 * password must have at least 6 characters, and the confirmation is compared once it reaches the
 * same length. The confirm button runs finalConfirmPassword, which on a match calls resetPassword
 * to recheck the length and post the username, password and code. parseResponse then acts on the
 * returned status.
 */
package com.garrato.refuel.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calnerix.android.R;
import com.garrato.refuel.android.activity.ResetPassWordActivity;
import com.garrato.refuel.android.http.KakaApi;
import com.garrato.refuel.android.http.SingleVolley;
import com.garrato.refuel.android.http.VseaStringRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPassWordFragment extends Fragment implements View.OnClickListener{

	private ImageView iv_back;
	private Button btn_confirm;
	private ResetPassWordActivity mActivity;
	private EditText et_password,et_confirm_password;
    private String password,confirmPassword;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view= inflater.inflate(R.layout.la_fragment_reset_password, null);
		iv_back = (ImageView) view.findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		btn_confirm = (Button) view.findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(this);
		et_password = (EditText) view.findViewById(R.id.et_password);
		et_confirm_password = (EditText) view.findViewById(R.id.et_confirm_password);
		
		et_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Leaving the password field with fewer than 6 characters clears it; for example,
				// "abc" is wiped when the field loses focus.
				if(hasFocus==false)
				{
					if(et_password.getText().toString().length()<6){
						Toast.makeText(mActivity, "密码长度必须为6位以上", Toast.LENGTH_SHORT).show();
						et_password.setText("");		
					}

				}
			}
		});
		
		et_confirm_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focusing the confirm field while the password is shorter than 6 characters sends
				// focus back to the password field.
				if(hasFocus==true)
				{
					if(et_password.getText().toString().length()<6){
						et_confirm_password.setFocusable(true);
						et_confirm_password.setFocusableInTouchMode(true);
						et_confirm_password.requestFocus();
						et_password.setFocusable(true);
						et_password.setFocusableInTouchMode(true);
						et_password.requestFocus();
						et_confirm_password.clearFocus();
						et_password.requestFocus();
				}
	          }
		  }
		});
		
		et_confirm_password.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.i("info","s.length:1"+s.length());
				// Example: with password "abcdef", typing "abcdeg" reaches 6 characters and
				// comparePassword clears the field. That fires this method again with length 0,
				// which does nothing.
				if(s.length()==et_password.getText().toString().length()){
					comparePassword();
				}else if(s.length()>et_password.getText().toString().length()){
					Toast.makeText(mActivity, "确认密码有误，请重新输入", Toast.LENGTH_SHORT).show();			
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
								
			}
		});
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be ResetPassWordActivity, because resetPassword reads its
		// username and code.
		mActivity = (ResetPassWordActivity) activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// The back icon finishes the host activity, which closes this screen with it.
			mActivity.finish();
			break;
		case R.id.btn_confirm:
			finalConfirmPassword();
			break;
		default:
			break;
		}
	}
    
	/**
	 * 最后确认密码
	 */
	private void finalConfirmPassword() {

		password = et_password.getText().toString();
		confirmPassword = et_confirm_password.getText().toString();
		// Matching fields go on to resetPassword; otherwise only the confirmation field is
		// cleared.
		if(password.equals(confirmPassword)){
			resetPassword();	
	}else{
			Toast.makeText(mActivity, "密码输入有误，请重新输入", Toast.LENGTH_SHORT).show();
			et_confirm_password.setText("");
	}
	}
	/**
	 * 发送修改密码的请求
	 */
	private void resetPassword(){
		// The length is checked again before sending, and both fields are cleared when the
		// password has fewer than 6 characters.
		if(et_password.getText().toString().length()<6){
			Toast.makeText(mActivity, "密码长度不够，请重新输入", Toast.LENGTH_SHORT).show();
			et_password.setText("");
			et_confirm_password.setText("");
		}else{

			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("username", mActivity.username);
			hashMap.put("password", et_password.getText().toString());
			hashMap.put("code", mActivity.code);

			VseaStringRequest request = new VseaStringRequest(KakaApi.RESET_PASSWORD, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					parseResponse(response);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if(mActivity!=null)
					Toast.makeText(mActivity, "请求失败", Toast.LENGTH_SHORT).show();
				}
			});
			request.setPostParams(hashMap);
			SingleVolley.getInstance(mActivity).addToRequestQueue(request);
		}
	}
	/**
	 * Called from the text watcher when both fields have equal length; a mismatch clears the
	 * confirmation field.
	 */
	private void comparePassword() {
		password = et_password.getText().toString();
		confirmPassword = et_confirm_password.getText().toString();
		
		if(password.equals(confirmPassword)){
			Toast.makeText(mActivity, "密码输入正确，请点击登入", Toast.LENGTH_SHORT).show();
		}else{
			et_confirm_password.setText("");
			Toast.makeText(mActivity, "确认密码有误，请重新输入", Toast.LENGTH_SHORT).show();
		}		
	}
	/**
	 * 解析服务器修改密码的返回结果
	 * @param response
	 */
	private void parseResponse(String response) {
		// Status 200 shows success and finishes the activity, while 400 and every other status
		// only show a toast. A reply that is not JSON or lacks a status is logged and otherwise
		// ignored.
		if(mActivity!=null){
			try {
				JSONObject jsonObject = new JSONObject(response);
				int status = jsonObject.getInt("status");
				if(status == 200){
					Toast.makeText(mActivity, "修改密码成功", Toast.LENGTH_SHORT).show();
					mActivity.finish();
				}else if(status == 400){
					Toast.makeText(mActivity, "参数不能为空", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(mActivity, "没有此用户", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}
	
	}
}
