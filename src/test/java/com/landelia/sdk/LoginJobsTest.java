/*
 * Tests the login jobs through the SDK's screens and dialogs against SdkServer: login by hand,
 * auto login with and without the countdown dialog, saved accounts, logout and switch account.
 * State carries over between calls through the SharedPreferences file "UserInfo", where accounts
 * are saved, and through Platform's login flag. Tests seed accounts with server.addAccount and
 * GeneraryUsing.saveLoginUser, move time forward by idling the main looper, and count SdkServer's
 * received requests to prove when nothing was sent.
 */
package com.landelia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.landelia.sdk.activity.LoginActivity;
import com.landelia.sdk.platform.Platform;
import com.landelia.sdk.platform.PlatformBean;
import com.landelia.sdk.platform.UserManager;
import com.landelia.sdk.util.GeneraryUsing;
import com.landelia.sdk.util.LoginDialog;
import com.landelia.sdk.util.ProgressDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs 2, 3, 4, 7 and 8: login by hand, auto login, saved accounts, logout, switch account. */
public class LoginJobsTest extends SdkTestBase {

	@Test
	public void loginByHandReportsUserClosesScreenAndSavesAccountEncrypted() {
		init();
		LoginActivity login = loginByHand("ann@mail.com", "secret12");
		assertEquals("ann@mail.com", listener.user.uid);
		assertTrue(login.isFinishing());
		assertTrue(Platform.getInstance().isLogin());
		assertEquals("ann@mail.com", GeneraryUsing.getLastLoginUser(game));
		// Reads the raw preference to show that the account name is stored but the password is not
		// stored as plain text. The password is still recovered by getPasswordByUsername below.
		String stored = game.getSharedPreferences("UserInfo", 0).getString("AllLoginUser", "");
		assertTrue(stored.contains("ann@mail.com"));
		assertFalse(stored.contains("secret12"));
		assertEquals("secret12", GeneraryUsing.getPasswordByUsername(game, "ann@mail.com"));
	}

	@Test
	public void wrongPasswordShowsToastAndNoResult() {
		init();
		server.addAccount("ann@mail.com", "secret12");
		Platform.login(game, listener);
		LoginActivity login = next(game, LoginActivity.class);
		type(login, "login_username", "ann@mail.com");
		type(login, "login_password", "wrong999");
		click(login, "login_login");
		// The toast comes only after the server has answered, so the test waits for it.
		waitFor(() -> "帳號密碼錯誤".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(listener.calls.contains("login 11"));
		// The screen stays open after a failed login so the player can try again.
		assertFalse(login.isFinishing());
	}

	@Test
	public void emptyAccountOrPasswordShowsToastAndSendsNothing() {
		init();
		Platform.login(game, listener);
		LoginActivity login = next(game, LoginActivity.class);
		type(login, "login_username", "");
		type(login, "login_password", "secret12");
		click(login, "login_login");
		// The toast is checked at once, without waiting, so the empty-field check runs during the
		// click itself, before any request.
		assertEquals("帳號不能為空", ShadowToast.getTextOfLatestToast());
		type(login, "login_username", "ann@mail.com");
		type(login, "login_password", "");
		click(login, "login_login");
		assertEquals("密碼不能為空", ShadowToast.getTextOfLatestToast());
		settle();
		assertEquals(1, server.received.size()); // the session request alone
	}

	@Test
	public void autoLoginCountsDownThenLogsIn() {
		init();
		server.addAccount("ann@mail.com", "secret12");
		GeneraryUsing.saveLoginUser(game, "ann@mail.com", "secret12");
		// With a count of 2 and the main looper idled, no login request has been sent at 1500 ms.
		// The login arrives after 2100 ms in total.
		UserManager.setDelayLogin(true, 2);
		assertEquals(10, Platform.login(game, listener));
		// Idling lets the countdown dialog appear, since it is shown through the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		settle();
		assertEquals(1, server.received.size()); // still counting down
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		waitFor(() -> listener.calls.contains("login 11"));
		assertEquals("ann@mail.com", listener.user.uid);
		// The countdown dialog is closed once login has succeeded.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void switchDuringCountdownOpensLoginScreenAndSendsNothing() {
		init();
		GeneraryUsing.saveLoginUser(game, "ann@mail.com", "secret12");
		Platform.login(game, listener);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The change-user button in the countdown dialog stops the countdown and opens the login
		// screen. Five seconds of looper time then pass without any login request.
		dialog.findViewById(com.landelia.sdk.util.ResUtils.getId("game_change_user", game)).performClick();
		next(game, LoginActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		settle();
		assertEquals(1, server.received.size());
		assertFalse(listener.calls.contains("login 11"));
	}

	@Test
	public void autoLoginWithoutCountdownViewLogsInBehindProgressDialog() {
		init();
		server.addAccount("ann@mail.com", "secret12");
		GeneraryUsing.saveLoginUser(game, "ann@mail.com", "secret12");
		UserManager.setShowAutoLoginView(false);
		Platform.login(game, listener);
		// Checked without idling, so the progress dialog is shown during the login call itself.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		waitFor(() -> listener.calls.contains("login 11"));
		assertEquals("ann@mail.com", listener.user.uid);
	}

	@Test
	public void failedAutoLoginReportsTwelve() {
		init();
		server.addAccount("ann@mail.com", "secret12");
		// The saved password differs from the one the server holds, so the automatic attempt is
		// refused.
		GeneraryUsing.saveLoginUser(game, "ann@mail.com", "changed1");
		UserManager.setShowAutoLoginView(false);
		Platform.login(game, listener);
		waitFor(() -> listener.calls.contains("login 12"));
		assertNull(listener.user);
		assertFalse(Platform.getInstance().isLogin());
	}

	@Test
	public void loginAnswerWithoutCustomerOrFaultShowsErrorAndReportsTwelve() {
		init();
		GeneraryUsing.saveLoginUser(game, "ann@mail.com", "secret12");
		UserManager.setShowAutoLoginView(false);
		// Login then gets an answer with neither a customer nor a fault. That answer must still
		// end in code 12 with an error toast and the dialog hidden.
		PlatformBean.SOAPLOGINURL = PlatformBean.qRegisterUrl; // answers JSON, not a SOAP envelope
		Platform.login(game, listener);
		waitFor(() -> listener.calls.contains("login 12"));
		assertEquals("系統錯誤", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void savedAccountsListShowsWithTwoAndPickingFillsBothFields() {
		init();
		// Auto login is turned off so that login opens the screen and the saved-account list can
		// be checked.
		GeneraryUsing.setIsAutoLogin(game, false);
		GeneraryUsing.saveLoginUser(game, "ann@mail.com", "secret12");
		Platform.login(game, listener);
		LoginActivity one = next(game, LoginActivity.class);
		// With one saved account the arrow is hidden. It appears from two saved accounts on.
		assertEquals(View.GONE, view(one, "login_down_arrow").getVisibility());

		GeneraryUsing.saveLoginUser(game, "bob@mail.com", "bobpass1");
		Platform.login(game, listener);
		LoginActivity login = next(game, LoginActivity.class);
		// The username field is filled with the account saved last.
		assertEquals("bob@mail.com", ((EditText) view(login, "login_username")).getText().toString());
		assertEquals(View.VISIBLE, view(login, "login_down_arrow").getVisibility());
		click(login, "login_down_arrow");
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		// The list order is not fixed, so the index of the first account is looked up before it is
		// clicked.
		int ann = "ann@mail.com".equals(list.getListView().getAdapter().getItem(0)) ? 0 : 1;
		shadowOf(list).clickOnItem(ann);
		assertEquals("ann@mail.com", ((EditText) view(login, "login_username")).getText().toString());
		assertEquals("secret12", ((EditText) view(login, "login_password")).getText().toString());
	}

	@Test
	public void logoutTellsTheListenerGivenToLoginout() {
		init();
		loginByHand("ann@mail.com", "secret12");
		Recorder other = new Recorder();
		// The logout is reported to the listener passed to loginout, not to the one given at
		// login. A second loginout, when no one is logged in, returns 12.
		assertEquals(10, Platform.loginout(game, other));
		assertEquals("[logout]", other.calls.toString());
		assertFalse(Platform.getInstance().isLogin());
		assertEquals(12, Platform.loginout(game, other));
	}

	@Test
	public void switchAccountLogsOutTurnsAutoLoginOffAndOpensLoginScreen() {
		init();
		// Switching with no one logged in returns 12 and does nothing.
		assertEquals(12, Platform.switchAccount(game, listener));
		loginByHand("ann@mail.com", "secret12");
		assertEquals(10, Platform.switchAccount(game, listener));
		assertTrue(listener.calls.contains("logout"));
		assertFalse(GeneraryUsing.getIsAutoLogin(game));
		next(game, LoginActivity.class);
		assertFalse(Platform.getInstance().isLogin());
	}
}
