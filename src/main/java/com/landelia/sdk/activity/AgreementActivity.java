/*
 * Opens PlatformBean.kIPhoneAgreementURL in a WebView that fills the screen; RegisterJobsTest
 * reads the loaded URL back from that WebView.
 */
package com.landelia.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.landelia.sdk.platform.PlatformBean;

/**
 * 用戶服務協議網頁
 */
public class AgreementActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(PlatformBean.kIPhoneAgreementURL);
	}
}
