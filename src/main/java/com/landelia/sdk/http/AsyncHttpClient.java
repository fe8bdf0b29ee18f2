package com.landelia.sdk.http;

import android.content.Context;

/**
 * SDK的HTTP客戶端：loopj android-async-http 1.4.4 的 AsyncHttpClient。
 * 呼叫端傳入的 Context 不需保存，請求各自帶 Context。
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {

	public AsyncHttpClient(Context context) {
		super();
	}
}
