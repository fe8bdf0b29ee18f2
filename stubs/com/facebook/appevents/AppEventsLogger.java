/*
 * Stand-in for the Facebook Android SDK (sign-in, app-event and share services are not rebuilt here;
 * the real SDK comes as AARs that need Android support libraries and resource merging). Only the
 * members that the SDK calls, doing the plain work that a run can observe.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeMap;

/**
 * Writes each event to the Android log under the tag AppEventsLogger, as
 * "name value {param=value, ...}", where the real logger would send it to Facebook.
 */
public class AppEventsLogger {

	public static final String TAG = "AppEventsLogger";
	private final String packageName;

	private AppEventsLogger(Context context) {
		this.packageName = context.getPackageName();
	}

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger(context);
	}

	public static void deactivateApp(Context context) {
		Log.i(TAG, "deactivate " + context.getPackageName());
	}

	public void logEvent(String eventName) {
		logEvent(eventName, null);
	}

	public void logEvent(String eventName, Bundle parameters) {
		log(eventName, null, parameters);
	}

	public void logEvent(String eventName, double valueToSum, Bundle parameters) {
		log(eventName, valueToSum, parameters);
	}

	private void log(String eventName, Double valueToSum, Bundle parameters) {
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		if (parameters != null) {
			for (String key : parameters.keySet()) {
				params.put(key, parameters.get(key));
			}
		}
		Log.i(TAG, eventName + " " + valueToSum + " " + params + " (" + packageName + ")");
	}
}
