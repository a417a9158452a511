/*
 * Registers this device's push alias with the JPush SDK and remembers it in shared preferences.
 * setAlias() sends the device ID as the alias only while no alias is stored. The shared callback
 * stores the alias the SDK reports on code 0. On code 6002 it posts a message that the handler
 * turns into a new request 60 seconds later with the same callback, so a timeout keeps retrying
 * until another code comes back.
 */
package com.garrato.refuel.android.push;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.garrato.refuel.android.model.KakaConstants;
import com.garrato.refuel.android.utils.SharedPreferencesUtil;

import java.util.Set;

public class JPushUtils {
    public static final String TAG = JPushUtils.class.getSimpleName();
    Context context;

    public JPushUtils(Context context) {
        this.context = context;
    }

    /**
     * Falls back to the initial value when the telephony lookup throws; the exception is only
     * logged.
     */
    public static String getImei(Context context) {
        String imei = "11";
        try {
            TelephonyManager telephonyManager = ((TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE));
            imei = telephonyManager.getDeviceId();

        } catch (Exception e) {
            Log.e(JPushUtils.class.getSimpleName(), e.getMessage());
        }
        Log.d("jdoe", "imei === " + imei);
        return imei;
    }

    /**
     * The stored alias doubles as the done flag: once the callback has saved one, this call sends
     * nothing.
     */
    public void setAlias() {
        String recordName = getSetAliasName();
        if (TextUtils.isEmpty(recordName)) {
            setAlias(getImei(context));
        }
    }

    public void setAlias(String name) {
        JPushInterface.setAlias(context, name,
                mAliasCallback);
    }

    public String getSetAliasName() {
        return (String) SharedPreferencesUtil.getData(KakaConstants.JPUSH_USER_ID, "");
    }

    public void setAliasName(String aliasName) {
        SharedPreferencesUtil.saveData(KakaConstants.JPUSH_USER_ID, aliasName);
    }

    /**
     * Shared by both request paths, so a retried request reports here too; codes other than 0 and
     * 6002 are only logged.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            Log.d("jdoe", "alias === " + alias);
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i(TAG, logs);
                    setAliasName(alias);
                    // 建议这里往SharePreference里写一个成功设置的状态。成功设置一次后，以后不必再次设置了。
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i(TAG, logs);
                    // 延迟 60 秒来调用 Handler 设置别名
                    mHandler.sendMessageDelayed(
                            mHandler.obtainMessage(MSG_SET_ALIAS, alias),
                            1000 * 60);
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e(TAG, logs);
            }

        }

    };
    private static final int MSG_SET_ALIAS = 1001;
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    Log.d(TAG, "Set alias in handler.");
                    // The retry uses the application context and passes null for tags, with the
                    // same callback so its result is handled like the first attempt.
                    JPushInterface.setAliasAndTags(context.getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;

                default:
                    Log.i(TAG, "Unhandled msg - " + msg.what);
            }
        }
    };

}
