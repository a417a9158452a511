/*
 * Lets the user send written feedback to the server or call a fixed hotline number after a
 * confirmation dialog. initView builds the screen and a reusable dialog once; onClick sends each
 * tap to going back, submitting (only when a network is available) or calling. report posts the
 * stored token and the text and closes the screen on success. Pending requests are cancelled by
 * tag in onDestroy.
 */
package com.garrato.refuel.android.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calnerix.android.R;
import com.garrato.refuel.android.BaseApplication;
import com.garrato.refuel.android.http.KakaApi;
import com.garrato.refuel.android.http.SingleVolley;
import com.garrato.refuel.android.http.VseaStringRequest;
import com.garrato.refuel.android.utils.CheckNetWork;
import com.garrato.refuel.android.utils.SharedPreferencesUtil;
import com.garrato.refuel.android.utils.ToastComon;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every click on this screen goes through its own onClick.
 */
public class ReportActivity extends BaseActivity implements View.OnClickListener {

    private Button submit;
    /**
     * Static tag shared by this screen's requests, so onDestroy cancels them together.
     */
    public static String TAG = ReportActivity.class.getSimpleName();
    private ToastComon toastCommom;
    private ImageView iv_back;
    private TextView tv_serviceTelNum, tv_TelNum;
    private LinearLayout ll_callNum;
    private EditText et_content;
    private Button btnCancel;
    private TextView dialog_msg ,dialog_num;
    private Button btnOK;
    private AlertDialog dialog;
    private LinearLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.la_activity_report);
        initView();
    }

    private void initView() {
        toastCommom = ToastComon.createToastConfig();
        // The dialog layout is inflated once and its views kept in fields, so each callNum reuses
        // the same views and the same AlertDialog.
        layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog, null);
        btnCancel = (Button) layout.findViewById(R.id.dialog_cancel);
        btnOK = (Button) layout.findViewById(R.id.dialog_ok);
        dialog_msg = (TextView) layout.findViewById(R.id.dialog_msg);
        dialog_num = (TextView) layout.findViewById(R.id.dialog_msg1);

        dialog = new AlertDialog.Builder(ReportActivity.this).create();

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        submit = (Button) findViewById(R.id.tv_submit);
        submit.setOnClickListener(this);
        tv_serviceTelNum = (TextView) findViewById(R.id.tv_serviceTelNum);
        ll_callNum = (LinearLayout) findViewById(R.id.ll_callNum);
        tv_TelNum = (TextView) findViewById(R.id.tv_TelNum);
        ll_callNum.setOnClickListener(this);
        tv_serviceTelNum.setText("客服热线：");
        // The hotline number is fixed here, and callNum reads it back from this view to dial.
        tv_TelNum.setText("4000123456");
        tv_TelNum.setTextColor(getResources().getColor(R.color.main_kablue));
        tv_TelNum.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        et_content = (EditText) findViewById(R.id.et_content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_submit:
                // Submitting is attempted only when CheckNetWork reports a connection; otherwise
                // the user gets a toast and no request is made.
                if (CheckNetWork.isNetwork(this)) {
                    report();
                } else {
                    toastCommom.ToastShow(this, Toast.LENGTH_LONG, "未连接网络");
                }
                break;
            case R.id.ll_callNum:
                callNum();
                break;
        }
    }

    /**
     * Builds a dial intent for the number shown on screen but starts it only when the user
     * confirms in the dialog.
     */
    private void callNum(){
        final String num = tv_TelNum.getText().toString();
        Log.i("info", "num=" + num);
        final Intent intent =
                 new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + num);
        intent.setData(data);
        btnCancel.setVisibility(View.VISIBLE);
        dialog_num.setVisibility(View.VISIBLE);
        dialog_num.setTextColor(getResources().getColor(R.color.kaka_rea));
        dialog.setCancelable(false);
        dialog.show();
        // The content view is set after show(), so the shared layout replaces the dialog's default
        // content.
        dialog.getWindow().setContentView(layout);
        dialog.setCancelable(true);

        dialog_msg.setText("确定拨打客服热线:");
        dialog_num.setText(num);
        // The listeners are set again on each call, capturing the intent for the current number.
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // resolveActivity checks that some app can handle the call, so a device with no
                // dialer doesn't start an activity that fails; the dialog closes either way.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
                dialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                dialog.dismiss();
            }
        });
    }

    /**
     * Blank feedback is rejected locally. Otherwise the token from preferences (empty string if
     * absent) and the text are posted.
     */
    private void report() {
        if (TextUtils.isEmpty(et_content.getText().toString())) {
            toastCommom.ToastShow(this, Toast.LENGTH_SHORT, "内容不能为空");
        } else {
            showLoadingDialog();
            HashMap<String, String> map = new HashMap<>();
            map.put("token",(String) SharedPreferencesUtil.getData("token",""));
            map.put("context",et_content.getText().toString());
            VseaStringRequest stringRequest = new VseaStringRequest(KakaApi.FEEDBACK, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    dissMissLoadingDialog();
                    try{
                        JSONObject jsonObject = new JSONObject(response);
                        // A reply with a "message" key is shown as-is and the screen stays open.
                        toastCommom.ToastShow(ReportActivity.this,Toast.LENGTH_SHORT,jsonObject.getString("message"));
                    }catch (JSONException e) {
                        // A reply without "message", or one that isn't JSON, is treated as success
                        // and the screen closes.
                        Toast.makeText(ReportActivity.this, R.string.do_success, Toast.LENGTH_SHORT).show();
                        ReportActivity.this.finish();
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    dissMissLoadingDialog();
                    toastCommom.ToastShow(ReportActivity.this, Toast.LENGTH_SHORT, "请求失败");
                }
            });
            stringRequest.setPostParams(map);
            stringRequest.setTag(TAG);
            SingleVolley.getInstance(BaseApplication.getInstance()).addToRequestQueue(stringRequest);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any feedback request still queued, so its callbacks don't run after the screen
        // is gone.
        SingleVolley.getInstance(BaseApplication.getInstance()).getRequestQueue().cancelAll(TAG);
    }
}
