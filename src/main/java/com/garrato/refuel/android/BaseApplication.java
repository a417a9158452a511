/*
 * Sets up the process once: attachBaseContext records the singleton and registers a WeChat API
 * client before any component runs. onCreate then starts JPush in debug mode, sets the push alias
 * through JPushUtils, and stores the internal files path.
 */
package com.garrato.refuel.android;

import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.garrato.refuel.android.push.JPushUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class BaseApplication extends Application {
    public static String SYS_CACHE_PATH;
    public static boolean isDebug = true;
    private static BaseApplication sInstance;
    private IWXAPI api;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Assigned here rather than in onCreate, so getInstance is non-null before any provider or
        // activity starts.
        sInstance = this;
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", false);
        api.registerApp("WX_APP_ID_PLACEHOLDER");

    }

    @Override
    public void onCreate() {
        super.onCreate();
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        //设置别名
        JPushUtils utils = new JPushUtils(this);
        utils.setAlias();

        // SYS_CACHE_PATH stays null until onCreate reaches this line.
        SYS_CACHE_PATH = this.getFilesDir().getPath();
    }

    public static BaseApplication getInstance() {
        return sInstance;
    }
}
