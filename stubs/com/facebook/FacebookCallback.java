/*
 * Stand-in for the Facebook Android SDK (sign-in, app-event and share services are not rebuilt here;
 * the real SDK comes as AARs that need Android support libraries and resource merging). Only the
 * members that the SDK calls, doing the plain work that a run can observe.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
