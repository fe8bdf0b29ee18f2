/*
 * Stand-in for the Facebook Android SDK (sign-in, app-event and share services are not rebuilt here;
 * the real SDK comes as AARs that need Android support libraries and resource merging). Only the
 * members that the SDK calls, doing the plain work that a run can observe.
 */
package com.facebook;

public final class AccessToken {

	private static AccessToken currentAccessToken;
	private final String token;

	public AccessToken(String token) {
		this.token = token;
	}

	/** The token of the signed-in Facebook user; none until a caller sets one. */
	public static AccessToken getCurrentAccessToken() {
		return currentAccessToken;
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		currentAccessToken = accessToken;
	}

	public String getToken() {
		return token;
	}
}
