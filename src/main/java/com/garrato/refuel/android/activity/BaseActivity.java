/*
 * Base for the app's screens. It removes the title bar and owns one lazily created loading dialog,
 * which subclasses show before a request and dismiss in its callbacks.
 */
package com.garrato.refuel.android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.garrato.refuel.android.view.CustomProgressDialog;

public class BaseActivity extends FragmentActivity {
    private CustomProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * 自定义发送消息请求时的loading
     */
    public void showLoadingDialog() {
        // An existing dialog is reused, so repeated calls before a dismiss show the same single
        // dialog.
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(this);
            progressDialog.setMessage("请求数据中......");
        }
        progressDialog.show();
    }

    /**
     * 关闭LoadingDialog
     */
    public void dissMissLoadingDialog() {
        // The field is nulled so the next show builds a fresh dialog; a second call with nothing
        // open does nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog together with the activity.
        dissMissLoadingDialog();
    }

}
