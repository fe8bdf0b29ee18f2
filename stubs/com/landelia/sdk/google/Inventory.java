/*
 * Stand-in for the Google Play in-app billing helper (IabHelper and its classes), which talks to the
 * Play Store billing service; that service is not rebuilt here. With no Play Store on the device the
 * buy intent resolves to nothing and a purchase fails at once: the stand-in answers unpaid.
 */
package com.landelia.sdk.google;

import java.util.HashMap;
import java.util.Map;

/** The purchases owned and not yet consumed, by sku. */
public class Inventory {

	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	Inventory(Map<String, Purchase> owned) {
		purchases.putAll(owned);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
