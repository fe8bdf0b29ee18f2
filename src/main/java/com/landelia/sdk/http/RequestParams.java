package com.landelia.sdk.http;

/**
 * 表單參數：loopj 1.4.4 的 RequestParams，以 application/x-www-form-urlencoded 送出。
 */
public class RequestParams extends com.loopj.android.http.RequestParams {
}
