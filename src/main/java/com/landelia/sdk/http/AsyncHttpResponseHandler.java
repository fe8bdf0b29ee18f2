/*
 * Delivers each loopj response message through a Handler this object owns, when the handler was
 * built on a thread with a Looper and synchronous mode is off. The posted Runnable refers to both
 * the message and this handler, so both stay reachable until handleMessage runs on the looper
 * thread. In every other case, delivery falls back to the loopj superclass.
 */
package com.landelia.sdk.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 回應處理：loopj 1.4.4 的 AsyncHttpResponseHandler，回呼 onSuccess(String)、onFailure(Throwable)
 * 在建立它的執行緒（主執行緒）上執行。loopj 只以弱引用持有處理器，訊息在等待主執行緒時可能被回收而遺失，
 * 故由本類自己的 Handler 轉交訊息，處理器在訊息處理完之前一直可及。
 */
public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

	/**
	 * new Handler() binds to the looper of the thread that creates it and throws on a thread
	 * without one. In that case the field stays null instead.
	 */
	private final Handler handler = Looper.myLooper() != null ? new Handler() : null;

	@Override
	protected void sendMessage(final Message msg) {
		// With no looper, or in synchronous mode, the superclass does the delivery.
		if (handler == null || getUseSynchronousMode()) {
			super.sendMessage(msg);
		} else if (!Thread.currentThread().isInterrupted()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Runs on the handler's looper thread. InitTest runs garbage collection before
					// the looper runs to check that the answer still arrives.
					handleMessage(msg);
				}
			});
		}
	}
}
