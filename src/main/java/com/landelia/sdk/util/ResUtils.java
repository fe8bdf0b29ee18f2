/*
 * Finds resource ids by name and type through Resources.getIdentifier, always looking in the
 * calling app's package. A lookup returns 0 when no such resource exists.
 */
package com.landelia.sdk.util;

import android.content.Context;

/**
 * 以名稱取得資源ID
 */
public class ResUtils {

	public static int getLayout(String name, Context context) {
		return getIdentifier(name, "layout", context);
	}

	public static int getId(String name, Context context) {
		return getIdentifier(name, "id", context);
	}

	public static int getStyle(String name, Context context) {
		return getIdentifier(name, "style", context);
	}

	private static int getIdentifier(String name, String type, Context context) {
		// Example: getLayout("progress_dialog", ctx) becomes getIdentifier("progress_dialog",
		// "layout", ctx.getPackageName()).
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
