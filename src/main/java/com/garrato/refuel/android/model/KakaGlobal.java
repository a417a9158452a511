/*
 * Treats the user as logged in when shared preferences hold a non-empty string under the key
 * token. A missing entry falls back to the empty string, which counts as logged out.
 */
package com.garrato.refuel.android.model;

import android.text.TextUtils;

import com.garrato.refuel.android.utils.SharedPreferencesUtil;

public class KakaGlobal {


    public static  boolean isLogin(){
        String token=(String)SharedPreferencesUtil.getData("token", "");
        if(!TextUtils.isEmpty(token)){
            return true;
        }else{
            return false;
        }
    }

}
