/*
 * Stand-in for the Facebook Android SDK (sign-in, app-event and share services are not rebuilt here;
 * the real SDK comes as AARs that need Android support libraries and resource merging). Only the
 * members that the SDK calls, doing the plain work that a run can observe.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {

	private static final String TAG = "FacebookSdk";

	public static void sdkInitialize(Context context) {
		Log.d(TAG, "initialized for " + context.getPackageName());
	}

	public static void setIsDebugEnabled(boolean enabled) {
		Log.d(TAG, "debug " + enabled);
	}

	public static void addLoggingBehavior(LoggingBehavior behavior) {
		Log.d(TAG, "logging " + behavior);
	}
}
