/*
 * Stand-in for the Google Play in-app billing helper (IabHelper and its classes), which talks to the
 * Play Store billing service; that service is not rebuilt here. With no Play Store on the device the
 * buy intent resolves to nothing and a purchase fails at once: the stand-in answers unpaid.
 */
package com.landelia.sdk.google;

public class IabResult {

	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + message + " (response: " + response + ")";
	}
}
