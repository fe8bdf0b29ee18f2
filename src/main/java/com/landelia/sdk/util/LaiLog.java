/*
 * Wraps android.util.Log so that each level writes only while Platform.isDebug is true. The flag
 * is read on every call, so changing it takes effect for the next message.
 */
package com.landelia.sdk.util;

import android.util.Log;

import com.landelia.sdk.platform.Platform;

/**
 * 日志管理类
 *
 */
public class LaiLog {
	public static void v(String tag, String message) {
		if (Platform.isDebug) {
			Log.v(tag, message);
		}
	}
	
	public static void d(String tag, String message) {
		if (Platform.isDebug) {
			Log.d(tag, message);
		}
	}
	
	public static void i(String tag, String message) {
		if (Platform.isDebug) {
			Log.i(tag, message);
		}
	}
	
	public static void w(String tag, String message) {
		if (Platform.isDebug) {
			Log.w(tag, message);
		}
	}
	
	public static void e(String tag, String message) {
		if (Platform.isDebug) {
			Log.e(tag, message);
		}
	}
}
