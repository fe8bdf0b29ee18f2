/*
 * Stand-in for the Google Play in-app billing helper (IabHelper and its classes), which talks to the
 * Play Store billing service; that service is not rebuilt here. With no Play Store on the device the
 * buy intent resolves to nothing and a purchase fails at once: the stand-in answers unpaid.
 */
package com.landelia.sdk.google;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as the billing service reports it: its JSON and signature. */
public class Purchase {

	private final String originalJson;
	private final String signature;
	private final String sku;
	private final String developerPayload;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		JSONObject json = new JSONObject(jsonPurchaseInfo);
		this.originalJson = jsonPurchaseInfo;
		this.signature = signature;
		this.sku = json.optString("productId");
		this.developerPayload = json.optString("developerPayload");
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	@Override
	public String toString() {
		return "PurchaseInfo:" + originalJson;
	}
}
