/*
 * Runs phone-number registration: the user types a phone number, a password twice and a
 * 4-character code, and focus listeners and a text watcher check each field as it is left or
 * typed. Tapping the code button checks that the two passwords match, starts a 60-second countdown
 * on that button and asks the server to send a code. A content observer on the SMS provider
 * watches for new messages and copies the first matching code into the code field. The register
 * request is sent after checkData passes, and a success reply leads to an automatic login with the
 * same phone and password. onDestroy cancels pending requests, the observer and the timer.
 */
package com.garrato.refuel.android.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calnerix.android.R;
import com.garrato.refuel.android.BaseApplication;
import com.garrato.refuel.android.http.KakaApi;
import com.garrato.refuel.android.http.SingleVolley;
import com.garrato.refuel.android.http.VseaStringRequest;
import com.garrato.refuel.android.model.KakaConstants;
import com.garrato.refuel.android.model.KakaGlobal;
import com.garrato.refuel.android.model.User;
import com.garrato.refuel.android.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own click events; the fields and the SMS observer are all created in onCreate.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_phone, et_password, et_confirmPassword, et_code;
    private Button btn_code;
    /**
     * Cached copies of the input, refreshed by checkPhone and the password comparisons; doRegister
     * reads phomeNumber only after checkData has refreshed it.
     */
    private String password,confirmPassword,phomeNumber;

    /**
     * Length rules: the phone needs at least 11 characters, the password 6 to 128, and the code
     * exactly 4.
     */
    private final int PHONE_LENGTH = 11;
    private final int PASSWORD_LENGTH_MIN = 6;
    private final int PASSWORD_LENGTH_MAX = 128;
    private final int CODE_LENGTH = 4;

    private Button mRegisterButton;
    private TimeCount timeCount;
    private ImageView mBackButton;

    // 用户输入相关
    private String mUserName;
    private String mPassword;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives as long as the activity.
     */
    private SmsContent content;

    /**
     * Tag put on every request this screen sends, so onDestroy can cancel all of them at once.
     */
    public String TAG = RegisterActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.la_activity_register);
        initViews();
        content = new SmsContent(new Handler());
        // Passing true for descendants means changes under any SMS sub-URI, including the inbox,
        // trigger onChange.
        getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, content);
    }

    private void initViews() {
        et_phone = (EditText)findViewById(R.id.et_phone);
        et_password = (EditText)findViewById(R.id.et_password);
        et_confirmPassword = (EditText)findViewById(R.id.et_confirmPassword);
        et_code = (EditText)findViewById(R.id.et_code);

        mRegisterButton = (Button) findViewById(R.id.btn_register);
        mRegisterButton.setOnClickListener(this);
        mBackButton = (ImageView) findViewById(R.id.iv_back);
        mBackButton.setOnClickListener(this);
        btn_code = (Button)findViewById(R.id.btn_code);
        btn_code.setOnClickListener(this);

        editInput();
    }

    private void editInput(){
        et_phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Fires only when the phone field loses focus, so a short number is reported but
                // not blocked.
                if (!hasFocus && et_phone.getText().toString().length() < PHONE_LENGTH){
                    Toast.makeText(RegisterActivity.this, "手机号长度必须为11位以上", Toast.LENGTH_SHORT).show();
                }
            }
        });

        et_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // When the password field gains focus while the phone is still under 11
                // characters, the block below hands focus back to the phone field, so the user
                // can't move on.
                if (hasFocus){
                    if (et_phone.getText().toString().length() < PHONE_LENGTH){
                        {
                            et_password.setFocusable(true);
                            et_password.setFocusableInTouchMode(true);
                            et_password.requestFocus();

                            et_phone.setFocusable(true);
                            et_phone.setFocusableInTouchMode(true);
                            et_phone.requestFocus();
                            et_password.clearFocus();
                            et_phone.requestFocus();
                        }
                    }
                }else {
                    // When the password field loses focus, a password under 6 characters is
                    // cleared, so the user must type it again.
                    if (et_password.getText().toString().length() < PASSWORD_LENGTH_MIN){
                        Toast.makeText(RegisterActivity.this, "密码长度必须为6位以上", Toast.LENGTH_SHORT).show();
                        et_password.setText("");
                    }
                }
            }
        });

        et_confirmPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Same guard one step later: confirm can't keep focus while the password is under
                // 6 characters, and focus goes back to the password field.
                if (hasFocus){
                    if (et_password.getText().toString().length() < PASSWORD_LENGTH_MIN){
                        {
                            et_confirmPassword.setFocusable(true);
                            et_confirmPassword.setFocusableInTouchMode(true);
                            et_confirmPassword.requestFocus();

                            et_password.setFocusable(true);
                            et_password.setFocusableInTouchMode(true);
                            et_password.requestFocus();

                            et_confirmPassword.clearFocus();
                            et_password.requestFocus();

                        }
                    }
                }
            }
        });

        et_confirmPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.i("info","222222");

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Waits until confirm is as long as the password before comparing. With password
                // "abcdef", typing the 6th confirm character calls comparePassword, and a 7th
                // character (when no clear happened) only shows the error toast.
                if (s.length() ==et_password.getText().toString().length()){
                    comparePassword();
                }else if (s.length()>=et_password.getText().toString().length()){
                        Toast.makeText(RegisterActivity.this, "确认密码有误，请重新输入", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * 返回、获取验证码和注册按钮的监听
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.btn_code:
                // The code button first requires matching passwords; the code is requested only if
                // they match.
                finalConfirmPassword();
                break;

            case R.id.btn_register:
                doRegister();
                break;
        }
    }

    /**
     * Unlike comparePassword, a match here goes straight on to the code request instead of showing
     * a hint.
     */
    private void finalConfirmPassword(){
        password = et_password.getText().toString();
        confirmPassword = et_confirmPassword.getText().toString();
        if (password.equals(confirmPassword)) {
            doFetchPhoneCode();
        } else {
            Toast.makeText(this, "密码输入有误，请重新输入", Toast.LENGTH_SHORT).show();
            et_confirmPassword.setText("");
        }

    }

    /**
     * A mismatch clears the confirm field, which runs the text watcher again with length 0.
     */
    private void comparePassword(){
        password = et_password.getText().toString();
        confirmPassword = et_confirmPassword.getText().toString();

        if (password.equals(confirmPassword)) {
            Toast.makeText(this, "密码输入正确，请点击获取验证码", Toast.LENGTH_SHORT).show();
        } else {
            et_confirmPassword.setText("");
            Toast.makeText(this, "确认密码有误，请重新输入", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * checkData must run first because it sets phomeNumber, which is sent as the username.
     */
    private void doRegister() {
        if (checkData()){
            showLoadingDialog();

            HashMap<String, String> params = new HashMap<>();
            params.put("username", phomeNumber);
            params.put("password", et_password.getText().toString());
            params.put("code", et_code.getText().toString());
            params.put("source", "0");


            VseaStringRequest stringRequest = new VseaStringRequest(KakaApi.REGISTER,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            dissMissLoadingDialog();
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // getString throws JSONException when the reply has no "message"
                                // key or isn't JSON, so control goes to the catch block.
                                String message = jsonObject.getString("message");
                                if (!TextUtils.isEmpty(message)) {
                                    Toast.makeText(BaseApplication.getInstance(), message, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                // 响应中没有 message 时视为注册成功
                                Toast.makeText(BaseApplication.getInstance(), R.string.register_success, Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                                // Logs in with whatever is still in the phone and password fields,
                                // so those fields must not be cleared before this point.
                                handleLogin();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    dissMissLoadingDialog();
                    Toast.makeText(RegisterActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                }
            });
            // The tag lets onDestroy cancel this request if the screen closes first.
            stringRequest.setTag(TAG);
            stringRequest.setPostParams(params);
            SingleVolley.getInstance(this).addToRequestQueue(stringRequest);
        }
    }

    /**
     * Checks run in order (phone, then password, then code), and only the first failing rule shows
     * its toast. For example, a valid phone, the password "abc123" and the code "12" gives the
     * code tip and returns false.
     */
    private boolean checkData() {
        boolean isAllowCommit = false;
        String password = et_password.getText().toString();
        String code = et_code.getText().toString();
        if (checkPhone()){
            if (!TextUtils.isEmpty(password) && password.length() >= PASSWORD_LENGTH_MIN
                    && password.length() <= PASSWORD_LENGTH_MAX) {
                if (!TextUtils.isEmpty(code) && code.length() == CODE_LENGTH) {
                    isAllowCommit = true;
                } else {
                    Toast.makeText(this, getString(R.string.code_tip), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, getString(R.string.password_tip), Toast.LENGTH_SHORT).show();
            }
        }


        return isAllowCommit;
    }

    private boolean checkPhone(){
        boolean result = false;
        // Stores the raw text in phomeNumber as a side effect, which both doRegister and
        // doFetchPhoneCode depend on.
        phomeNumber = et_phone.getText().toString();

        if (!TextUtils.isEmpty(phomeNumber) && phomeNumber.length() >= PHONE_LENGTH){
            result = true;
        }else {
            Toast.makeText(this, getString(R.string.phone_tip), Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    /**
     * Returns the first run of exactly YZMLENGTH letters or digits that has no letter or digit
     * directly before or after it, or null if there is none. With length 4, "验证码：4821，请勿泄露" gives
     * "4821". "48210" gives null, because a 5-character run is not matched inside.
     */
    public String getyzm(String str,int YZMLENGTH) {
        String s = null;
        Pattern pattern = Pattern.compile("(?<![a-zA-Z0-9])([a-zA-Z0-9]{"+YZMLENGTH+"})(?![a-zA-Z0-9])");
        Matcher matcher = pattern.matcher(str);
        if (matcher.find()) {
            System.out.println(matcher.group());
            s = matcher.group(0);
        }
        return s;
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Counts down on the code button. The button can't be clicked while ticking and is restored in
     * onFinish.
     */
    class TimeCount extends CountDownTimer{
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (btn_code != null){
                btn_code.setClickable(false);
                // Shows whole seconds left, rounded down. For example, 59500 ms shows as 59.
                btn_code.setText(getString(R.string.fetch_time,millisUntilFinished/1000));
            }
        }

        @Override
        public void onFinish() {
            if (btn_code != null){
                btn_code.setClickable(true);
                btn_code.setText(getString(R.string.get_code));
            }
        }
    }

    /**
     * The countdown starts before the request is sent, so the button is locked even if the request
     * fails.
     */
    private void doFetchPhoneCode(){
        if (checkPhone()){
            phomeNumber = et_phone.getText().toString();
            timeCount = new TimeCount(60000,1000);
            timeCount.start();


            HashMap<String,String> params = new HashMap<String,String>();
            params.put("mobile", phomeNumber);
            params.put("authType","member_register");

            // A successful reply is ignored; only failure is reported to the user.
            VseaStringRequest stringRequest = new VseaStringRequest(KakaApi.FETCH_CODE, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (RegisterActivity.this != null){
                        Toast.makeText(RegisterActivity.this,"请求失败",Toast.LENGTH_LONG).show();
                    }

                }
            });

            stringRequest.setPostParams(params);
            stringRequest.setTag(TAG);
            SingleVolley.getInstance(this).addToRequestQueue(stringRequest);
        }
    }

    /**
     * Reacts to SMS provider changes and fills the code field from the newest unread inbox
     * message.
     */
    class SmsContent extends ContentObserver {
        private Cursor cursor = null;

        public SmsContent(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            //读取收件箱中未读的短信，并从中提取验证码
            cursor = managedQuery(Uri.parse("content://sms/inbox"), new String[]{"_id", "address", "read", "body"},
                    "read=?",new String[]{"0"}, "_id desc");
            if (cursor != null && cursor.getCount() > 0) {
                ContentValues values = new ContentValues();
                values.put("read", "1");
                cursor.moveToNext();

                int smsbodyColumn = cursor.getColumnIndex("body");
                String smsBody = cursor.getString(smsbodyColumn);
                // Only the message body is scanned, with the same 4-character rule that checkData
                // enforces.
                et_code.setText(getyzm(smsBody,CODE_LENGTH));
            }
            if (Build.VERSION.SDK_INT < 14) {
                cursor.close();
            }
        }
    }


    @Override
    protected void onDestroy() {
        // Cleanup here covers everything that outlives a single call: queued requests, the SMS
        // observer and a running countdown.
        super.onDestroy();
        SingleVolley.getInstance(this).getRequestQueue().cancelAll(TAG);
        getContentResolver().unregisterContentObserver(content);
        if (timeCount != null) {
            timeCount.cancel();
        }
    }

    /**
     * Logs in with the phone and password just registered, plus the push registration id stored in
     * preferences, which defaults to an empty string.
     */
    private void handleLogin() {
        showLoadingDialog();
        VseaStringRequest stringRequest;
        HashMap<String, String> params = new HashMap<>();
        params.put("username", et_phone.getText().toString());
        params.put("password", et_password.getText().toString());
        params.put("type", "0");
        params.put("registerId", (String) SharedPreferencesUtil.getData(KakaConstants.JPUSH_USER_ID, ""));
        Log.d("regdebug", "registerId=======" + (String) SharedPreferencesUtil.getData(KakaConstants.JPUSH_USER_ID, ""));
        stringRequest = new VseaStringRequest(KakaApi.LOGIN, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dissMissLoadingDialog();
                // User.parse sets the global login state, and only KakaGlobal.isLogin decides
                // success; on failure the dialog is dismissed and nothing else happens.
                User.parse(response);
                if (KakaGlobal.isLogin()) {
                    SharedPreferencesUtil.saveData("user_phone", et_phone.getText().toString());
                    Intent intent = new Intent(KakaConstants.INTENT_ACTION_LOGIN);
                    // Broadcasts the login action for other screens listening for it, then closes
                    // this screen.
                    sendBroadcast(intent);
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dissMissLoadingDialog();
                Toast.makeText(RegisterActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
            }
        });
        stringRequest.setPostParams(params);
        stringRequest.setTag(TAG);
        SingleVolley.getInstance(this).addToRequestQueue(stringRequest);
    }
}
