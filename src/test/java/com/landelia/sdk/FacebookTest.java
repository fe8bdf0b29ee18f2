/*
 * Checks the Facebook-related Platform calls and the channel file. The tests read what was logged
 * under a tag through Robolectric's ShadowLog and compare it with expected strings: event names,
 * values and parameters for AppEventsLogger, and the link for ShareDialog. Facebook login is
 * driven by setting an AccessToken and clicking the login screen's button. The test then checks
 * the request SdkServer received and the later login branch. The game, listener, server and
 * helpers such as init, next, click, waitFor and settle come from SdkTestBase.
 */
package com.landelia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.facebook.AccessToken;
import com.landelia.sdk.activity.LoginActivity;
import com.landelia.sdk.activity.ShareActivity;
import com.landelia.sdk.platform.Platform;
import com.landelia.sdk.platform.PlatformBean;
import com.landelia.sdk.util.GeneraryUsing;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Jobs 12, 13, 14 and 16: Facebook events, share and login, and the channel file. */
public class FacebookTest extends SdkTestBase {

	/**
	 * Collects every message logged under the tag, in order. A trailing " (com.landelia.sdk)" is
	 * removed so the expected strings stay short. For example, "x (com.landelia.sdk)" becomes "x",
	 * while "deactivate com.landelia.sdk" is kept as it is.
	 */
	private static List<String> logged(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			// The parentheses are escaped and the pattern is anchored with $, so only a suffix at
			// the very end is removed.
			messages.add(item.msg.replaceAll(" \\(com.landelia.sdk\\)$", ""));
		}
		return messages;
	}

	@Test
	public void standardEventsReachTheLoggerWithValuesAndParameters() {
		Platform.initfacebook(game);
		Platform.activatedApp(game);
		Platform.completedRegistration(game);
		Platform.purchased(game, 2, 4.99);
		Platform.addedPaymentInfo(game, 1);
		Platform.closeEvent(game);
		// The expected list follows the order of the calls above. initfacebook adds no entry under
		// this tag. The purchase carries 4.99 as its value and the item count 2 as fb_num_items.
		assertEquals("[fb_mobile_activate_app null {}, "
				+ "fb_mobile_complete_registration null {fb_registration_method=gamesdk}, "
				+ "fb_mobile_purchase 4.99 {fb_content_id=HDFU-8452, fb_content_type=product, fb_currency=USD, fb_num_items=2}, "
				+ "fb_mobile_add_payment_info null {fb_success=1}, deactivate com.landelia.sdk]", logged("AppEventsLogger").toString());
	}

	@Test
	public void customEventsReachTheLoggerWithValuesAndParameters() {
		Platform.userLevel5(game, 5);
		Platform.userLevelBlock(game, 6);
		Platform.LogInNumber_SecondDay(game, 7);
		Platform.LogInRate_SecondDay(game, "0.5");
		Platform.getTheGift(game, 8);
		Platform.firstPurchasedUserNumber(game, 9);
		Platform.dailyPurchased_AllUser(game, 10.5);
		Platform.dailyPurchased_NewUser(game, 2.5);
		Platform.countARPU(game, "1.2");
		Platform.whoWantToPay(game, 11);
		// Events called with a money amount carry it as the value plus fb_currency=USD. The others
		// carry a null value and a single parameter holding the passed number or string.
		assertEquals("[userLevel5 null {Level5=5}, userLevelBlock null {LevelBlock=6}, "
				+ "LogInNumber_SecondDay null {LogInSecondDay=7}, LogInRate_SecondDay null {LogInRateSecondDay=0.5}, "
				+ "getTheGift null {GetGiftNumber=8}, firstPurchasedUserNumber null {FirstPurchasedUser=9}, "
				+ "dailyPurchased_AllUser 10.5 {fb_currency=USD}, dailyPurchased_NewUser 2.5 {fb_currency=USD}, "
				+ "countARPU null {ARPU =1.2}, whoWantToPay null {WantToPayUser =11}]", logged("AppEventsLogger").toString());
	}

	@Test
	public void shareHandsTheLinkToTheShareDialogAndCloses() {
		// Only a link is passed, so the ShareDialog entry shows quote and hashtag as null.
		Platform.faceBookShare(game, "https://example.org/page");
		ShareActivity share = next(game, ShareActivity.class);
		assertTrue(share.isFinishing());
		assertEquals("[share https://example.org/page quote=null hashtag=null]", logged("ShareDialog").toString());
	}

	@Test
	public void facebookLoginWithTokenLogsInAndLaterLoginTakesThirdPartyBranch() {
		init();
		Platform.login(game, listener);
		LoginActivity login = next(game, LoginActivity.class);
		// The token must be current before the click, because the button's login path reads it
		// then.
		AccessToken.setCurrentAccessToken(new AccessToken("fb-token-1"));
		click(login, "bt_fb_login");
		waitFor(() -> listener.calls.contains("login 11"));
		// The Facebook login request is the last one SdkServer received, and it must carry the
		// token as the fbtoken key.
		assertTrue(server.received.get(server.received.size() - 1).contains("<key>fbtoken</key><value>fb-token-1</value>"));
		assertEquals("fb1@facebook.user", listener.user.uid);
		assertTrue(GeneraryUsing.getIsThirdLogin(game));

		// After a third-party login, Platform.login returns 10 and shows a dialog instead of
		// opening the login screen directly.
		assertEquals(10, Platform.login(game, listener));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button's work is posted to the main looper, so the looper is idled before
		// the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(game).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), opened.getComponent().getClassName());
		// Confirming opens the login screen in switch mode, marked by the string extra "true".
		assertEquals("true", opened.getStringExtra("isSwitch"));
	}

	@Test
	public void facebookLoginWithoutTokenIsCancelledAndSendsNothing() {
		init();
		Platform.login(game, listener);
		LoginActivity login = next(game, LoginActivity.class);
		click(login, "bt_fb_login");
		// Lets any pending work finish, so a request sent late would still be counted below.
		settle();
		// The single request is the session request from init, so the click sent nothing.
		assertEquals(1, server.received.size());
		assertFalse(listener.calls.contains("login 11"));
	}

	@Test
	public void channelFileFillsApiUserAndKey() {
		// The fields are cleared first, so the assertions can only pass if readChannelId itself
		// filled them.
		PlatformBean.soapUser = "";
		PlatformBean.soapPwd = "";
		assertTrue(GeneraryUsing.readChannelId(game));
		assertEquals("test", PlatformBean.soapUser);
		assertEquals("test", PlatformBean.soapPwd);
	}
}
