/*
 * Screen for writing a station review: the user picks a 1 to 5 star score, types text, and submits
 * both to the comments endpoint. The station and order ids come from the launching intent's "id"
 * and "orderid" extras. If "id" is absent, they come from static fields of PayActivity when the
 * comment is submitted. A status 200 reply broadcasts KakaConstants.INTENT_ACTION_COMMENT and
 * moves on to station detail through jumpStoreDetail, the same exit used by the back icon and the
 * back key. Pending requests are tagged with TAG and cancelled in onDestroy.
 */
package com.garrato.refuel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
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

import org.json.JSONException;
import org.json.JSONObject;

public class WriteCommentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request tag shared by submitComment and onDestroy, so that leaving the screen cancels an
     * unfinished submission.
     */
    public static final String     TAG = WriteCommentActivity.class.getSimpleName();
    private             RatingBar  station_rating;
    private             Button     btn_submit;
    private             EditText   et_content;
    private             ImageView  iv_back, rating1, rating2, rating3, rating4, rating5;
    /**
     * Score sent with the comment; it starts at 5, so a submission without any star tap sends
     * score 5.
     */
    private             int        mSocre = 5;
    private ToastComon toastCommom;
    /**
     * Station and order ids. They are null when the extras are missing, in which case
     * submitComment fills both and jumpStoreDetail fills id from PayActivity.
     */
    private String id, orderid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.la_activity_write_comment);

        // Extras are read once here; any exception is swallowed and leaves the ids unset, which
        // sends later code down the PayActivity fallback.
        try {
            id = getIntent().getStringExtra("id");
            orderid = getIntent().getStringExtra("orderid");
        }catch (Exception e){}
        initViews();
    }

    public void initViews() {
    	toastCommom = ToastComon.createToastConfig();
        station_rating = (RatingBar) findViewById(R.id.station_rating);

        et_content = (EditText) findViewById(R.id.content);
        // The watcher only logs; the submitted content is read from et_content at submit time.
        et_content.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d("jdoe", "comment === " + s.toString());

            }

        });

        btn_submit = (Button) findViewById(R.id.submit);
        btn_submit.setOnClickListener(this);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        rating1 = (ImageView) findViewById(R.id.rating1);
        rating1.setOnClickListener(this);
        rating2 = (ImageView) findViewById(R.id.rating2);
        rating2.setOnClickListener(this);
        rating3 = (ImageView) findViewById(R.id.rating3);
        rating3.setOnClickListener(this);
        rating4 = (ImageView) findViewById(R.id.rating4);
        rating4.setOnClickListener(this);
        rating5 = (ImageView) findViewById(R.id.rating5);
        rating5.setOnClickListener(this);


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                jumpStoreDetail();
                break;
            case R.id.rating1:
                updateRating(1);
                break;
            case R.id.rating2:
                updateRating(2);
                break;
            case R.id.rating3:
                updateRating(3);
                break;
            case R.id.rating4:
                updateRating(4);
                break;
            case R.id.rating5:
                updateRating(5);
                break;
            // Without a network, submission is skipped and a long toast is shown.
            case R.id.submit:
                if(CheckNetWork.isNetwork(this)) {
                    submitComment();
                }else {
                    toastCommom.ToastShow(this, Toast.LENGTH_LONG, "未连接网络");
                }
                break;
        }
    }

    /**
     * Builds POST parameters token, supplerId, orderId, content and score. If the intent carried
     * an id, orderid is sent as received. Otherwise both ids are taken from PayActivity.mStation
     * and PayActivity.mOrder and saved back into the fields, so a retry or jumpStoreDetail reuses
     * them. Example: with no extras, station id 12 and order id 34 give supplerId "12" and orderId
     * "34".
     */
    public void submitComment() {
        HashMap<String, String> params = new HashMap<>();

        String token = (String) SharedPreferencesUtil.getData("token", "");
        params.put("token", token);
        if (!TextUtils.isEmpty(id)) {
            params.put("supplerId", id);
            params.put("orderId", orderid);
        }else {

            if (TextUtils.isEmpty(String.valueOf(PayActivity.mStation.getId()))) {
                toastCommom.ToastShow(this, Toast.LENGTH_SHORT, "订单不存在");
                return;
            }
            id = String.valueOf(PayActivity.mStation.getId());
            orderid = String.valueOf(PayActivity.mOrder.id);
            params.put("supplerId", id);
            params.put("orderId", orderid);
        }

        // The loading dialog appears only once the request will actually be sent, and both
        // listeners dismiss it.
        showLoadingDialog();
        // Content is sent as typed, so an empty comment is still posted together with its score.
        params.put("content", et_content.getEditableText().toString());
        params.put("score", String.valueOf(mSocre));
        VseaStringRequest mStringRequest = new VseaStringRequest(KakaApi.ADD_COMMENTS,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        dissMissLoadingDialog();
                        DialogHelper.parseResponse(toastCommom, response);
                        try {
                            // Only a numeric status of 200 counts as success. A different status
                            // or unparsable JSON returns after DialogHelper.parseResponse has
                            // handled the reply, leaving the user on this screen with the text
                            // intact.
                            if (new JSONObject(response).getInt("status") != 200) {
                                return;
                            }
                        } catch (JSONException e) {
                            return;
                        }
                        // 通知其他页面评论已提交
                        Intent intent = new Intent(KakaConstants.INTENT_ACTION_COMMENT);
                        WriteCommentActivity.this.sendBroadcast(intent);
                        // Leaves the screen after a status 200 reply. On any other reply or a failure
                        // the user stays here with the comment.
                        jumpStoreDetail();

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network errors only close the dialog, with no message, so the user stays here
                // and can submit again.
                dissMissLoadingDialog();
            }
        });
        mStringRequest.setTag(TAG);
        mStringRequest.setPostParams(params);
        SingleVolley.getInstance(BaseApplication.getInstance()).addToRequestQueue(mStringRequest);
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first. jumpStoreDetail then opens station detail with the
        // same id, taken from PayActivity on the fallback path.
        super.onBackPressed();
        jumpStoreDetail();
    }

    /**
     * Opens station detail for id and finishes this screen. If id is empty and
     * PayActivity.mStation is set, that station's id is used; if both are missing, id is passed on
     * as it is.
     */
    private void jumpStoreDetail() {
        if (TextUtils.isEmpty(id) && PayActivity.mStation != null) {
            id = String.valueOf(PayActivity.mStation.getId());
        }
        IntentBuilder.jumpToStationDetailActivity(this, id);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling by TAG keeps a reply that arrives after destruction from reaching the
        // listeners, which would otherwise act on this finished activity.
        SingleVolley.getInstance(BaseApplication.getInstance()).getRequestQueue().cancelAll(TAG);

    }

    /**
     * Lights stars 1 through star, dims the rest, and stores star as the score. For example,
     * updateRating(3) shows rating1 to rating3 as clicked and rating4 and rating5 as unclicked,
     * and sets mSocre to 3. onClick passes only 1 to 5; any other value changes nothing.
     */
    private void updateRating(int star) {
            switch (star) {
                case 1:
                    rating1.setBackgroundResource(R.drawable.evaluation_clicked_stars);
                    rating2.setBackgroundResource(R.drawable.evaluation_unclicked_stars);
                    rating3.setBackgroundResource(R.drawable.evaluation_unclicked_stars);
                    rating4.setBackgroundResource(R.drawable.evaluation_unclicked_stars);
                    rating5.setBackgroundResource(R.drawable.evaluation_unclicked_stars);

                    mSocre = 1;
                    break;
                case 2:
                    rating1.setBackgroundResource(R.drawable.evaluation_clicked_stars);
                    rating2.setBackgroundResource(R.drawable.evaluation_clicked_stars);
                    rating3.setBackgroundResource(R.drawable.evaluation_unclicked_stars);
                    rating4.setBackgroundResource(R.drawable.evaluation_unclicked_stars);
                    rating5.setBackgroundResource(R.drawable.evaluation_unclicked_stars);

                    mSocre = 2;
                    break;
                case 3:
                    rating1.setBackgroundResource(R.drawable.evaluation_clicked_stars);
                    rating2.setBackgroundResource(R.drawable.evaluation_clicked_stars);
                    rating3.setBackgroundResource(R.drawable.evaluation_clicked_stars);
                    rating4.setBackgroundResource(R.drawable.evaluation_unclicked_stars);
                    rating5.setBackgroundResource(R.drawable.evaluation_unclicked_stars);

                    mSocre = 3;
                    break;
                case 4:
                    rating1.setBackgroundResource(R.drawable.evaluation_clicked_stars);
                    rating2.setBackgroundResource(R.drawable.evaluation_clicked_stars);
                    rating3.setBackgroundResource(R.drawable.evaluation_clicked_stars);
                    rating4.setBackgroundResource(R.drawable.evaluation_clicked_stars);
                    rating5.setBackgroundResource(R.drawable.evaluation_unclicked_stars);

                    mSocre = 4;
                    break;
                case 5:
                    rating1.setBackgroundResource(R.drawable.evaluation_clicked_stars);
                    rating2.setBackgroundResource(R.drawable.evaluation_clicked_stars);
                    rating3.setBackgroundResource(R.drawable.evaluation_clicked_stars);
                    rating4.setBackgroundResource(R.drawable.evaluation_clicked_stars);
                    rating5.setBackgroundResource(R.drawable.evaluation_clicked_stars);

                    mSocre = 5;
                    break;
            }
    }
}
