/*
 * Stand-in for the Facebook Android SDK (sign-in, app-event and share services are not rebuilt here;
 * the real SDK comes as AARs that need Android support libraries and resource merging). Only the
 * members that the SDK calls, doing the plain work that a run can observe.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

	/** Hands an activity result on to the Facebook dialog that asked for it; none does here. */
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return new CallbackManager() {
				@Override
				public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
					return false;
				}
			};
		}
	}
}
