/*
 * Tests registration and the screens around it. They open the register screen from the login
 * screen, fill its fields and click register. They check the field errors, duplicate emails and
 * the back button. Quick register goes through the login screen and a confirm dialog. The user
 * centre and the find-password and agreement pages are checked as well, the pages by reading the
 * URL their WebView loaded. The listener's recorded calls and SdkServer's request count show what
 * was reported and what was sent.
 */
package com.landelia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.landelia.sdk.activity.AccountCenterActivity;
import com.landelia.sdk.activity.AgreementActivity;
import com.landelia.sdk.activity.FindPwdActivity;
import com.landelia.sdk.activity.LoginActivity;
import com.landelia.sdk.activity.RegisterActivity;
import com.landelia.sdk.platform.Platform;
import com.landelia.sdk.platform.PlatformBean;
import com.landelia.sdk.util.GeneraryUsing;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5, 6, 9 and 10: register, quick register, user centre, find password and agreement. */
public class RegisterJobsTest extends SdkTestBase {

	/**
	 * Kept so a test can go back to the login screen after opening the register screen from it.
	 */
	private LoginActivity login;

	private RegisterActivity openRegister() {
		init();
		Platform.login(game, listener);
		login = next(game, LoginActivity.class);
		click(login, "login_register");
		// The register screen is started by the login screen, so it is found through that activity
		// and not through the game.
		return next(login, RegisterActivity.class);
	}

	private static void fill(RegisterActivity register, String email, String pwd, String pwd2, boolean agree) {
		type(register, "register_username", email);
		type(register, "register_password", pwd);
		type(register, "register_password_", pwd2);
		((CheckBox) view(register, "register_agree")).setChecked(agree);
		// Every call to fill ends with the register click, so each call submits once.
		click(register, "register_register");
	}

	@Test
	public void registerReportsRegisteredThenLoggedInAndSavesAccount() {
		RegisterActivity register = openRegister();
		fill(register, "new@mail.com", "abc12345", "abc12345", true);
		waitFor(() -> listener.calls.contains("login 11"));
		// The register result is reported before the login result, both after the init result.
		assertEquals("[init 1, register 1, login 11]", listener.calls.toString());
		assertEquals("new@mail.com", listener.user.uid);
		assertEquals("new@mail.com", GeneraryUsing.getLastLoginUser(game));
		assertTrue(register.isFinishing());
	}

	@Test
	public void eachBadFieldShowsItsToastAndSendsNothing() {
		RegisterActivity register = openRegister();
		// Each case fails one check: a bad email format, a 3-character password below the 6 to 16
		// range, two passwords that differ, and the agreement left unchecked. Each toast is
		// checked at once without waiting.
		fill(register, "not-an-email", "abc12345", "abc12345", true);
		assertEquals("郵箱格式錯誤?", ShadowToast.getTextOfLatestToast());
		fill(register, "new@mail.com", "abc", "abc", true);
		assertEquals("密碼必須爲6-16位數字/字母", ShadowToast.getTextOfLatestToast());
		fill(register, "new@mail.com", "abc12345", "abc12346", true);
		assertEquals("兩次密碼不一致", ShadowToast.getTextOfLatestToast());
		fill(register, "new@mail.com", "abc12345", "abc12345", false);
		assertEquals("請同意用戶服務協議", ShadowToast.getTextOfLatestToast());
		settle();
		// The single request is the session request from init, so no bad form was sent.
		assertEquals(1, server.received.size());
	}

	@Test
	public void takenEmailShowsDuplicateToast() {
		RegisterActivity register = openRegister();
		// The account is added after the screen is open; the server's state alone decides the
		// duplicate.
		server.addAccount("old@mail.com", "abc12345");
		fill(register, "old@mail.com", "abc12345", "abc12345", true);
		waitFor(() -> "用戶名重複".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(listener.calls.contains("register 1"));
	}

	@Test
	public void backReturnsToLoginScreen() {
		RegisterActivity register = openRegister();
		click(register, "register_back");
		next(register, LoginActivity.class);
		assertTrue(register.isFinishing());
	}

	@Test
	public void quickRegisterShowsNewAccountAndConfirmLogsIn() {
		init();
		Platform.login(game, listener);
		login = next(game, LoginActivity.class);
		click(login, "login_qregister");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Quick register has filled both login fields with the new account before the dialog
		// appears.
		String email = ((EditText) view(login, "login_username")).getText().toString();
		String password = ((EditText) view(login, "login_password")).getText().toString();
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog shows the account, then a blank line, then the password.
		assertTrue(shadowOf(shown).getMessage().toString().contains(email + "\n\n密碼:" + password));
		shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> listener.calls.contains("login 11"));
		assertEquals(email, listener.user.uid);
	}

	@Test
	public void failedQuickRegisterHidesProgressAndSaysSo() {
		init();
		Platform.login(game, listener);
		login = next(game, LoginActivity.class);
		// With the server stopped, quick register cannot reach it. The progress dialog must still
		// be hidden when the failure is shown.
		server.stop();
		click(login, "login_qregister");
		waitFor(() -> "快速注冊失敗".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void userCenterShowsAccountAndItsLogoutEndsLogin() {
		init();
		loginByHand("ann@mail.com", "secret12");
		assertEquals(10, Platform.userCenter(game, listener));
		AccountCenterActivity center = next(game, AccountCenterActivity.class);
		// The root holds the views in the order AccountCenterActivity adds them: the account text
		// first, the logout button second.
		ViewGroup root = (ViewGroup) ((ViewGroup) center.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(((TextView) root.getChildAt(0)).getText().toString().contains("ann@mail.com"));
		root.getChildAt(1).performClick();
		assertFalse(Platform.getInstance().isLogin());
		assertTrue(listener.calls.contains("userLogout 71"));
		assertTrue(center.isFinishing());
	}

	@Test
	public void findPasswordAndAgreementLoadTheirPages() {
		RegisterActivity register = openRegister();
		click(register, "register_agreement");
		assertEquals(PlatformBean.kIPhoneAgreementURL, loadedUrl(next(register, AgreementActivity.class)));
		// The login screen kept from openRegister is still open, so its find-password button can
		// be clicked after the agreement page.
		click(login, "login_findPwd");
		assertEquals(PlatformBean.FindPwdURL, loadedUrl(next(login, FindPwdActivity.class)));
	}

	private static String loadedUrl(Activity page) {
		// The WebView was passed to setContentView, so it is the first child of the content root.
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		return shadowOf(web).getLastLoadedUrl();
	}
}
