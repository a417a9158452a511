/*
 * Lets the user edit the invoice title, prefilled from the "user_invoice" preference. Tapping
 * complete sends a user with no saved token to the login screen. Otherwise, when online,
 * updateUserInvoice posts the title with the token, stores it locally and broadcasts
 * INTENT_ACTION_MODIFY_INVOICE, and the screen then finishes. Requests are tagged with TAG so that
 * onDestroy can cancel them.
 */
package com.garrato.refuel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calnerix.android.R;
import com.garrato.refuel.android.BaseApplication;
import com.garrato.refuel.android.http.KakaApi;
import com.garrato.refuel.android.http.SingleVolley;
import com.garrato.refuel.android.http.VseaStringRequest;
import com.garrato.refuel.android.model.KakaConstants;
import com.garrato.refuel.android.utils.CheckNetWork;
import com.garrato.refuel.android.utils.DialogHelper;
import com.garrato.refuel.android.utils.IntentBuilder;
import com.garrato.refuel.android.utils.SharedPreferencesUtil;
import com.garrato.refuel.android.utils.ToastComon;

import java.util.HashMap;

public class InvoiceActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = InvoiceActivity.class.getSimpleName();
    private TextView tv_compelete;
    private EditText et_invoice;
    private ToastComon toastCommom;
    ImageView iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.la_activity_invoice);
        initView();
    }

    private void initView() {
        toastCommom = ToastComon.createToastConfig();
        tv_compelete = (TextView) findViewById(R.id.tv_compelete);
        tv_compelete.setOnClickListener(this);
        et_invoice = (EditText) findViewById(R.id.et_title);
        et_invoice.setText((String) SharedPreferencesUtil.getData("user_invoice",""));
        try {
            // Moves the cursor to the end of the restored title; any exception thrown here is
            // printed and the screen still opens.
            et_invoice.setSelection(((String) SharedPreferencesUtil.getData("user_invoice","")).length());
        } catch (Exception e) {
            e.printStackTrace();
        }
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_compelete:
                // An empty saved token counts as signed out.
                if (TextUtils.isEmpty((String) SharedPreferencesUtil.getData(
                        "token", ""))) {
                    IntentBuilder.jumpToLoginActivity(this);
                } else {
                    if (CheckNetWork.isNetwork(this)) {
                        updateUserInvoice();
                    } else {
                        toastCommom.ToastShow(this, Toast.LENGTH_LONG, "未连接网络");
                    }
                    // finish runs after the update attempt whether or not a network was found, and
                    // also when updateUserInvoice returned early for an empty title.
                    finish();
                }
            // With no break above, the complete case falls into default, which only breaks.
            default:
                break;
        }
    }

    public void updateUserInvoice() {
        // An empty title is rejected with a toast before any dialog or request.
        if (TextUtils.isEmpty(et_invoice.getText().toString())) {
            toastCommom.ToastShow(this, Toast.LENGTH_SHORT, "发票抬头不能为空");
            return;
        }
        showLoadingDialog();
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("invoice", et_invoice.getText().toString());
        hashMap.put("token",
                (String) SharedPreferencesUtil.getData("token", ""));
        VseaStringRequest request = new VseaStringRequest(
                KakaApi.UPDATE_MEMBERINFO, new Response.Listener<String>() {
            @Override
            public void onResponse(String res) {
                // DialogHelper turns the server reply into a toast before the loading dialog
                // closes.
                DialogHelper.parseResponse(toastCommom, res);
                Log.d("devlog", "InvoiceActivity res === " + res);
                dissMissLoadingDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dissMissLoadingDialog();
            }
        });
        request.setPostParams(hashMap);
        request.setTag(TAG);
        // Queued through the application-wide instance rather than this activity.
        SingleVolley.getInstance(BaseApplication.getInstance()).addToRequestQueue(request);
        // The title is saved and the broadcast sent as soon as the request is queued, without
        // waiting for the reply, so listeners see the new title even if the server call later
        // fails.
        SharedPreferencesUtil.saveData("user_invoice", et_invoice.getText()
                .toString());
        sendBroadcast(new Intent(KakaConstants.INTENT_ACTION_MODIFY_INVOICE));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests still queued under TAG.
        SingleVolley.getInstance(this).getRequestQueue().cancelAll(TAG);
    }
}
