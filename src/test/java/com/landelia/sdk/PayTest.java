/*
 * Tests in-app payment through GoogleService. Platform.pay opens GoogleService. When a buy screen
 * is registered, the test answers its buy request as bought. The purchase is then checked by
 * SdkServer's payment endpoint, consumed and reported to the listener. Without a buy screen, the
 * flow closes with no result. Inventory is read back through IabHelper to see whether a purchase
 * was consumed.
 */
package com.landelia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.landelia.sdk.google.IabHelper;
import com.landelia.sdk.google.Inventory;
import com.landelia.sdk.platform.Platform;
import com.landelia.sdk.platform.PlatformBean;
import com.landelia.sdk.services.GoogleService;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Job 11: pay through GoogleService, the billing stand-in and the payment server stand-in. */
public class PayTest extends SdkTestBase {

	/** Test code alone makes billing paid: a buy screen that takes the buy intent. */
	private void installBuyScreen() {
		// Registers an activity that resolves IabHelper.ACTION_BUY. Without it, the buy intent has
		// nowhere to go and the flow closes as unpaid.
		ResolveInfo buyScreen = new ResolveInfo();
		buyScreen.activityInfo = new ActivityInfo();
		buyScreen.activityInfo.packageName = "com.android.vending";
		buyScreen.activityInfo.name = "BuyScreen";
		shadowOf(game.getPackageManager()).addResolveInfoForIntent(new Intent(IabHelper.ACTION_BUY), buyScreen);
	}

	private GoogleService pay(String sku) {
		// Each payment uses server id s1, price "4.99" and order id "order-1". The order id comes
		// back in the purchase data as developerPayload.
		Platform.pay(game, "s1", "ann@mail.com", sku, "4.99", "order-1", listener);
		return next(game, GoogleService.class);
	}

	/** The buy screen answers that the sku was bought. */
	private static void buy(GoogleService service, String sku) {
		// Waits until GoogleService has asked for a result, then checks that the request is for
		// the expected sku.
		waitFor(() -> shadowOf(service).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult asked = shadowOf(service).getNextStartedActivityForResult();
		assertEquals(sku, asked.intent.getStringExtra("sku"));
		Intent answer = new Intent()
				.putExtra(IabHelper.RESPONSE_INAPP_PURCHASE_DATA, "{\"productId\":\"" + sku + "\",\"developerPayload\":\"order-1\"}")
				.putExtra(IabHelper.RESPONSE_INAPP_SIGNATURE, "signature");
		// Delivers RESULT_OK with purchase data and a signature, as the buy screen would after a
		// purchase.
		shadowOf(service).receiveResult(asked.intent, Activity.RESULT_OK, answer);
	}

	private Inventory inventory() {
		// A one-element array, because the lambda cannot assign a local variable. The test waits
		// until the callback has filled it.
		Inventory[] owned = new Inventory[1];
		new IabHelper(game, "").queryInventoryAsync(true, null, (result, inventory) -> owned[0] = inventory);
		waitFor(() -> owned[0] != null);
		return owned[0];
	}

	@Test
	public void paidPurchaseIsCheckedByServerConsumedAndReported() {
		init();
		installBuyScreen();
		GoogleService service = pay("gem_100");
		buy(service, "gem_100");
		waitFor(() -> listener.calls.contains("pay 31"));
		assertEquals("gem_100", listener.purchase.getSku());
		// The payment request is the last one the server received.
		String sent = server.received.get(server.received.size() - 1);
		assertTrue(sent.startsWith("/onlinepay/payment/pay/"));
		// assertTrue takes each field as its message, so a failure names the field that is
		// missing. The email is URL-encoded, so "@" appears as "%40".
		for (String field : new String[] {"amount=4.99", "email=ann%40mail.com", "sid=s1", "outer_order_id=order-1",
				"gameid=10002", "sessionId=" + Platform.sessionid, "hash="}) {
			assertTrue(field, sent.contains(field));
		}
		// A purchase that was paid and checked is consumed, so it is no longer in the inventory.
		assertNull(inventory().getPurchase("gem_100"));
		assertTrue(service.isFinishing());
	}

	@Test
	public void unpaidClosesWithoutResult() {
		init();
		GoogleService service = pay("gem_200");
		waitFor(service::isFinishing);
		settle();
		assertFalse(listener.calls.toString().contains("pay"));
		// Only the session request was sent, so closing unpaid sends nothing.
		assertEquals(1, server.received.size());
	}

	@Test
	public void refusedPurchaseStaysUnconsumedAndNextPayConsumesItFirst() {
		init();
		installBuyScreen();
		PlatformBean.soapUser = "not-the-api-user"; // the server then finds the hash wrong
		GoogleService refused = pay("gem_300");
		buy(refused, "gem_300");
		waitFor(() -> "Google Play 驗證失敗".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(listener.calls.toString().contains("pay"));
		// A purchase the server refused stays in the inventory, unconsumed.
		assertEquals("gem_300", inventory().getPurchase("gem_300").getSku());

		PlatformBean.soapUser = "test";
		GoogleService again = pay("gem_300");
		buy(again, "gem_300"); // the flow runs only after the earlier purchase was consumed
		waitFor(() -> listener.calls.contains("pay 31"));
		assertNull(inventory().getPurchase("gem_300"));
	}
}
