/*
 * A Dialog built from resources found by name: createDialog applies the style "ProgressDialog" and
 * sets the named layout. setMessage writes into that layout's "progress_message" TextView, so the
 * layout must contain that id.
 */
package com.landelia.sdk.util;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * 等待對話框：樣式 ProgressDialog，版面由名稱指定，顯示一行訊息
 */
public class ProgressDialog extends Dialog {

	private ProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static ProgressDialog createDialog(Context context, String layoutName) {
		// ResUtils returns 0 when a name has no resource. With theme 0, Dialog uses its default
		// theme.
		ProgressDialog dialog = new ProgressDialog(context, ResUtils.getStyle("ProgressDialog", context));
		// The layout name must exist. A missing layout gives id 0, and setContentView cannot
		// inflate it.
		dialog.setContentView(ResUtils.getLayout(layoutName, context));
		return dialog;
	}

	public void setMessage(String message) {
		// This works only after createDialog has set the content view. If the layout has no
		// "progress_message" view, messageView is null and setText throws.
		TextView messageView = (TextView) findViewById(ResUtils.getId("progress_message", getContext()));
		messageView.setText(message);
	}
}
