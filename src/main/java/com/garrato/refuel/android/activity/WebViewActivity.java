/*
 * Full-screen page with no title bar that loads KakaApi.ABOUT into a WebView, where the back image
 * closes the screen.
 */
package com.garrato.refuel.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.calnerix.android.R;
import com.garrato.refuel.android.http.KakaApi;

/**
 * Shows the "about" page (KakaApi.ABOUT).
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_back;
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before any content is set, so it comes ahead of
		// setContentView; requesting it afterwards throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.la_activity_webview);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		webview = (WebView) findViewById(R.id.webview);
		// Links in the page open here rather than in a browser.
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(KakaApi.ABOUT);
	}

	@Override
	public void onClick(View v) {
		// Only iv_back registers this listener, so every other id falls through and does nothing.
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}
}
