/*
 * Shows the user's profile screen: login name, avatar and rows that open the wallet, refuel and
 * recharge history, favourites, car, settings and feedback screens. onCreate inflates the layout,
 * and initView binds the views, routes every click to onClick and fills them once through
 * rebindView. rebindView reads the stored token, username and avatar from SharedPreferencesUtil,
 * and an empty token counts as logged out. A receiver registered in onCreate and removed in
 * onDestroy calls rebindView again when a modify-userinfo or login broadcast arrives. Most rows
 * check the token first and open the login screen when it is empty.
 */
package com.garrato.refuel.android.activity;

import com.garrato.refuel.android.http.KakaApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnerix.android.R;
import com.garrato.refuel.android.model.GasStation;
import com.garrato.refuel.android.model.KakaConstants;
import com.garrato.refuel.android.model.RefuelOrder;
import com.garrato.refuel.android.utils.IntentBuilder;
import com.garrato.refuel.android.utils.SharedPreferencesUtil;
import com.garrato.refuel.android.view.CircleTransform;
import com.garrato.refuel.android.view.RoundImageView;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;

import org.apache.commons.lang3.StringUtils;

public class MineActivity extends BaseActivity implements View.OnClickListener {
    
    public final static String TAG = MineActivity.class.getSimpleName();
    
    private TextView recharge;
    
    private TextView collect;
    
    private TextView tv_login;
    
    private TextView tv_history;
    
    private ImageView iv_back;
    
    private RoundImageView user_face;
    
    private View userinfo;
    
    private View car_info;
    
    private View setting;
    
    private TextView tv_telNum;
    
    private View advice;
    
    private LinearLayout ll_bondNum;
    
    public static RefuelOrder mOrder = null;
    
    public static GasStation mStation = null;
    
    public static final int RETURN_HEAD_PIC = 4;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, because Android throws once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.la_activity_mine);
        // initView fills the screen once before the receiver exists, so the first state shown does
        // not wait for a broadcast.
        initView();
        
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(KakaConstants.INTENT_ACTION_MODIFY_USERINFO);
        intentFilter.addAction(KakaConstants.INTENT_ACTION_LOGIN);
        // Each registration here must be matched by the unregisterReceiver call in onDestroy, or
        // the activity leaks the receiver.
        registerReceiver(mReceiver, intentFilter);
        
    }
    
    public void initView() {
        iv_back = (ImageView)findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        
        user_face = (RoundImageView)findViewById(R.id.user_face);
        
        tv_history = (TextView)findViewById(R.id.history);
        tv_history.setOnClickListener(this);
        
        recharge = (TextView)findViewById(R.id.recharge);
        recharge.setOnClickListener(this);
        
        collect = (TextView)findViewById(R.id.collect);
        collect.setOnClickListener(this);
        
        userinfo = findViewById(R.id.userinfo);
        userinfo.setOnClickListener(this);
        
        advice = findViewById(R.id.advice);
        advice.setOnClickListener(this);
        
        tv_login = (TextView)findViewById(R.id.tv_login);
        tv_telNum = (TextView)findViewById(R.id.tv_telNum);
        ll_bondNum = (LinearLayout)findViewById(R.id.tv_bondNum);
        car_info = findViewById(R.id.car_info);
        car_info.setOnClickListener(this);
        
        View rechargeHistory = findViewById(R.id.recharge_history);
        rechargeHistory.setOnClickListener(this);
        setting = findViewById(R.id.setting);
        setting.setOnClickListener(this);
        Log.i("info", "11111111111111");
        // This has to stay last, since rebindView writes to tv_login and user_face, which are only
        // assigned above.
        rebindView();
        
    }
    
    @Override
    public void onClick(View v) {
        
        // setting and advice open their screens without a token check; every other row except back
        // opens login when the stored token is empty.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.recharge:
                
                if (TextUtils.isEmpty((String)SharedPreferencesUtil.getData("token", ""))) {
                    IntentBuilder.jumpToLoginActivity(this);
                } else {
                    IntentBuilder.jumpToCouponActivity(this, KakaConstants.MY_WALLET);
                }
                
                break;
            
            case R.id.userinfo:
                // Both branches close this screen, so pressing back from login or user info skips
                // this activity.
                if (TextUtils.isEmpty((String)SharedPreferencesUtil.getData("token", ""))) {
                    IntentBuilder.jumpToLoginActivity(this);
                    finish();
                }
                else {
                    IntentBuilder.jumpToUserInfoActivity(this);
                    finish();
                }
                
                break;
            
            case R.id.car_info:
                // Only the car branch finishes; after logging in, back returns here and a login
                // broadcast refreshes the screen.
                if (TextUtils.isEmpty((String)SharedPreferencesUtil.getData("token", ""))) {
                    IntentBuilder.jumpToLoginActivity(this);
                }
                else {
                    IntentBuilder.jumpToCarActivity(this);
                    finish();
                }
                
                break;
            // 加油历史
            case R.id.history:
                // Neither branch finishes, so this screen stays on the back stack under history or
                // login.
                if (TextUtils.isEmpty((String)SharedPreferencesUtil.getData("token", ""))) {
                    IntentBuilder.jumpToLoginActivity(this);
                }
                else {
                    IntentBuilder.jumpToRefuelHistory(this);
                }
                
                break;
            // 充值历史
            case R.id.recharge_history:
                if (TextUtils.isEmpty((String)SharedPreferencesUtil.getData("token", ""))) {
                    IntentBuilder.jumpToLoginActivity(this);
                }
                else {
                    IntentBuilder.jumpToRechargeHistoryActivity(this);
                    finish();
                }
                break;
            // 收藏
            case R.id.collect:
                if (TextUtils.isEmpty((String)SharedPreferencesUtil.getData("token", ""))) {
                    IntentBuilder.jumpToLoginActivity(this);
                }
                else {
                    IntentBuilder.jumpToCollectActivity(this);
                    finish();
                }
                break;
            case R.id.setting:
                IntentBuilder.jumpToSettingActivity(this);
                finish();
                break;
            case R.id.advice:
                IntentBuilder.jumpToReportActivity(this);
                finish();
                break;
            default:
                break;
        }
    }
    
    // 收到用户信息修改或登录广播时刷新用户信息
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // onReceive runs on the main thread by default, so rebindView can touch views
            // directly.
            rebindView();
        }
    };
    
    /**
     * Logged in means the stored token is non-empty; the else branch restores the logged-out label
     * and default avatar.
     */
    public void rebindView() {
        if (!TextUtils.isEmpty((String)SharedPreferencesUtil.getData("token", ""))) {
            
            Log.i("info", "22222222222");
            
            // 设置name
            
            tv_login.setText((String)SharedPreferencesUtil.getData("username", ""));
            
            // The avatar is stored either as a server image path or as Base64 image bytes, and the
            // suffix test below tells them apart.
            String face = (String)SharedPreferencesUtil.getData("user_face", "");
            Log.i("info", "face====http://203.0.113.10" + face);
            
            // 以 jpg 结尾的是服务器上的图片路径，否则是 Base64 编码的图片数据
            face = StringUtils.substringAfter(face, ".");
            // substringAfter cuts at the first dot, so "head/123.jpg" gives "jpg" and loads from
            // the server, while "a.b.jpg" gives "b.jpg" and a value with no dot gives "", and both
            // of those take the Base64 branch.
            if (face.equals("jpg")) {
                Log.i("info", "face111====http://203.0.113.10" + face);
                // face now holds only the suffix, so the full stored path is read again and
                // appended to IMAGE_HOST; the placeholder shows until Picasso finishes, then
                // CircleTransform crops the image round.
                Picasso.with(this).load(KakaApi.IMAGE_HOST + (String)SharedPreferencesUtil.getData("user_face", ""))
                    .placeholder(R.drawable.my_default_image).transform(new CircleTransform()).into(user_face);
            }
            else {
                String imageBase64 = (String)SharedPreferencesUtil.getData("user_face", "");
                // The raw stored string is decoded with the NO_PADDING flag, and the bytes are
                // turned into a Drawable through an in-memory stream.
                byte[] data = Base64.decode(imageBase64.getBytes(), Base64.NO_PADDING);
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                // Drawable.createFromStream returns null when the bytes are not a decodable image,
                // which leaves user_face with no image.
                user_face.setImageDrawable(Drawable.createFromStream(bais, "product_image"));
            }
        }
        else {
            // Made visible again in case the view was hidden, and the text reads "not logged in".
            tv_login.setVisibility(View.VISIBLE);
            tv_login.setText("未登录");
            user_face.setImageResource(R.drawable.my_default_image);
            
        }
        Log.i("info", "333333333333333");
        
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreate, so no broadcast can call rebindView on
        // views of a destroyed activity.
        unregisterReceiver(mReceiver);
    }
    
}
