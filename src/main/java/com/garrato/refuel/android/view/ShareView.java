/*
 * Bottom sheet that shares one gas station to WeChat, WeChat Moments, QQ or Sina Weibo through the
 * Umeng social service, then reports a successful share to the server. show copies the station's
 * name and location into fields, builds a link from KakaApi.SHARE_URL plus the station id, makes
 * the parent and the sheet visible, and slides the sheet in. Each share button builds a content
 * object for its platform from those fields, posts it, and slides the sheet out. mShareListener
 * then sends the channel, stored token and supId to KakaApi.SHARE_RESULT when the result code is
 * 200.
 */
package com.garrato.refuel.android.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calnerix.android.R;
import com.garrato.refuel.android.http.KakaApi;
import com.garrato.refuel.android.http.SingleVolley;
import com.garrato.refuel.android.http.VseaStringRequest;
import com.garrato.refuel.android.model.GasStation;
import com.garrato.refuel.android.model.User;
import com.garrato.refuel.android.utils.SharedPreferencesUtil;
import com.garrato.refuel.android.utils.ToastComon;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.io.File;
import java.util.HashMap;

public class ShareView extends LinearLayout implements View.OnClickListener
{
	
	/**
	 * Static, so every ShareView and authSSO use one controller, and each share replaces the media
	 * set by the previous one.
	 */
	public static UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	
	private String shareContent = "";
	private String shareTitle = "";
	private File localBitmap;
	private String shareUrl;
	/**
	 * Kept apart from shareUrl because shareResult sends it as the supId parameter.
	 */
	private String supId;
	private TextView tv_share_WEBCHAT, tv_share_WEBCHAT_CIRCLE, tv_share_QQ,
			tv_share_SINA;
	private CustomProgressDialog progressDialog;
	private Animation inAnimation, outAnimation;
	private Context mContext;

	private View mRootView, mParent; 
	
	private ToastComon toastComon;
	private final String TAG = ShareView.class.getSimpleName();

	public ShareView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	private void init() {
		toastComon = ToastComon.createToastConfig();
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.la_view_share, this);
		tv_share_WEBCHAT = (TextView) findViewById(R.id.share_webchat);
		tv_share_WEBCHAT.setOnClickListener(this);
		tv_share_WEBCHAT_CIRCLE = (TextView) findViewById(R.id.share_webchat_circle);
		tv_share_WEBCHAT_CIRCLE.setOnClickListener(this);
		tv_share_QQ = (TextView) findViewById(R.id.share_qq);
		tv_share_QQ.setOnClickListener(this);
		tv_share_SINA = (TextView) findViewById(R.id.share_sina);
		tv_share_SINA.setOnClickListener(this);
		mRootView = v.findViewById(R.id.view_share);
		
		inAnimation = AnimationUtils.loadAnimation(getContext(),
				R.anim.translate_from_buttom_in);
		outAnimation = AnimationUtils.loadAnimation(getContext(),
				R.anim.translate_from_buttom_out);
		outAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mRootView.setVisibility(View.GONE);
				//隐藏 父布局
				mParent.setVisibility(View.GONE);
			}
		});
		// The slide-out starts at once so the sheet ends up hidden after inflation. Its end
		// handler also hides mParent, so setParent has to be called before any out animation
		// finishes.
		mRootView.startAnimation(outAnimation);
	}
	
	public void setParent(View parent ){
		this.mParent = parent;
	}
	
	/**
	 * station must not be null. With an id of 42, shareUrl becomes KakaApi.SHARE_URL followed by
	 * 42.
	 */
	public void show( GasStation station ) {
		shareUrl = KakaApi.SHARE_URL;
		supId = String.valueOf(station.getId());
		shareUrl=shareUrl+supId;
	    Log.i("info", "shareUrl++=="+shareUrl);
		shareContent=station.getLocation();
		Log.i("info", "shareContent++=="+shareContent);
		shareTitle=station.getName();
		Log.i("info", "shareTitle++=="+shareTitle);
		//显示父布局
		mParent.setVisibility(View.VISIBLE);
		mRootView.setVisibility(View.VISIBLE);
		mRootView.startAnimation(inAnimation);
	}
	
	public void dissmiss() {
		// Only starts the slide-out; the sheet and the parent are hidden in its end handler.
		mRootView.startAnimation(outAnimation);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.share_webchat:
			shareTOWeixin();
			break;
		case R.id.share_webchat_circle:
			shareToWeiXinCircle();
			break;
		case R.id.share_qq:
			shareToQQ();
			break;
		case R.id.share_sina:
			shareToSina();
			break;
		default:
			break;
		}
		// Runs after every click, so the sheet slides away once a share has been posted.
		dissmiss();
	}
	
	public void shareToQQ(){
		
		QQShareContent qqShareContent = new QQShareContent();
		Log.i("info", "shareContent++=="+shareContent);
		// A null or empty location becomes an empty string here and in the WeChat and Moments
		// methods.
		if(!TextUtils.isEmpty(shareContent)){
			qqShareContent.setShareContent(shareContent);
		}else{
			qqShareContent.setShareContent("");
		}
		qqShareContent.setTitle(shareTitle);
		Log.i("info", "shareTitle++=="+shareTitle);
		qqShareContent.setShareImage(new UMImage(mContext, BitmapFactory.decodeResource(getResources(), R.drawable.ic_app)));
		// The link is left out when shareUrl is empty, which happens when mShareListener has
		// cleared it after an earlier share and show has not run again.
		if (!TextUtils.isEmpty(shareUrl)) {
			qqShareContent.setTargetUrl(shareUrl);
		}
		mController.setShareMedia(qqShareContent);
		mController.postShare(mContext, SHARE_MEDIA.QQ, mShareListener);
	}

	public void shareTOWeixin() {
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		if(!TextUtils.isEmpty(shareContent)){
			weixinContent.setShareContent(shareContent);
		}else{
			weixinContent.setShareContent("");
		}
		weixinContent.setTitle(shareTitle);
		weixinContent.setShareImage(new UMImage(mContext, BitmapFactory.decodeResource(getResources(), R.drawable.ic_app)));
		Log.d("jdoe","shareurl === "+shareUrl );
		
		if (!TextUtils.isEmpty(shareUrl)) {
			weixinContent.setTargetUrl(shareUrl);
		}
		mController.setShareMedia(weixinContent);
		mController.postShare(mContext, SHARE_MEDIA.WEIXIN, mShareListener);
	}

	public void shareToSina() {

		SinaShareContent sina = new SinaShareContent();
		if(!TextUtils.isEmpty(shareContent)){
			// The text is the title, an ampersand, the location if there is one, and then the
			// link; for example, title A, location B and link U give A&BU.
			sina.setShareContent(shareTitle+"&"+shareContent+shareUrl);
		}else{
			sina.setShareContent(shareTitle+"&"+shareUrl);
		}
		sina.setShareImage(new UMImage(mContext, BitmapFactory.decodeResource(getResources(), R.drawable.ic_app)));
		// Sina gets the link through setAppWebSite and the text, not through setTargetUrl.
		mController.setAppWebSite(SHARE_MEDIA.SINA, shareUrl);
		mController.setShareMedia(sina);
		mController.postShare(mContext, SHARE_MEDIA.SINA, mShareListener);
	}

	public void shareToWeiXinCircle() {

		CircleShareContent weixinContent = new CircleShareContent();
		if(!TextUtils.isEmpty(shareContent)){
			weixinContent.setShareContent(shareContent);
		}else{
			weixinContent.setShareContent("");
		}
		weixinContent.setTitle(shareTitle);
		weixinContent.setShareImage(new UMImage(mContext, BitmapFactory.decodeResource(getResources(), R.drawable.ic_app)));
		if (!TextUtils.isEmpty(shareUrl)) {
			weixinContent.setTargetUrl(shareUrl);
		}
		mController.setShareMedia(weixinContent);
		mController.postShare(mContext, SHARE_MEDIA.WEIXIN_CIRCLE,
				mShareListener);
	}
	
	public static void authSSO(int requestCode, int resultCode, Intent data){
		// Hands an activity result to the SSO handler that the shared controller holds for
		// requestCode; codes with no handler are ignored.
		UMSsoHandler  ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if(ssoHandler !=null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	SocializeListeners.SnsPostListener mShareListener = new SocializeListeners.SnsPostListener() {

		@Override
		public void onStart() {
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int eCode,
				SocializeEntity entity) {
			// 200 reports the share to the server; 40000 is a user cancel and stays silent; any
			// other code shows a toast with that code.
			if (eCode == 200) {
				String token = (String) SharedPreferencesUtil.getData("token",
						"");
				shareResult(platform.toString(), token);
			} else if (eCode != 40000) {
				// 40000 表示用户取消分享，不提示
				toastComon.ToastShow(mContext, Toast.LENGTH_SHORT, "分享失败 : error code : "
						+ eCode);
			}

			// Cleared after every result, so the next share carries a link only after show has run
			// again.
			shareUrl = null;
			localBitmap = null;
		}
	};

	/**
	 * Shows a progress dialog, then posts channel, token and supId through the shared Volley
	 * queue; the dialog closes on either a response or an error. The token defaults to an empty
	 * string when none is stored, and tagging the request with TAG lets the queue cancel it by
	 * that tag.
	 */
	private void shareResult(String channel, String token) {
		progressDialog = CustomProgressDialog.createDialog(mContext);
		progressDialog.setMessage("请求数据中");
		progressDialog.show();

		// 添加post请求
		String url = KakaApi.SHARE_RESULT;
		HashMap<String, String> postParams = new HashMap<String, String>();
		postParams.put("channel", channel);
		postParams.put("token", token);
		postParams.put("supId", supId);
		VseaStringRequest request = new VseaStringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The response body is passed to User.parse before the dialog closes.
						User.parse(response);
						progressDialog.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
					}
				});
		request.setPostParams(postParams);
		request.setTag(TAG);
		SingleVolley.getInstance(mContext).addToRequestQueue(request);
	}
}
