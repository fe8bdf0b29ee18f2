/*
 * Opens PlatformBean.FindPwdURL in a WebView that fills the screen; RegisterJobsTest reads the
 * loaded URL back from that WebView.
 */
package com.landelia.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.landelia.sdk.platform.PlatformBean;

/**
 * 找回密碼網頁
 */
public class FindPwdActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(PlatformBean.FindPwdURL);
	}
}
