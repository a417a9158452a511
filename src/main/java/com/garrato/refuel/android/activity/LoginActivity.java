/*
 * Signs the user in with a phone number and password and closes once the server reports success.
 * onClick sends the login button through prepareForLogin and then handleLogin, which posts the
 * credentials together with the stored push registration id. The reply goes to User.parse, and
 * KakaGlobal.isLogin decides whether to finish. A successful login saves the phone as "user_phone"
 * and broadcasts INTENT_ACTION_LOGIN, which this screen also listens for. The receiver registered
 * in onCreate is unregistered in onDestroy, which also cancels tagged requests.
 */
package com.garrato.refuel.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calnerix.android.R;
import com.garrato.refuel.android.http.KakaApi;
import com.garrato.refuel.android.http.SingleVolley;
import com.garrato.refuel.android.http.VseaStringRequest;
import com.garrato.refuel.android.model.KakaConstants;
import com.garrato.refuel.android.model.KakaGlobal;
import com.garrato.refuel.android.model.User;
import com.garrato.refuel.android.utils.CheckNetWork;
import com.garrato.refuel.android.utils.IntentBuilder;
import com.garrato.refuel.android.utils.SharedPreferencesUtil;

import java.util.HashMap;

/**
 * Logs in with phone and password. A login elsewhere (RegisterActivity after registering) closes
 * this screen through the "com.garrato.app.LOGIN" broadcast.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    public final static String TAG = LoginActivity.class.getSimpleName();

    private ImageView iv_back;
    private EditText et_phone, et_password;
    private Button btn_login;
    private TextView tv_register, tv_forget_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.la_activity_login);
        initViews();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(KakaConstants.INTENT_ACTION_LOGIN);
        // Registered here and unregistered in onDestroy. The two calls must stay paired or the
        // receiver outlives the screen.
        registerReceiver(mReceiver, intentFilter);
    }

    private void initViews() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_password = (EditText) findViewById(R.id.et_password);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
        tv_register = (TextView) findViewById(R.id.tv_register);
        tv_register.setOnClickListener(this);
        tv_forget_password = (TextView) findViewById(R.id.tv_forget_password);
        tv_forget_password.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_login:
                if (prepareForLogin()) {
                    handleLogin();
                }
                break;
            case R.id.tv_register:
                IntentBuilder.jumpToRegisterActivity(this);
                break;
            case R.id.tv_forget_password:
                IntentBuilder.jumpToResetPassWordActivity(this);
                break;
            default:
                break;
        }
    }

    /**
     * @return 检查用户能否登录
     */
    private boolean prepareForLogin() {
        boolean flag = true;

        // The network is checked first, so an offline user sees only the no-internet tip. The
        // phone field is checked only when online, and the password is never checked here, so an
        // empty password is sent as is.
        if (!CheckNetWork.isNetwork(this)) {
            flag = false;
            Toast.makeText(this, R.string.tip_no_internet, Toast.LENGTH_SHORT).show();
        } else {
            String uName = et_phone.getText().toString();

            if (TextUtils.isEmpty(uName)) {
                flag = false;
                Toast.makeText(this, R.string.tip_please_input_username, Toast.LENGTH_SHORT).show();
                // Moves the cursor back to the empty phone field.
                et_phone.requestFocus();
            }
        }
        return flag;
    }

    private void handleLogin() {
        showLoadingDialog();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", et_phone.getText().toString());
        params.put("password", et_password.getText().toString());
        // The login type is always sent as "0".
        params.put("type", "0");
        // Falls back to an empty string when no push id has been stored yet.
        params.put("registerId", (String) SharedPreferencesUtil.getData(KakaConstants.JPUSH_USER_ID, ""));
        VseaStringRequest stringRequest = new VseaStringRequest(KakaApi.LOGIN, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dissMissLoadingDialog();
                // User.parse shows the server's message (a wrong password) and stores the token
                // only when the reply carries one.
                User.parse(response);
                // Success is judged from the global login state after parsing, not from the reply
                // itself. A reply that sets no login leaves the screen open.
                if (KakaGlobal.isLogin()) {
                    // PayActivity reads "user_phone" to decide whether the user must bind a phone
                    // before paying from the balance.
                    SharedPreferencesUtil.saveData("user_phone", et_phone.getText().toString());
                    Intent intent = new Intent(KakaConstants.INTENT_ACTION_LOGIN);
                    sendBroadcast(intent);
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Only the dialog is closed. The fields keep their text so the user can retry.
                dissMissLoadingDialog();
            }
        });
        stringRequest.setPostParams(params);
        stringRequest.setTag(TAG);
        SingleVolley.getInstance(this).addToRequestQueue(stringRequest);
    }

    // 其他界面（注册）登录成功时关闭登录界面
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        // Cancels any login still in flight so its listener never runs after the screen is
        // destroyed.
        SingleVolley.getInstance(this).getRequestQueue().cancelAll(TAG);
    }
}
