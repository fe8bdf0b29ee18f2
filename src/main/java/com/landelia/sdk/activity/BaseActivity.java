/*
 * A common parent for SDK screens. It holds a progress dialog that is created on first use and
 * reused after that, plus a RegisterService field for subclasses to fill.
 */
package com.landelia.sdk.activity;

import android.app.Activity;

import com.landelia.sdk.services.RegisterService;
import com.landelia.sdk.util.ProgressDialog;

/**
 * SDK畫面的共同父類：等待對話框與註冊服務
 */
public class BaseActivity extends Activity {

	protected ProgressDialog dialog;
	protected RegisterService registerService;

	/**
	 * 顯示等待對話框
	 */
	public void showDialog(String message) {
		// Created the first time it is shown and reused for every later message, so each activity
		// has at most one dialog.
		if (dialog == null) {
			dialog = ProgressDialog.createDialog(this, "progress_dialog");
		}
		dialog.setMessage(message);
		dialog.show();
	}

	/**
	 * 隱藏等待對話框
	 */
	public void hiddenDialog() {
		// Does nothing if the dialog was never created or is already hidden, so it can be called
		// on every result path.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
