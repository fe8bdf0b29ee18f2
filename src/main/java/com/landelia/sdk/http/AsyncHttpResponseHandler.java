package com.landelia.sdk.http;

/**
 * 回應處理：loopj 1.4.4 的 AsyncHttpResponseHandler，回呼 onSuccess(String)、onFailure(Throwable)
 * 在建立它的執行緒（主執行緒）上執行。
 */
public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
}
